package com.jalrolix.cleaner.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.c.a_2;
import android.support.v7.app.b;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.afollestad.materialdialogs.f;
import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ApplicationEx;
import com.jalrolix.cleaner.logging.Logger;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.utils.FragmentHelper;

/**
 * Settings screen with the app and file ignore lists, the language choice and the version label.
 */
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View layoutView = inflater.inflate(R.layout.fragment_setting, null);
        return layoutView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("xxxxxx", "requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires MainActivity as the host. drawerLayout on that activity is assigned
        // only for phone layouts.
        mainActivity = (MainActivity) c();
        mainActivity.a(toolbar);
        mainActivity.d(
        ).a().a();
        TextView tv_toolbar_title = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(R.string.setting_toolbar_title);

        tv_ignore_app_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppIgnoreListFragment ignoreListFragment = AppIgnoreListFragment.newInstance();
                FragmentHelper.showFragment((e) c(),
                        ignoreListFragment, true,
                        true);
            }
        });
        tv_ignore_file_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileIgnoreListFragment ignoreListFragment = FileIgnoreListFragment.newInstance();
                FragmentHelper.showFragment((e) c(),
                        ignoreListFragment, true,
                        true);
            }
        });
        tv_setting_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The stored language index preselects a dialog item, with 0 when nothing is
                // stored. Picking an item saves it immediately.
                int language = (int) PreferenceHelper.getValue("language",
                        0,
                        v.getContext());
                new f.a_2(v.getContext())
                        .b()
                        .c()
                        .a(language, new f.f_2() {
                            @Override
                            public boolean a(int which) {
                                PreferenceHelper.putValueIn("language",
                                        which,
                                        v.getContext());
                                return true;
                            }
                        })
                        .e()
                        .a(new f.i() {
                            @Override
                            public void a() {
                                // Restart the app so the new language is applied
                                Context context = ApplicationEx.getInstance();
                                // An RTC alarm starts SplashActivity 100 ms from now, and
                                // System.exit(0) then ends the process. The restart therefore
                                // depends on that alarm firing. FLAG_CANCEL_CURRENT replaces any
                                // pending intent already held under request code 123456.
                                Intent mStartActivity = new Intent(context, SplashActivity.class);
                                int mPendingIntentId = 123456;
                                PendingIntent mPendingIntent = PendingIntent.getActivity(
                                        context,
                                        mPendingIntentId,
                                        mStartActivity,

                                        PendingIntent.FLAG_CANCEL_CURRENT);
                                AlarmManager mgr = (AlarmManager) context.getSystemService(
                                        Context.ALARM_SERVICE);
                                mgr.set(AlarmManager.RTC,
                                        System.currentTimeMillis() + 100,
                                        mPendingIntent);
                                System.exit(0);
                            }
                        }).d()
                        .f();
            }
        });

        // Runs only on phone layouts, because drawerLayout is null on tablet layouts.
        if (!FragmentHelper.isTabletLayout(mainActivity)) {
            // Attach the drawer toggle to the navigation drawer
            final b toggle = new b(c(),
                    mainActivity.drawerLayout,
                    toolbar);
            mainActivity.drawerLayout.a(toggle);
            toggle.c();
            // A transparent scrim keeps the content behind an open drawer undimmed.
            mainActivity.drawerLayout.setScrimColor(
                    a_2.c(c(), R.color.transparent));
        }
        try {
            PackageInfo info = c().getPackageManager(
            ).getPackageInfo(c().getPackageName(), 0);
            tv_version.setText(a(R.string.setting_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            tv_version.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView2() {
        super.onDestroyView2();
    }
}
