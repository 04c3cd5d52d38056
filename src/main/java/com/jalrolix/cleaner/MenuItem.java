package com.jalrolix.cleaner;

import android.support.v4.b.h;

/**
 * 
 * Item in main menu container
 * 
 */
public final class MenuItem
{
    public h icon;
    int iconRes;
    public String title;

    /**
     * NavMenuAdapter draws only iconRes and title; icon is just stored.
     */
    public MenuItem(h icon1, int i, String title1)
    {
        icon = icon1;
        iconRes = i;
        title = title1;
    }
}
