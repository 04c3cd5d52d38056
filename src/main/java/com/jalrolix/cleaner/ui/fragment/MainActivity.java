/*
 * Hosts the main screen: a menu built from a bit mask stored under "FUNCTIONS", and an area where
 * FragmentHelper shows the chosen screen. onCreate builds the entry list and then wires it either
 * to a DrawerLayout (phone layout) or to a SlidingPanelController side panel (tablet layout), and
 * it ends by showing the first entry. In the tablet layout the panel reports each slide offset to
 * onSlide here and to the adapter. A local broadcast rebuilds the same list in place. Back closes
 * the drawer, pops the back stack, or asks for a second press before finishing.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.MenuItem;
import com.jalrolix.cleaner.NavMenuAdapter;
import com.jalrolix.cleaner.logging.Logger;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.ui.view.SlidingPanelController;
import com.jalrolix.cleaner.utils.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements SlidingPanelController.OffsetListener {


    /**
     * Created in both layouts. The refresh receiver calls notifyDataSetChanged on it, and onCreate
     * registers that receiver only after creating it.
     */
    private NavMenuAdapter navAdapter;
    private ListView navList;
    private ViewGroup navView;
    /**
     * Assigned only in the phone layout, so it stays null on tablets. SettingFragment reads it,
     * and it too touches it only outside the tablet layout.
     */
    public DrawerLayout drawerLayout;
    /**
     * Holds the entries in the bit order of the mask. Click positions index straight into this
     * list, so it must match what the adapter shows.
     */
    List<MenuItem> navItems = new ArrayList<>();
    SlidingPanelController drawerHelper;

    /**
     * Receives the panel offset: 0 hides the header image and any other value shows it. Below API
     * 11 setAlpha is skipped and only visibility changes; in landscape nothing changes.
     */
    @Override
    public void onSlide(float alpha) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            final ImageView tv_nav_header_title = (ImageView) findViewById(
                    R.id.tv_nav_header_title);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                tv_nav_header_title.setAlpha(alpha);
            }
            if (alpha == 0) {
                tv_nav_header_title.setVisibility(View.GONE);
            } else {
                tv_nav_header_title.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Appends one MenuItem with a new fragment for each set bit among the six low bits, in bit
     * order, and never clears the list. The default 127 (bits 0 to 6 set) gives all six entries. A
     * stored 5 (binary 101) gives only the cleaner and duplicate-file entries.
     */
    private void loadNavItems() {
        // Each bit of the stored value enables one menu entry
        Long functions = (Long) PreferenceHelper.getValue("FUNCTIONS",
                127L,
                this);
        if (((1L) & functions) > 0) {
            navItems.add(new MenuItem(JunkClearFragment.newInstance(), R.drawable.ic_nav_cleaner,
                    getString(R.string.nav_menu_cleaner)));
        }
        if (((1L << 1) & functions) > 0) {
            navItems.add(new MenuItem(SimilarPictureFragment.newInstance(), R.drawable.ic_nav_rps,
                    getString(R.string.nav_menu_clean_photo_similar)));
        }
        if (((1L << 2) & functions) > 0) {
            navItems.add(new MenuItem(DuplicateFileFragment.newInstance(), R.drawable.ic_nav_rfd,
                    getString(R.string.nav_menu_clean_file_duplicate)));
        }
        if (((1L << 3) & functions) > 0) {
            navItems.add(new MenuItem(SupportFragment.newInstance(), R.drawable.ic_nav_menu_support,
                    getString(R.string.nav_menu_support)));
        }
        if (((1L << 4) & functions) > 0) {
            navItems.add(new MenuItem(SettingFragment.newInstance(),
                    R.drawable.ic_nav_menu_settings, getString(R.string.nav_menu_settings)));
        }
        if (((1L << 5) & functions) > 0) {
            navItems.add(new MenuItem(MobileSecurityFragment.newInstance(),
                    R.drawable.ic_nav_mobilesecurity,
                    getString(R.string.nav_menu_mobile_security)));
        }
    }

    @Override
    public void onBackPressed() {
        if (!FragmentHelper.isTabletLayout(this)) {
            // Both START and LEFT are checked and closed, so an open drawer takes the press
            // whichever gravity it uses.
            if (drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.START);
                drawerLayout.closeDrawer(Gravity.LEFT);
                return;
            }
        }
        // When the back stack is empty, the first press shows a toast and a second press finishes the
        // activity. The counter is reset to 0 2200 ms after each press, so the second press must
        // come within that window.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Example: presses at 0 ms and 1500 ms give counts 1 and 2, and the activity finishes.
            // Presses at 0 ms and 2500 ms each see count 1, so each only shows the toast.
            backPressCount++;
            if (backPressCount == 1) {
                Toast.makeText(this, getString(R.string.press_again_to_exist), Toast.LENGTH_SHORT)
                        .show();
            } else if (backPressCount > 1) {
                finish();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2200);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Locks the activity to the display's current rotation, so turning the device afterwards does
     * not change it. ROTATION_90 maps to landscape and ROTATION_180 to reverse portrait. An
     * unknown value returns without requesting anything.
     */
    private void applyScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int orientation;
        switch (rotation) {
            case Surface.ROTATION_0:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                return;
        }
        setRequestedOrientation(orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("xxxxxx", "Time Start MainActivity " + System.currentTimeMillis());
        // The no-title feature must be requested before setContentView, so the window calls come
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Logger.debug("xxxxxx", "Time Start initUIs " + System.currentTimeMillis());
        loadNavItems();
        navList = (ListView) findViewById(R.id.nav_list_menu);
        navView = (ViewGroup) findViewById(R.id.nav_view);
        if (!FragmentHelper.isTabletLayout(this)) {
            applyScreenOrientation();
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Nothing reports slide offsets in this layout, so the header and menu are set fully
            // visible once, here.
            onSlide(1);
            navAdapter = new NavMenuAdapter(this, navItems);
            navAdapter.onSlide(1);
            navList.setAdapter(navAdapter);
            navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position,
                        long id) {
                    // The security entry is matched by its title. If either package has a launch
                    // intent, that app opens and the drawer closes; otherwise the click falls
                    // through to showing the fragment.
                    if (navItems.get(position).title.equals(
                            getString(R.string.nav_menu_mobile_security))) {
                        PackageManager p = getPackageManager();
                        Intent intent = p.getLaunchIntentForPackage(
                                "com.bitel.escudo");
                        if (intent == null) {
                            intent = p.getLaunchIntentForPackage(
                                    "com.visc.mobilesecurity.global");
                        }
                        if (intent != null) {
                            startActivity(intent);
                            drawerLayout.closeDrawer(Gravity.START);
                            return;
                        }
                    }

                    // The fragment is shown 300 ms later, while closeDrawer below runs at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragmentHelper.showFragment(MainActivity.this, navItems.get(
                                    position).fragment, false, true);
                        }
                    }, 300);

                    drawerLayout.closeDrawer(Gravity.START);
                }
            });
        }

        // Tablet layout: the panel can be dragged only in portrait. The header starts hidden
        // (offset 0), and afterwards this activity and the adapter both receive every offset the
        // panel reports.
        if (FragmentHelper.isTabletLayout(this)) {
            applyScreenOrientation();
            View shadow = findViewById(R.id.layout_shadow);
            drawerHelper = new SlidingPanelController(navView, shadow);
            drawerHelper.enabled =
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            navView.setOnTouchListener(drawerHelper);
            navView.setOnClickListener(drawerHelper);
            shadow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerHelper.collapse();
                }
            });
            drawerHelper.addOffsetListener(this);
            onSlide(0);
            navAdapter = new NavMenuAdapter(this, navItems);
            navAdapter.alphaEnabled =
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            navAdapter.onSlide(0);
            navList.setAdapter(navAdapter);
            navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FragmentHelper.showFragment(MainActivity.this, navItems.get(
                            position).fragment, false, false);
                    if (drawerHelper != null)
                        drawerHelper.collapseIfEnabled();
                }
            });
            drawerHelper.addOffsetListener(navAdapter);
        }
        Logger.debug("xxxxxx", "Time End initUIs " + System.currentTimeMillis());
        // A broadcast sent after the stored FUNCTIONS change rebuilds the menu; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter("com.jalrolix.cleaner.REFRESH_MENU"));
        // Needs at least one of the six bits set, because with an empty navItems get(0) throws
        // IndexOutOfBoundsException.
        FragmentHelper.showFragment(this, navItems.get(0).fragment, false, false);
    }

    /**
     * Shared by onBackPressed and the reset runnables it posts. Both run on the main thread, where
     * the Handler is created.
     */
    private int backPressCount = 0;

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("xxxxxx", "Time MainActivity " + System.currentTimeMillis());
    }

    /**
     * Clearing first is needed because loadNavItems only appends. The screen already showing is
     * left as it is.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            navItems.clear();
            loadNavItems();
            navAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is not kept after the activity
        // ends.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.debug("xxxxxx", "Time End MainActivity " + System.currentTimeMillis());
    }
}
