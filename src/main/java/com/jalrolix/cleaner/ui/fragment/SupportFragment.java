/*
 * Support screen with a drawer-style toolbar, an optional terms link, and actions to phone or
 * email support. The ButterKnife binder links the layout's toolbar to the field and the call and
 * send rows to callSupport and sendEmail. onViewCreated keeps the host MainActivity in a field for
 * later colour and drawer calls. Each action builds an implicit Intent and hands it to the system
 * with startActivity.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.utils.FragmentHelper;

public class SupportFragment extends BaseFragment {

  private MainActivity activity;
  @Bind(R.id.toolbar) Toolbar toolbar;

  public static SupportFragment newInstance() {
    return new SupportFragment();
  }

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating with a null root means the layout parameters declared on the root element are not
    // applied against the container.
    return inflater.inflate(R.layout.fragment_support, null);
  }

  @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
    activity = (MainActivity) getActivity();
    // Passing true asks BaseFragment for drawer navigation instead of a back arrow.
    setupToolbar(toolbar, getString(R.string.support_title), true);
    toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    // Skipped on tablet layouts, where no drawer toggle is attached.
    if (!FragmentHelper.isTabletLayout(activity)){
      ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), activity.drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
      activity.drawerLayout.addDrawerListener(toggle);
      toggle.syncState();
      activity.drawerLayout.setScrimColor(ContextCompat.getColor(getActivity(), R.color.transparent));
    }

    TextView tvTermAndCondition = (TextView) view.findViewById(R.id.tv_term_and_condition);
    // The layout in use may lack this view, so the link is made visible and clickable only when it
    // exists.
    if (tvTermAndCondition != null) {
      tvTermAndCondition.setVisibility(View.VISIBLE);
      tvTermAndCondition.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/static/eula.html"));
          startActivity(browserIntent);
        }
      });
    }
  }

  /**
   * ACTION_CALL places the call directly rather than opening the dialer, which needs the
   * CALL_PHONE permission on Android.
   */
  @OnClick(R.id.layout_call) public void callSupport() {
    Intent intent = new Intent(Intent.ACTION_CALL);
    intent.setData(Uri.parse("tel:555"));
    startActivity(intent);
  }

  @OnClick(R.id.layout_send) public void sendEmail() {
    Intent email = new Intent(Intent.ACTION_SENDTO);
    email.setType("text/plain");
    email.putExtra(Intent.EXTRA_TEXT, "");
    email.putExtra(Intent.EXTRA_SUBJECT, "[Support Request]");
    // setData clears the type set above, so the system matches handlers by the mailto scheme
    // alone.
    email.setData(Uri.parse("mailto:support@help.example")); // only email apps should handle this
    email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(email);
  }
}
