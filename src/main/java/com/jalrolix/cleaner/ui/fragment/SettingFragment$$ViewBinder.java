/*
 * ButterKnife binder for SettingFragment. bind looks up the toolbar and four text views in the
 * bound layout and stores them in the fragment's fields. unbind nulls the same five fields, so the
 * fragment keeps no view references after its view is gone.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bitel.escudo.cleaner.R;

/**
 * <p>
 * Automatically generated file. DO NOT MODIFY
 * </p>
 */
public class SettingFragment$$ViewBinder<T extends com.jalrolix.cleaner.ui.fragment.SettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field when the id is missing from the
    // layout, so every one of these five ids must exist there.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tv_version'");
    target.tv_version = finder.castView(view, R.id.tv_version, "field 'tv_version'");
    view = finder.findRequiredView(source, R.id.tv_ignore_app_list, "field 'tv_ignore_app_list'");
    target.tv_ignore_app_list = finder.castView(view, R.id.tv_ignore_app_list, "field 'tv_ignore_app_list'");
    view = finder.findRequiredView(source, R.id.tv_ignore_file_list, "field 'tv_ignore_file_list'");
    target.tv_ignore_file_list = finder.castView(view, R.id.tv_ignore_file_list, "field 'tv_ignore_file_list'");
    view = finder.findRequiredView(source, R.id.tv_setting_language, "field 'tv_setting_language'");
    target.tv_setting_language = finder.castView(view, R.id.tv_setting_language, "field 'tv_setting_language'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.tv_version = null;
    target.tv_ignore_app_list = null;
    target.tv_ignore_file_list = null;
    target.tv_setting_language = null;
  }
}
