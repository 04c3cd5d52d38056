package com.jalrolix.cleaner;

import android.support.v4.app.Fragment;

/**
 * 
 * Item in main menu container
 * 
 */
public final class MenuItem
{
    public Fragment fragment;
    int iconRes;
    public String title;

    /**
     * NavMenuAdapter draws only iconRes and title; fragment is what the row opens.
     */
    public MenuItem(Fragment fragment, int iconRes, String title)
    {
        this.fragment = fragment;
        this.iconRes = iconRes;
        this.title = title;
    }
}
