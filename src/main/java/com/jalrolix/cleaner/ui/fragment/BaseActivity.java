package com.jalrolix.cleaner.ui.fragment;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. It sets no content, so a subclass may request window features
 * before calling super.onCreate and sets its own layout.
 */
public class BaseActivity extends AppCompatActivity {
}
