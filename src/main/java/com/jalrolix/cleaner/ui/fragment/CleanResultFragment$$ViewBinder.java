/*
 * Binds the fragment's toolbar through ButterKnife: bind finds the view with id toolbar in the
 * source, failing when it is absent, casts it and assigns it, and unbind sets the field back to
 * null.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.bitel.escudo.cleaner.R;

public class CleanResultFragment$$ViewBinder<T extends CleanResultFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}
