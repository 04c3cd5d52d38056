package com.jalrolix.cleaner.ui.fragment;

import android.os.Bundle;
import android.support.v4.b.h;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bitel.escudo.cleaner.R;

/**
 * Base for fragments. Views are bound when the view is created and unbound in the teardown
 * override below.
 */
public class BaseFragment extends h {
  @Override public final void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
    // C is set before the call, so this block runs only on the first pass for an instance.
    if (!C) {
      C = true;
      if (e() && !y) {
        r.d();
      }
    }
  }

  @Override public void a(View view, Bundle savedInstanceState) {
    super.a(view, savedInstanceState);
    ButterKnife.bind(this, view);
  }

  @Override public void m() {
    super.m();
    ButterKnife.unbind(this);
  }

  protected final void setupToolbarFromRes(Toolbar toolbar, int titleRes) {
    // The title is upper-cased in the default locale. This path always shows the back arrow.
    String title = toolbar.getContext().getString(titleRes).toUpperCase();
    setupToolbar(toolbar, title, false);
  }

  /**
   * The hosting activity must be a MainActivity, or the cast throws. The toolbar must contain
   * tv_toolbar_title, or setText throws.
   */
  protected final void setupToolbar(Toolbar toolbar, String title, boolean showDrawerIcon) {
    MainActivity activity = (MainActivity) c();
    activity.a(toolbar);
    activity.d().a().a();
    // Without the drawer icon, the navigation icon acts as a back button and forwards to the
    // activity's back handling.
    if (!showDrawerIcon) {
      toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          c().onBackPressed();
        }
      });
    } else {
      // The is_table boolean resource decides tablet mode. Tablets get no drawer toggle.
      if (!activity.getResources().getBoolean(R.bool.is_table)) {
        android.support.v7.app.b toggle = new android.support.v7.app.b(c(), activity.drawerLayout, toolbar);
        activity.drawerLayout.a(toggle);
        toggle.c();
        activity.drawerLayout.setScrimColor(android.support.v4.c.a_2.c(c(), R.color.transparent));
      }
    }
    TextView mToolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
    mToolbarTitle.setText(title);
  }
}
