package com.jalrolix.cleaner;

import android.support.v4.app.Fragment;

/**
 * 
 * Item in main menu container
 * 
 */
public final class MenuItem
{
    public Fragment icon;
    int iconRes;
    public String title;

    /**
     * NavMenuAdapter draws only iconRes and title; icon is just stored.
     */
    public MenuItem(Fragment icon1, int i, String title1)
    {
        icon = icon1;
        iconRes = i;
        title = title1;
    }
}
