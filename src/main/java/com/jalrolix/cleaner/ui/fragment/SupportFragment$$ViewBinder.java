/*
 * Wires SupportFragment to its layout through ButterKnife. It stores the toolbar view in the
 * fragment's field and routes clicks on the call and send layouts to callSupport and sendEmail.
 * findRequiredView throws if an id is missing. DebouncingOnClickListener ignores a second click
 * that comes before the first is handled. unbind clears only the toolbar field.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bitel.escudo.cleaner.R;

public class SupportFragment$$ViewBinder<T extends SupportFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = (View) finder.findRequiredView(source, R.id.layout_call, "method 'callSupport'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.callSupport();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.layout_send, "method 'sendEmail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendEmail();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}
