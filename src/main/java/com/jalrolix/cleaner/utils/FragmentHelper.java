package com.jalrolix.cleaner.utils;

import android.content.Context;
import android.support.v4.b.h;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v7.app.e;

import com.bitel.escudo.cleaner.R;

public final class FragmentHelper {
    public static void showFragment(e activity, h targetFragment, boolean addToBackStack, boolean perfAnimation) {
        if (!addToBackStack) {
            int i;
            m fm = activity.b_();
            int count = fm.c();
            // count is read once before the loop, so the loop runs exactly that many times.
            for (i = 0; i < count; i ++) {
                fm.b();
            }
        }
        // The tag is the fragment's class name, so two instances of one class share a tag.
        String tag = targetFragment.getClass().getName();
        // An IllegalStateException from any step is swallowed, and the fragment is then not shown.
        try {
            m mgr = activity.b_();
            if (!mgr.b(tag)) {
                if (mgr.a(tag) == null) {
                    r transaction = mgr.a();
                    if (perfAnimation) {
                        transaction.a();
                    }
                    transaction.a(targetFragment, tag);
                    if (addToBackStack) {
                        transaction.a(tag);
                    }
                    transaction.b();
                }
            }
        } catch (IllegalStateException ignored) {
        }
    }

    public static boolean isTabletLayout(Context context) {
        // A boolean resource, so the result follows the resource qualifiers of the current
        // configuration.
        return context.getResources().getBoolean(R.bool.is_table);
    }
}
