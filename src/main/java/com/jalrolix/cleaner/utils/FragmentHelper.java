/*
 * Shows a fragment in R.id.container, tagged with its class name, and can clear the back stack
 * first. It also reads the is_table boolean resource to tell tablet layouts.
 */
package com.jalrolix.cleaner.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.bitel.escudo.cleaner.R;

public final class FragmentHelper {
    public static void showFragment(AppCompatActivity activity, Fragment targetFragment, boolean addToBackStack, boolean perfAnimation) {
        // Without back-stack use, one pop is queued for each existing entry so that the stack is
        // cleared.
        if (!addToBackStack) {
            int i;
            FragmentManager fm = activity.getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            for (i = 0; i < count; i ++) {
                fm.popBackStack();
            }
        }
        String tag = targetFragment.getClass().getName();
        // An IllegalStateException from the fragment manager, such as one after the activity's
        // state is saved, is swallowed, so the call then returns quietly.
        try {
            FragmentManager mgr = activity.getSupportFragmentManager();
            // If an entry with this tag is on the back stack, popping back to it shows that
            // fragment again and no new transaction is made. Otherwise a fragment already present
            // with this tag is left as it is.
            if (!mgr.popBackStackImmediate(tag, 0)) {
                if (mgr.findFragmentByTag(tag) == null) {
                    FragmentTransaction transaction = mgr.beginTransaction();
                    if (perfAnimation) {
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    }
                    transaction.replace(R.id.container, targetFragment, tag);
                    if (addToBackStack) {
                        transaction.addToBackStack(tag);
                    }
                    transaction.commit();
                }
            }
        } catch (IllegalStateException ignored) {
        }
    }

    public static boolean isTabletLayout(Context context) {
        return context.getResources().getBoolean(R.bool.is_table);
    }
}
