/*
 * Builds the settings screen. It makes the toolbar the activity's action bar with its own title,
 * links two rows to the app and file ignore-list screens, offers a language choice and shows the
 * installed version name. A language change is stored under "language" and applied by scheduling
 * SplashActivity through AlarmManager and then exiting the process, so the app starts again from
 * the splash screen. On phone layouts it also ties the toolbar to MainActivity's navigation
 * drawer.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ApplicationEx;
import com.jalrolix.cleaner.logging.Logger;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.utils.FragmentHelper;

public class SettingFragment extends BaseFragment {
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.tv_version)
    TextView tv_version;

    @Bind(R.id.tv_ignore_app_list)
    TextView tv_ignore_app_list;

    @Bind(R.id.tv_ignore_file_list)
    TextView tv_ignore_file_list;

    @Bind(R.id.tv_setting_language)
    TextView tv_setting_language;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, null);
    }

    /**
     * Only logs the request and result codes and does nothing else with them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("xxxxxx", "requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast, and the later use of drawerLayout, assume MainActivity hosts this fragment.
        mainActivity = (MainActivity) getActivity();
        mainActivity.setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar layout carries its own title view,
        // which is filled in just below.
        mainActivity.getSupportActionBar(
        ).setDisplayShowTitleEnabled(false);
        TextView tv_toolbar_title = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(R.string.setting_toolbar_title);

        tv_ignore_app_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppIgnoreListFragment ignoreListFragment = AppIgnoreListFragment.newInstance();
                // Both ignore-list screens open through FragmentHelper with two true flags,
                // whereas the menu passes false as the first.
                FragmentHelper.showFragment((AppCompatActivity) getActivity(),
                        ignoreListFragment, true,
                        true);
            }
        });
        tv_ignore_file_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileIgnoreListFragment ignoreListFragment = FileIgnoreListFragment.newInstance();
                FragmentHelper.showFragment((AppCompatActivity) getActivity(),
                        ignoreListFragment, true,
                        true);
            }
        });
        tv_setting_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 0 is passed as the default index. The value preselects the matching entry of
                // language_list.
                int language = (int) PreferenceHelper.getValue("language",
                        0,
                        v.getContext());
                // alwaysCallSingleChoiceCallback makes onSelection run on every tap, not only on
                // OK, so a tapped language is saved at once. Cancel only skips the restart and
                // leaves the new value stored.
                new MaterialDialog.Builder(v.getContext())
                        .title(R.string.setting_language)
                        .items(R.array.language_list)
                        .alwaysCallSingleChoiceCallback()
                        .itemsCallbackSingleChoice(language, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                PreferenceHelper.putValueIn("language",
                                        which,
                                        v.getContext());
                                // Returning true lets the tapped item become the selected one.
                                return true;
                            }
                        })
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Restart the app so the new language is applied
                                Context context = ApplicationEx.getInstance();
                                Intent mStartActivity = new Intent(context, SplashActivity.class);
                                // Fixed request code. With FLAG_CANCEL_CURRENT, a second restart
                                // request cancels the earlier pending intent and replaces it
                                // instead of reusing it.
                                int mPendingIntentId = 123456;
                                PendingIntent mPendingIntent = PendingIntent.getActivity(
                                        context,
                                        mPendingIntentId,
                                        mStartActivity,

                                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                AlarmManager mgr = (AlarmManager) context.getSystemService(
                                        Context.ALARM_SERVICE);
                                // RTC counts in wall-clock time. The alarm is set for 100 ms from
                                // now, which falls after the process exits below.
                                mgr.set(AlarmManager.RTC,
                                        System.currentTimeMillis() + 100,
                                        mPendingIntent);
                                // Ends the whole process at once. The alarm already set survives
                                // the exit and opens SplashActivity in a new process.
                                System.exit(0);
                            }
                        }).positiveText(R.string.ok)
                        .show();
            }
        });

        // MainActivity sets drawerLayout only in the phone layout, so this block must stay behind
        // the same tablet check.
        if (!FragmentHelper.isTabletLayout(mainActivity)) {
            // Attach the drawer toggle to the navigation drawer
            final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(),
                    mainActivity.drawerLayout,
                    toolbar, R.string.drawer_open, R.string.drawer_close);
            mainActivity.drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
            // A transparent scrim leaves the content undimmed while the drawer is open.
            mainActivity.drawerLayout.setScrimColor(
                    ContextCompat.getColor(getActivity(), R.color.transparent));
        }
        try {
            PackageInfo info = getActivity().getPackageManager(
            ).getPackageInfo(getActivity().getPackageName(), 0);
            // versionName is inserted into the setting_version format string. If the package
            // lookup fails, the row is hidden instead.
            tv_version.setText(getString(R.string.setting_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            tv_version.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
