/*
 * Pages through a list of NamedFlag images passed as a serialized extra, lets the user tick or
 * untick each one, and reports every change by broadcast. onCreate reads the list, the start page,
 * a title key and a language from the intent, then applies the locale and binds the pager to a
 * SimilarImageAdapter over the same list. It then wires three listeners. Paging refreshes the
 * position label and the check box. The check area flips the current item's enabled flag,
 * broadcasts it and recounts. The back icon finishes the activity.
 */
package com.jalrolix.cleaner.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.adapter.SimilarImageAdapter;
import com.jalrolix.cleaner.model2.NamedFlag;
import com.jalrolix.cleaner.ui.fragment.BaseActivity;
import com.jalrolix.cleaner.ui.view.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailSimilarImageActivity extends BaseActivity {

    private ViewPagerFixed viewPager;
    /**
     * Shared with the adapter and the listeners; each entry's enabled field is the selection state
     * that updateSelectedCount totals.
     */
    private List<NamedFlag> images;
    private TextView selectedNumText;
    private TextView positionText;
    private CheckBox checkBox;
    private RelativeLayout checkLayout;
    private SimilarImageAdapter adapter;

    private ImageView backButton;

    /**
     * Taken from the image_title_time extra and sent back unchanged with every broadcast.
     */
    private String titleTime;

    /**
     * Static and given the activity explicitly so the anonymous click listener can call it with
     * DetailSimilarImageActivity.this. Index i must be a valid position in images, or get throws.
     */
    static void sendSimilarImageBroadcast(DetailSimilarImageActivity detailSimilarImageActivity, int i) {
        Intent intent = new Intent();
        intent.setAction("com.visc.cleaner.similar.picture");
        intent.putExtra("image_title_time", detailSimilarImageActivity.titleTime);
        intent.putExtra("image_intent", detailSimilarImageActivity.images.get(i));
        detailSimilarImageActivity.sendBroadcast(intent);
    }

    /**
     * Edits the shared Resources configuration in place and pushes it with updateConfiguration, so
     * strings fetched afterwards with getString, such as picture_selected, come from the chosen
     * locale.
     */
    private void setLocale(Locale locale) {
        Configuration config = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }

    /**
     * Counts entries whose enabled flag is set, giving 0 for a null or empty list; for example
     * five images with two ticked put 2 into the picture_selected format.
     */
    private void updateSelectedCount() {
        int selectedCount = 0;
        if (images != null && images.size()>0) {
            for (NamedFlag namedFlag : images) {
                if (namedFlag.enabled) {
                    selectedCount++;
                }
            }
        }
        selectedNumText.setText(String.format(getString(R.string.picture_selected), selectedCount));
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_detail_image);

        // Stays at the first page when there is no intent.
        int startPage = 0;
        Intent intent = getIntent();
        if (intent != null) {
            this.images = (List) intent.getSerializableExtra("image_data");
            // A missing extra becomes an empty list; the pager keeps its page within the list.
            if (this.images == null) {
                this.images = new ArrayList();
            }
            startPage = intent.getIntExtra("image_position", 0);
            this.titleTime = intent.getStringExtra("image_title_time");
            // A missing value selects English, the literal "DEFAULT" selects the device's current
            // language, and any other value is used as a language code; for example "fr" becomes
            // new Locale("fr").
            String locale = intent.getStringExtra("image_language");
            if (locale == null) {
                setLocale(Locale.ENGLISH);
            } else if (!locale.equals("DEFAULT")) {
                setLocale(new Locale(locale));
            } else {
                setLocale(new Locale(Locale.getDefault().getLanguage()));
            }
        }
        this.viewPager = (ViewPagerFixed) findViewById(R.id.viewpager);
        this.checkLayout = (RelativeLayout) findViewById(R.id.check_layout);
        this.checkBox = (CheckBox) findViewById(R.id.check);
        this.selectedNumText = (TextView) findViewById(R.id.tv_selected_num);
        this.positionText = (TextView) findViewById(R.id.picture_position);
        this.backButton = (ImageView) findViewById(R.id.iv_back);
        this.adapter = new SimilarImageAdapter(this, this.images);
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setCurrentItem(startPage);
        // The isEmpty test keeps get from throwing on an empty list. The index is read back from
        // the pager rather than taken from startPage.
        if (!this.images.isEmpty() && this.images.get(this.viewPager.getCurrentItem()).enabled) {
            this.checkBox.setChecked(true);
        }

        // Shown one-based: page index 0 of 5 images reads "1 / 5".
        this.positionText.setText((this.viewPager.getCurrentItem() + 1) + " / " + this.images.size());
        updateSelectedCount();

        this.viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // Only reads the selected item's flag to sync the check box, so paging never sends a
            // broadcast or changes the count.
            public final void onPageSelected(int position) {
                positionText.setText((viewPager.getCurrentItem() + 1) + " / " + images.size());
                if ((images.get(position)).enabled) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                finish();
            }
        });
        this.checkLayout.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                // With no images the click does nothing. Otherwise the check box is flipped, and
                // checked ends up true only when it was off before.
                boolean checked = false;
                int currentItem = viewPager.getCurrentItem();
                if (images.isEmpty()) return;
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                    checked = true;
                }
                (images.get(currentItem)).enabled = checked;
                // Sent after the flag is stored, so the NamedFlag in the broadcast carries the new
                // state.
                DetailSimilarImageActivity.sendSimilarImageBroadcast(DetailSimilarImageActivity.this, currentItem);
                updateSelectedCount();
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Compares this activity's label with the app_name string; any failure during the lookup is
     * swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            PackageManager pm = getPackageManager();
            String activityName = pm.getActivityInfo(getComponentName(), 0).loadLabel(pm).toString();
            String template = getResources().getString(R.string.app_name);
            if (!TextUtils.isEmpty(activityName) && template.equals(activityName)) {
                return;
            }
        } catch (Exception e) {
        }
    }
}
