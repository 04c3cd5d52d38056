/*
 * Base for the app's fragments: it turns on the options menu, binds ButterKnife views between view
 * creation and destruction, and sets up toolbars. Subclasses call setupToolbar or
 * setupToolbarFromRes from onViewCreated, once views are bound. The host must be MainActivity,
 * because setupToolbar casts to it and reads its drawerLayout. The title goes into a TextView
 * inside the toolbar, and the built-in action bar title is hidden.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bitel.escudo.cleaner.R;

public class BaseFragment extends Fragment {
  /**
   * Final so that no subclass can skip turning on the options menu.
   */
  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Releases the bindings made in onViewCreated so that fields do not hold views after the view
    // hierarchy is gone.
    ButterKnife.unbind(this);
  }

  protected final void setupToolbarFromRes(Toolbar toolbar, int titleRes) {
    // The title is upper-cased in the default locale and always shown with the back arrow, not the
    // drawer icon.
    String title = toolbar.getContext().getString(titleRes).toUpperCase();
    setupToolbar(toolbar, title, false);
  }

  protected final void setupToolbar(Toolbar toolbar, String title, boolean showDrawerIcon) {
    MainActivity activity = (MainActivity) getActivity();
    activity.setSupportActionBar(toolbar);
    activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    // False shows a back arrow that forwards to the activity's back handling; true adds a drawer
    // toggle, except when the R.bool.is_table resource is true.
    if (!showDrawerIcon) {
      toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          getActivity().onBackPressed();
        }
      });
    } else {
      if (!activity.getResources().getBoolean(R.bool.is_table)) {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), activity.drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        activity.drawerLayout.addDrawerListener(toggle);
        // syncState draws the hamburger icon in the drawer's current open or closed state right
        // away.
        toggle.syncState();
        activity.drawerLayout.setScrimColor(ContextCompat.getColor(getActivity(), R.color.transparent));
      }
    }
    // The layout must contain a TextView with id tv_toolbar_title, or setText throws.
    TextView mToolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
    mToolbarTitle.setText(title);
  }
}
