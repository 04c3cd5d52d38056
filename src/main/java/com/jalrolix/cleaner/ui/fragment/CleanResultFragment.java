/*
 * Shows the activity_splash layout under a toolbar titled with the upper-cased
 * setting_toolbar_title string and coloured colorPrimary, set up once the view exists.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.bitel.escudo.cleaner.R;

public class CleanResultFragment extends BaseFragment {
    @Bind(R.id.toolbar) Toolbar toolbar;
    private MainActivity mainActivity;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_splash, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if another activity hosts this fragment; the
        // reference supplies the context for the colour lookup.
        mainActivity = (MainActivity) getActivity();

        setupToolbar(toolbar, getString(R.string.setting_toolbar_title).toUpperCase(), true);
        toolbar.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary));
    }
}
