package com.jalrolix.cleaner.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.OnClick;

import com.bitel.escudo.cleaner.R;

import java.util.Locale;

public class MobileSecurityFragment extends BaseFragment {
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    public static MobileSecurityFragment newInstance() {
        return new MobileSecurityFragment();
    }

    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout parameters on the layout file's root are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_mobilesecurity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes MainActivity hosts this fragment; any other host throws
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();
        setupToolbar(toolbar, "", true);
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    /**
     * Runs once per debounced tap on btn_mobile.
     */
    @OnClick(R.id.btn_mobile)
    public void activeMobileSecurity() {
        Intent myIntent = null;
        if (!"Northwind".equals("Southwind")) {
            myIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.bitel.escudo"));
        } else {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountryIso = tm.getSimCountryIso();
            final String networkCountryIso = tm.getNetworkCountryIso();
            boolean isVietnam = false;
            if ((!TextUtils.isEmpty(simCountryIso) && simCountryIso.toLowerCase().equals("vn"))
                    || (!TextUtils.isEmpty(networkCountryIso) && networkCountryIso.toLowerCase()
                    .equals("vn")) || Locale.getDefault().getLanguage().equals("vi")) {
                isVietnam = true;
            }
            if (isVietnam) {
                myIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.visc.mobilesecurity.bitel"));
            } else {
                myIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.visc.mobilesecurity.global"));
            }
        }
        try {
            getActivity().startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            // No app store handles the link: the screen stays as it is.
        }
    }
}
