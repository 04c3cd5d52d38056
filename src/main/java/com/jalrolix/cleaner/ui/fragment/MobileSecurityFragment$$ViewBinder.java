/*
 * ButterKnife binder that fills MobileSecurityFragment's toolbar field from the inflated view and
 * routes clicks on btn_mobile to activeMobileSecurity. unbind clears only the toolbar field.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bitel.escudo.cleaner.R;

/**
 * <p>
 * Automatically generated file. DO NOT MODIFY
 * </p>
 */
public class MobileSecurityFragment$$ViewBinder<T extends com.jalrolix.cleaner.ui.fragment.MobileSecurityFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.btn_mobile, "method 'activeMobileSecurity'");
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a quick
    // double tap starts the store link once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.activeMobileSecurity();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
  }
}
