/*
 * Binds the fragment's toolbar field to the view with id toolbar, failing with that field name if
 * the view is missing. Unbinding sets the field back to null, so the fragment keeps no reference
 * to the view.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.bitel.escudo.cleaner.R;

public class SimilarPictureFragment$$ViewBinder<T extends SimilarPictureFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    }

    @Override
    public void unbind(T target) {
        target.toolbar = null;
    }
}
