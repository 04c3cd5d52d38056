/*
 * Finds groups of duplicate files and deletes the ones the user marks. A background thread takes
 * every checksum that has several files from FileDatabase, groupDuplicates splits each bucket by
 * dataDir, and messageHandler receives each group, the progress and the end of the scan on the
 * main thread for FileGroupAdapter to show. An item's isSystem flag marks it for deletion: the
 * keep-newest switches and selection broadcasts set it, and the delete button passes the marked
 * items to FileDeleteThread. When File.delete fails, that thread posts a NameHolder event and
 * waits on syncObject while onEventMainThread tries other routes. The application's scanning flag,
 * cleared in onDestroyView, stops the scan and makes messageHandler drop its messages.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ApplicationEx;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.model3.DeleteProgress;
import com.jalrolix.cleaner.adapter.DuplicateFileAdapter;
import com.jalrolix.cleaner.model2.AppCategory;
import com.jalrolix.cleaner.model2.AppInfo;
import com.jalrolix.cleaner.model2.NamedFlag;
import com.jalrolix.cleaner.database.FileDatabase;
import com.jalrolix.cleaner.logging.Logger;
import com.jalrolix.cleaner.model.NameHolder;
import com.jalrolix.cleaner.scan.StorageUtils;
import com.jalrolix.cleaner.ui.dialog.CustomViewDialog;
import com.jalrolix.cleaner.ui.dialog.RecycleDialog;
import com.jalrolix.cleaner.ui.dialog.SelectedPictureDialog;
import com.jalrolix.cleaner.ui.view.JunkProgressBar;
import com.jalrolix.cleaner.ui.view.MyListView;
import com.jalrolix.cleaner.utils.FileSizeFormatter;
import com.jalrolix.cleaner.utils.PerceptualHasher;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class DuplicateFileFragment extends BaseFragment {
    /**
     * Monitor shared by FileDeleteThread, which waits on it after a failed delete, and by the
     * main-thread fallbacks (the dialog and the picker result), which call notifyAll once a retry
     * is settled or given up.
     */
    public static final Object syncObject = new Object();
    private ListView listView;
    private SwitchCompat bestSwitch;
    private SwitchCompat headerBestSwitch;
    private FileGroupAdapter adapter;
    private ContentResolver contentResolver;
    private ArrayList<AppCategory> groups;
    private Button deleteButton;
    private AQuery mainViewHolder;
    /**
     * Read only in groupDuplicates: while it holds entries, the scan thread pauses after posting
     * each group.
     */
    private HashMap pendingMap;
    private PerceptualHasher scanner;
    /**
     * Created and shown by startDeletion only for more than two files, and dismissed when message
     * 2 arrives.
     */
    private RecycleDialog progressDialog;
    private Thread scanThread;
    private AQuery headerViewHolder;

    private TextView sizeText;
    private TextView statusText;
    private TextView sizeUnitText;
    private JunkProgressBar progressBar;
    private TextView scanPathText;
    private TextView foundCountText;
    private View footerView;
    /**
     * Built fresh on every delete click from the items whose isSystem flag is set; the confirm
     * listener passes this same list to startDeletion.
     */
    List<AppInfo> selectedFiles;

    /**
     * Path of the file last handed to the fallback in onEventMainThread, kept so that
     * onActivityResult can retry it once the user has picked a storage tree.
     */
    private String pendingPath = "";
    /**
     * Outcome of the current file's delete. FileDeleteThread resets it for each file and reads it
     * after waking from syncObject, while the main-thread fallbacks set it before they notify.
     */
    private boolean deleteSucceeded = false;
    @Bind(R.id.toolbar) Toolbar toolbar;

    /**
     * Create a new instance of this fragment
     */
    public static DuplicateFileFragment newInstance() {
        return new DuplicateFileFragment();
    }

    /**
     * Main-thread handler that runs the tips dialog's auto-close runnable; the dialog's dismiss
     * listener removes that runnable from it again.
     */
    Handler callbackHandler = new Handler();
    /**
     * Applies a selection change sent by a group's file list. The broadcast must carry a
     * NamedFlag, a group_position within range, an image_title_time equal to that group's name and
     * a position within its items. Only when the flag's name equals the item's label does its
     * enabled value become the item's isSystem mark. A matching group refreshes the delete button
     * even when the label differs, but an out-of-range position returns first.
     */
    private BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object extra;
            try {
                // Reading a Serializable extra can throw when the extra cannot be restored, so
                // such an intent is ignored.
                extra = intent.getSerializableExtra("image_intent");
            } catch (RuntimeException e) {
                return;
            }
            if (!(extra instanceof NamedFlag)) {
                return;
            }
            NamedFlag namedFlag = (NamedFlag) extra;
            int groupPosition = intent.getIntExtra("group_position", 0);
            if (groups != null && groupPosition >= 0 && groupPosition < groups.size()) {
                AppCategory group = groups.get(groupPosition);
                if (group.name.equals(intent.getStringExtra("image_title_time"))) {
                    int position = intent.getIntExtra("position", 0);
                    if (group.items == null || position < 0 || position >= group.items.size()) {
                        return;
                    }
                    AppInfo item = group.items.get(position);
                    if (namedFlag.name != null && namedFlag.name.equals(item.label)) {
                        item.isSystem = namedFlag.enabled;
                    }
                    refreshDeleteEnabled();
                }
            }
        }
    };

    /**
     * Needs the bound toolbar field; it sets an upper-cased title and uses the primary colour as
     * the background.
     */
    private void initToolbar() {
        setupToolbar(toolbar, getString(R.string.rdf_toolbar_title).toUpperCase(), true);
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    //Handle message
    public Handler messageHandler = new Handler() {
        // Runs on the main thread. Messages that arrive after scanning turns false are dropped,
        // including the end-of-delete message 2. What 1 adds a group found by groupDuplicates, 2
        // ends a deletion, 3 ends the scan and 4 reports the path and count of the file being
        // examined.
        public void handleMessage(Message msg) {
            if (!ApplicationEx.getInstance().scanning) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // New groups go to index 0, so the group found last is listed first; the
                    // header size is recomputed over all groups on each add.
                    AppCategory group = (AppCategory) msg.obj;
                    groups.add(0, group);

                    if (groups == null || groups.size() <= 0) {
                        deleteButton.setVisibility(View.GONE);
                    } else {
                        long totalSize = 0;
                        for (AppCategory category : groups) {
                            for (AppInfo info : category.items) {
                                totalSize += info.size;
                            }
                        }
                        updateSizeText(DuplicateFileFragment.this, totalSize);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    // The dialog is left alone when the activity is already finishing as a late
                    // deletion result arrives.
                    if (progressDialog != null && !getActivity().isFinishing()) {
                        progressDialog.dismiss();
                    }
                    // FileDeleteThread's total: it starts at -1 and gains each removed file's
                    // size, so a single 2048-byte delete gives 2047. Only a total above -1
                    // refreshes the count, size and button.
                    long sizeTrash = (long) msg.obj;
                    if (sizeTrash > -1) {
                        scanPathText.setText("");
                        foundCountText.setText(getString(R.string.total_found_file, getFileCount()));

                        long totalSize = 0;
                        for (AppCategory category : groups) {
                            for (AppInfo info : category.items) {
                                totalSize += info.size;
                            }
                        }
                        updateSizeText(DuplicateFileFragment.this, totalSize);
                        adapter.notifyDataSetChanged();
                        // The button is reset to its plain, disabled label whatever marks the
                        // remaining items still carry.
                        deleteButton.setEnabled(false);
                        deleteButton.setText(getString(R.string.delete));
                        if (groups == null || groups.size() == 0) {
                            mainViewHolder.id(R.id.no_picture_layout).visible();
                            deleteButton.setVisibility(View.GONE);
                        }
                        System.out.println(msg.obj);

                    }

                    break;
                case 3:
                    // Hides the spinner and fills the progress bar; onResume relies on the hidden
                    // spinner to know that the scan has ended.
                    mainViewHolder.id(R.id.pb_circle_pic).visibility(View.GONE);
                    statusText.setText(getString(R.string.total));
                    progressBar.setProgress(progressBar.getMaxProgress());
                    long totalSize = 0;
                    for (AppCategory category : groups) {
                        for (AppInfo info : category.items) {
                            totalSize += info.size;
                        }
                    }
                    updateSizeText(DuplicateFileFragment.this, totalSize);
                    if (groups == null || groups.size() == 0) {
                        mainViewHolder.id(R.id.no_picture_layout).visible();
                        scanPathText.setText("");
                        foundCountText.setText(getString(R.string.total_found_file, 0));
                        deleteButton.setVisibility(View.GONE);
                    } else {
                        scanPathText.setText("");
                        foundCountText.setText(getString(R.string.total_found_file, getFileCount()));
                        deleteButton.setVisibility(View.VISIBLE);
                    }

                    // Brings the delete button's label and enabled state into line with the marks
                    // the finished groups carry.
                    refreshSelectionState(DuplicateFileFragment.this);
                    // Both keep-newest click areas are enabled here, once the scan has finished.
                    mainViewHolder.id(R.id.best_click_layout).enabled(true);
                    headerViewHolder.id(R.id.header_best_click_layout).enabled(true);
                    break;
                case 4:
                    // Message 4 carries the file label as obj and the running counter as arg1; a
                    // counter of zero leaves the bar unchanged.
                    if (msg.obj != null) {
                        if (msg.obj instanceof String) {
                            scanPathText.setText((String) msg.obj);
                        }
                    }
                    if (msg.arg1 != 0) {
                        progressBar.setProgress(msg.arg1);
                    }
                    break;
            }
        }
    };

    /**
     * Counts the items over all groups; any exception, such as iterating a null groups list, gives
     * 0.
     */
    private int getFileCount() {
        int count = 0;
        try {
            for (AppCategory group : groups) {
                for (AppInfo info : group.items) {
                    count++;
                }
            }
            return count;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Sums the sizes of the marked items, stores that sum as the button's tag and adds it to the
     * label: two marked files of 1 MB each add the formatted 2 MB. With nothing marked the label
     * is plain. Returns the sum.
     */
    private long refreshDeleteButton() {
        String text;

        long deleteSize = 0;
        if (groups != null && groups.size() > 0) {
            for (AppCategory group : groups) {
                for (AppInfo info : group.items) {
                    if (info.isSystem) {
                        deleteSize += info.size;
                    }
                }
            }
        }
        deleteButton.setTag(deleteSize);
        if (deleteSize > 0) {
            text = getString(R.string.delete) + " " + FileSizeFormatter
                    .formatSizeWithUnit(deleteSize);
            deleteButton.setText(text);
        } else {
            text = getString(R.string.delete);
            deleteButton.setText(text);
        }
        return deleteSize;
    }

    /**
     * With no groups it returns before touching the button, leaving its state as it was. Otherwise
     * the button is enabled only while the marked size is above zero.
     */
    private void refreshDeleteEnabled() {
        if (groups == null || groups.size() <= 0) {
            return;
        }
        long selectedSize = refreshDeleteButton();
        if (selectedSize > 0) {
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the scan thread starts. Every scan loop and messageHandler check this flag,
        // and onDestroyView clears it.
        ApplicationEx.getInstance().scanning = true;
        // Registration lets greenrobot EventBus deliver NameHolder events to onEventMainThread on
        // the main thread.
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.activity_file_similar, container, false);
        scanner = new PerceptualHasher();
        listView = (ListView)rootView.findViewById(R.id.similar_list);

        contentResolver = getActivity().getContentResolver();

        // The adapter keeps this same list, so the scan thread's clear and messageHandler's adds
        // show on the next notifyDataSetChanged.
        groups = new ArrayList<>();
        adapter = new FileGroupAdapter(DuplicateFileFragment.this, groups);

        deleteButton = (Button)rootView.findViewById(R.id.bottom_button);
        // Gathers every marked item and asks for confirmation; deletion starts only from the
        // dialog's confirm callback.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedFiles = new ArrayList<>();

                for (AppCategory group : groups) {
                    for (AppInfo info : group.items) {
                        if (info.isSystem) {
                            selectedFiles.add(info);
                        }
                    }
                }

                if (selectedFiles == null || selectedFiles.size() == 0) {
                    Toast.makeText(getActivity(), R.string.select_one_file, Toast.LENGTH_SHORT).show();
                } else {
                    final SelectedPictureDialog dialog = new SelectedPictureDialog(getActivity(), selectedFiles);
                    try {
                        if (!getActivity().isFinishing()) {
                            dialog.show();
                        }
                    } catch (Exception ignored) {
                    }
                    // Setting the listener after show works because the dialog reads it only when
                    // the user confirms.
                    dialog.listener = new SelectedPictureDialog.OnConfirmListener() {
                        public void confirm() {
                            startDeletion(DuplicateFileFragment.this, selectedFiles);
                        }
                    };
                }
            }
        });

        // The headers are added before setAdapter, which older ListView versions require. The
        // first header holds the scan summary and the second the keep-newest switch; the footer is
        // added as not selectable.
        View headerView = View.inflate(getActivity(), R.layout.similar_listview_header, null);
        listView.addHeaderView(headerView);
        View tipsView = View.inflate(getActivity(), R.layout.similar_listview_section_new, null);
        ((TextView)tipsView.findViewById(R.id.tv_keep_best)).setText(R.string.keep_the_newest);
        listView.addHeaderView(tipsView);

        footerView = View.inflate(getActivity(), R.layout.footer_duplicate_list, null);
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);

        bestSwitch = (SwitchCompat)rootView.findViewById(R.id.switch_best_pic);

        // The keep-newest mode is stored under chooseNewestFile with default true, and both
        // switches start from it.
        boolean useBest = PreferenceHelper.getValue("chooseNewestFile", true, getActivity());
        bestSwitch.setChecked(useBest);

        headerBestSwitch = (SwitchCompat)tipsView.findViewById(R.id.header_switch_best_pic);
        headerBestSwitch.setChecked(useBest);

        // Checking keeps the newest file of each group (the one groupDuplicates flagged isChecked)
        // and marks all the others; unchecking clears every mark. Setting both switches keeps them
        // in step: the other switch's listener then runs once with the same value and repeats the
        // work, and setChecked with an unchanged value fires nothing, so it stops there.
        bestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    PreferenceHelper.putValueIn("chooseNewestFile", true, getActivity());
                    if ((groups != null) && (groups.size() > 0)) {
                        for (AppCategory group : groups) {
                            for (AppInfo item : group.items) {
                                if (item.isChecked) {
                                    item.isSystem = false;
                                } else {
                                    item.isSystem = true;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        refreshSelectionState(DuplicateFileFragment.this);
                    }
                    bestSwitch.setChecked(true);
                    headerBestSwitch.setChecked(true);
                }
                else
                {
                    PreferenceHelper.putValueIn("chooseNewestFile", false, getActivity());
                    if ((groups != null) && (groups.size() > 0))
                    {
                        for (AppCategory group : groups) {
                            for (AppInfo item : group.items) {
                                item.isSystem = false;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        refreshSelectionState(DuplicateFileFragment.this);
                    }
                    bestSwitch.setChecked(false);
                    headerBestSwitch.setChecked(false);
                }
            }
        });

        // Same logic as bestSwitch's listener, for the copy of the switch inside the list header.
        headerBestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    PreferenceHelper.putValueIn("chooseNewestFile", true, getActivity());
                    if ((groups != null) && (groups.size() > 0)) {
                        for (AppCategory group : groups) {
                            for (AppInfo item : group.items) {
                                if (item.isChecked) {
                                    item.isSystem = false;
                                } else {
                                    item.isSystem = true;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        refreshSelectionState(DuplicateFileFragment.this);
                    }
                    bestSwitch.setChecked(true);
                    headerBestSwitch.setChecked(true);
                }
                else
                {
                    PreferenceHelper.putValueIn("chooseNewestFile", false, getActivity());
                    if ((groups != null) && (groups.size() > 0))
                    {
                        for (AppCategory group : groups) {
                            for (AppInfo item : group.items) {
                                item.isSystem = false;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        refreshSelectionState(DuplicateFileFragment.this);
                    }
                    bestSwitch.setChecked(false);
                    headerBestSwitch.setChecked(false);
                }
            }
        });

        // The scan summary texts live in the first list header, not in the root layout.
        scanPathText = (TextView)headerView.findViewById(R.id.tv_scan_image_path);
        foundCountText = (TextView)headerView.findViewById(R.id.total_found_image);
        foundCountText.setText(R.string.scanning_file);

        progressBar = (JunkProgressBar)rootView.findViewById(R.id.similar_picture_progress);
        progressBar.setProgress(0);

        sizeText = (TextView)headerView.findViewById(R.id.pic_size_text);
        sizeUnitText = (TextView)headerView.findViewById(R.id.pic_size_unit);
        statusText = (TextView)headerView.findViewById(R.id.tv_pic_status);

        mainViewHolder = new AQuery(rootView);
        headerViewHolder = new AQuery(tipsView);
        // The delete button stays hidden and the spinner stays shown until message 3 ends the
        // scan.
        mainViewHolder.id(R.id.bottom_button).visibility(View.GONE);
        mainViewHolder.id(R.id.pb_circle_pic).visible();

        // The back icon closes the whole activity, not just this fragment.
        mainViewHolder.id(R.id.font_icon_back).image(getResources().getDrawable(R.drawable.app_move)).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                DuplicateFileFragment.this.getActivity().finish();
            }
        });
        mainViewHolder.id(R.id.img_title_icon).image(getResources().getDrawable(R.drawable.apk_type));

        // Runs the scan off the main thread. It polls RUNNING_DUPLICATE_FILE every 2 s until the
        // value is false or scanning stops, then clears groups and collects the checksums that
        // still have several files. An empty result ends the scan at once with message 3.
        scanThread = new Thread() {
            public void run() {
                // Wait while another duplicate scan is still running
                boolean stillRunning = true;
                while (stillRunning) {
                    stillRunning = PreferenceHelper.getValue("RUNNING_DUPLICATE_FILE", false, ApplicationEx.getInstance());

                    if (!ApplicationEx.getInstance().scanning) {
                        break;
                    }

                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                ApplicationEx application = ApplicationEx.getInstance();
                // Re-enables the tree-access prompt for this scan's deletes, whatever the user
                // chose before.
                application.dontAskSdCardForFiles = false;
                groups.clear();
                try {
                    StorageUtils.getStorageRoots(getContext());

                    if (!ApplicationEx.getInstance().scanning) {
                        return;
                    }

                    FileDatabase db = FileDatabase.getInstance(getContext());

                    Set<String> duplicateCrc32s = FileDatabase.findDuplicateCrcs();
                    // A LinkedHashMap keeps the checksums in the order the database returned them,
                    // and groupDuplicates produces groups in that order.
                    LinkedHashMap<String, List<AppInfo>> crc32Buckets = new LinkedHashMap<>();
                    for (String crc : duplicateCrc32s) {
                        if (!ApplicationEx.getInstance().scanning) {
                            break;
                        }
                        List<AppInfo> files = db.getFilesByCrc32(crc);
                        // The count is checked again on the rows actually fetched, so a checksum
                        // now down to one file is dropped.
                        if (files.size() > 1)
                            crc32Buckets.put(crc, files);
                    }
                    if (!ApplicationEx.getInstance().scanning) {
                        return;
                    }

                    if (crc32Buckets.size() > 0) {
                        groupDuplicates(crc32Buckets);
                    } else {
                        messageHandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        scanThread.start();

        // Tapping the root-level keep-newest area flips the stored mode and applies it as the
        // switches do, then sets both switches to match; their listeners then run once more with
        // the same value.
        mainViewHolder.id(R.id.best_click_layout).clicked(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if ((Boolean) PreferenceHelper.getValue("chooseNewestFile", true, getActivity()))
                {
                    PreferenceHelper.putValueIn("chooseNewestFile", false, getActivity());
                    if ((groups != null) && (groups.size() > 0))
                    {
                        for (AppCategory group : groups) {
                            for (AppInfo item : group.items) {
                                item.isSystem = false;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        refreshSelectionState(DuplicateFileFragment.this);
                    }
                    bestSwitch.setChecked(false);
                    headerBestSwitch.setChecked(false);
                }
                else
                {
                    PreferenceHelper.putValueIn("chooseNewestFile", true, getActivity());
                    if ((groups != null) && (groups.size() > 0)) {
                        for (AppCategory group : groups) {
                            for (AppInfo item : group.items) {
                                if (item.isChecked) {
                                    item.isSystem = false;
                                } else {
                                    item.isSystem = true;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        refreshSelectionState(DuplicateFileFragment.this);
                    }
                    bestSwitch.setChecked(true);
                    headerBestSwitch.setChecked(true);
                }
            }
        });

        // Same toggle for the click area inside the list header.
        headerViewHolder.id(R.id.header_best_click_layout).clicked(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if ((Boolean)PreferenceHelper.getValue("chooseNewestFile", true, getActivity()))
                {
                    PreferenceHelper.putValueIn("chooseNewestFile", false, getActivity());
                    if ((groups != null) && (groups.size() > 0))
                    {
                        for (AppCategory group : groups) {
                            for (AppInfo item : group.items) {
                                item.isSystem = false;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        refreshSelectionState(DuplicateFileFragment.this);
                    }
                    bestSwitch.setChecked(false);
                    headerBestSwitch.setChecked(false);
                }
                else
                {
                    PreferenceHelper.putValueIn("chooseNewestFile", true, getActivity());
                    if ((groups != null) && (groups.size() > 0)) {
                        for (AppCategory group : groups) {
                            for (AppInfo item : group.items) {
                                if (item.isChecked) {
                                    item.isSystem = false;
                                } else {
                                    item.isSystem = true;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        refreshSelectionState(DuplicateFileFragment.this);
                    }
                    bestSwitch.setChecked(true);
                    headerBestSwitch.setChecked(true);
                }
            }
        });

        // Shows the root-level best_rl_layout bar once the headers begin to scroll away (first
        // visible position above 0) and hides it again at the top.
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (firstVisibleItem > 0)
                {
                    mainViewHolder.id(R.id.best_rl_layout).visible();
                }
                else
                {
                    mainViewHolder.id(R.id.best_rl_layout).visibility(View.GONE);
                }
            }
        });
        return rootView;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // 44 is the request code the tips dialog uses when it opens the storage tree picker.
            case 44:
                if (resultCode == Activity.RESULT_OK)
                {
                    try
                    {
                        Uri uri = data.getData();
                        if (data != null)
                        {
                            // The storage name is the part of the picked tree URI before %3A, the
                            // encoded colon. It is saved with a rebuilt tree URI, so later failed
                            // deletes in onEventMainThread go straight to deleteFileWithUri.
                            String shortUri = DocumentFile.fromTreeUri(getActivity(), uri).getUri().toString().substring(53);
                            String storageName = shortUri.substring(0, shortUri.indexOf("%3A"));
                            String formatStorage = "content://com.android.externalstorage.documents/tree/" + storageName + "%3A/document/" + storageName
                                    + "%3A";

                            PreferenceHelper.putValueIn("ROOT_EXTERNAL_STORAGE", storageName, getActivity());
                            PreferenceHelper.putValueIn("URI_EXTERNAL_STORAGE", formatStorage, getActivity());
                            // Retries the file that led to the picker; deleteFileWithUri notifies
                            // syncObject itself once the delete has run.
                            deleteFileWithUri(getActivity(), pendingPath, formatStorage);
                        }
                    }
                    catch (Exception e)
                    {
                        // A failure here, or a cancelled picker below, wakes the deletion thread
                        // now instead of leaving it to its 35 s timeout, with deleteSucceeded
                        // unchanged.
                        Logger.debug("xxxxxx", "onActivityResult " + e.getMessage());
                        synchronized (syncObject) {
                            syncObject.notifyAll();
                        }
                        Logger.debug("xxxxxx", "syncObject.notifyAll()");
                    }
                }
                else
                {
                    synchronized (syncObject) {
                        syncObject.notifyAll();
                    }
                    Logger.debug("xxxxxx", "syncObject.notifyAll()");
                }
                return;
        }
    }

    /**
     * Deletes the confirmed files in order, off the main thread. Each file first gets a direct
     * File.delete. On failure the thread hands the path to onEventMainThread and blocks until
     * notified or until 35 s pass, which outlasts the tips dialog's 30 s auto-close. It ends with
     * message 2, which carries the total described there.
     */
    final class FileDeleteThread
            extends Thread
    {
        final DuplicateFileFragment fragment;
        List<AppInfo> files;

        public FileDeleteThread(DuplicateFileFragment fragment, List<AppInfo> files) {
            this.fragment = fragment;
            this.files = files;
        }

        public final void run() {
            deleteSucceeded = false;
            DeleteProgress progress = new DeleteProgress();
            progress.count = files.size();

            long result = -1;
            for (int i = 0; i < files.size(); i++) {
                AppInfo fileInfo = files.get(i);
                File f = new File(fileInfo.label);
                if (!f.delete()) {
                    deleteSucceeded = false;
                    // Ask the UI thread to delete it another way and wait for its answer; posted
                    // under the lock, so its notify cannot come before the wait
                    synchronized (syncObject) {
                        EventBus.getDefault().post(new NameHolder(fileInfo.label));
                        try {
                            Logger.writeToFile("Wait DeleteFileThread");
                            // The 35 s limit keeps a lost notify from blocking the thread forever;
                            // after it the file counts as not deleted unless deleteSucceeded was
                            // set in the meantime.
                            syncObject.wait(35000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    deleteSucceeded = true;
                }

                // Remove the deleted file from its group on the main thread, with the adapter told
                // at once, ahead of message 2
                if (deleteSucceeded) {
                    // Runnables posted this way skip handleMessage, so they run even after
                    // scanning turns false. A group left with fewer than two items is dropped
                    // because it no longer holds a duplicate: removing one of two copies removes
                    // the whole group.
                    fragment.messageHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            Iterator<AppCategory> it = fragment.groups.iterator();
                            while (it.hasNext()) {
                                AppCategory group = it.next();
                                group.items.remove(fileInfo);
                                if (group.items.size() < 2) {
                                    it.remove();
                                }
                            }
                            fragment.adapter.notifyDataSetChanged();
                        }
                    });

                    // Only successful deletes add to the total and advance progress.size, which
                    // ends one past the index of the last removed file.
                    result += fileInfo.size;
                    progress.size = i + 1;
                }
            }

            Message msg = new Message();
            msg.what = 2;
            msg.obj = result;
            fragment.messageHandler.sendMessage(msg);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Registered here and unregistered in onDestroy(); the action must match the one selection
        // broadcasts are sent with.
        getActivity().registerReceiver(selectionReceiver, new IntentFilter("com.visc.cleaner.similar.file"));
        initToolbar();
    }

    /**
     * Deletes the given files on a new FileDeleteThread. A non-cancelable progress dialog appears
     * only for more than two files (three, but not two), and message 2 dismisses it; the thread
     * starts either way.
     */
    public final void startDeletion(final DuplicateFileFragment activity, List<AppInfo> selectedFiles)
    {
        if ((selectedFiles != null) && (selectedFiles.size() > 2))
        {
            if (!activity.getActivity().isFinishing())
            {
                activity.progressDialog = new RecycleDialog(activity.getActivity(), 1);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.show();
            }
        }
        new FileDeleteThread(activity, selectedFiles).start();
    }

    /**
     * Row holder stored as the row view's tag; it keeps the nested list that shows one group's
     * files.
     */
    public final class ViewHolder
    {
        MyListView listView;
    }

    /**
     * Outer list adapter with one row per duplicate group, each row holding a nested MyListView
     * backed by a DuplicateFileAdapter over that group's items. It reads the fragment's groups
     * list directly, so changes show on notifyDataSetChanged.
     */
    public final class FileGroupAdapter
            extends BaseAdapter
    {
        private Context context;
        private DuplicateFileFragment owner;
        private DisplayImageOptions imageOptions;
        private LayoutInflater inflater;
        private List<AppCategory> groups;

        public FileGroupAdapter(DuplicateFileFragment activity, List<AppCategory> groups)
        {
            context = activity.getActivity();
            owner = activity;
            this.groups = groups;
            inflater = LayoutInflater.from(context);
            // Image options handed to every nested adapter: the default app icon while loading,
            // for empty URIs and on failure, a memory cache only, no EXIF handling, a 500 ms
            // fade-in, RGB_565 bitmaps and integer subsampling.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(android.R.drawable.sym_def_app_icon);
            builder.showImageForEmptyUri(android.R.drawable.sym_def_app_icon);
            builder.showImageOnFail(android.R.drawable.sym_def_app_icon);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(false);
            builder.considerExifParams(false);
            builder.displayer(new FadeInBitmapDisplayer(500));
            DisplayImageOptions.Builder rgbBuilder = builder.bitmapConfig(Bitmap.Config.RGB_565);
            rgbBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            imageOptions = rgbBuilder.build();
        }

        private AppCategory getGroup(int i)
        {
            return groups.get(i);
        }

        public final int getCount()
        {
            if (groups != null) {
                return groups.size();
            }
            return 0;
        }

        public final Object getItem(int i)
        {
            return getGroup(i);
        }

        public final long getItemId(int i)
        {
            return i;
        }

        /**
         * Recycled rows are reused through the ViewHolder tag. The nested list's own tag holds the
         * identity of the items list it shows, and a new adapter also receives the group's
         * position and name, which selection broadcasts send back.
         */
        public final View getView(int groupPosition, View convertView, ViewGroup parent)
        {
            View rowView;
            ViewHolder viewHolder;
            final AppCategory group = getGroup(groupPosition);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                rowView = inflater.inflate(R.layout.item_same_file, null);
                viewHolder.listView = (MyListView)rowView.findViewById(R.id.item_grid_view);
                rowView.setTag(viewHolder);
            } else {
                rowView = convertView;
                viewHolder = (ViewHolder)convertView.getTag();
            }

            String title = "";
            try {
                title = group.name;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (viewHolder.listView != null) {
                // Create a new adapter only when the row shows another group; otherwise refresh the existing one
                if (viewHolder.listView.getTag() != group.items) {
                    final DuplicateFileAdapter fileAdapter = new DuplicateFileAdapter(owner, group.items, groupPosition, title);
                    fileAdapter.displayOptions = imageOptions;
                    viewHolder.listView.setTag(group.items);
                    viewHolder.listView.setAdapter(fileAdapter);
                } else {
                    DuplicateFileAdapter fileAdapter = (DuplicateFileAdapter) viewHolder.listView.getAdapter();
                    fileAdapter.notifyDataSetChanged();
                }
            }
            return rowView;
        }
    }

    /**
     * Asks the user to pick a storage tree when a file cannot be deleted directly. OK opens the
     * tree picker. Cancelling, or the 30 s countdown running out, closes the dialog and wakes the
     * deletion thread. The dont-ask row toggles the application's dontAskSdCardForFiles flag, which
     * onEventMainThread reads to fail the delete at once with a toast.
     */
    private void showRecycleTipsDialog(Context activity)
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_recycle_tips, null);

        TextView header = (TextView)view.findViewById(R.id.header_text);
        final TextView autoCancelNoti = (TextView)view.findViewById(R.id.auto_cancel_text);
        TextView content = (TextView)view.findViewById(R.id.content_text);
        LinearLayout dontAsk = (LinearLayout)view.findViewById(R.id.dont_ask_layout);
        final TextView dontAskCheck = (TextView)dontAsk.findViewById(R.id.dont_ask_check);
        // The check mark starts from the flag's current value.
        dontAskCheck.setBackgroundResource(((ApplicationEx)getActivity().getApplication()).dontAskSdCardForFiles ? R.drawable.checked : R.drawable.unchecked);
        dontAsk.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ApplicationEx application = (ApplicationEx)getActivity().getApplication();
                if (application.dontAskSdCardForFiles)
                {
                    application.dontAskSdCardForFiles = false;
                    dontAskCheck.setBackgroundResource(R.drawable.unchecked);
                }
                else
                {
                    application.dontAskSdCardForFiles = true;
                    dontAskCheck.setBackgroundResource(R.drawable.checked);
                }
            }
        });
        header.setText(R.string.tit_choose_sdcard);
        content.setText(getString(R.string.con_choose_sdcard));

        final CustomViewDialog dialog = new CustomViewDialog(activity, view);
        dialog.buttonText = activity.getString(R.string.ok);
        // Cancel wakes the deletion thread at once, and the file stays counted as not deleted.
        dialog.cancelListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                synchronized (syncObject) {
                    syncObject.notifyAll();
                }
            }
        };
        // OK does not notify; the wait ends in onActivityResult when the picker returns.
        dialog.okListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, 44);
                dialog.dismiss();
            }
        };

        // Runs when the countdown ends; it closes the dialog and notifies only while the dialog is
        // still showing.
        final Runnable dismissRunnable = new Runnable()
        {
            public void run()
            {
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                    synchronized (syncObject) {
                        syncObject.notifyAll();
                    }
                }
            }
        };
        // Closing the dialog in any way removes a queued auto-close runnable from callbackHandler.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface arg0)
            {
                callbackHandler.removeCallbacks(dismissRunnable);
            }
        });
        dialog.show();

        // Ticks every second for 30 s and updates the remaining-seconds text; e.g. at 12400 ms
        // left it shows 12. It cancels itself once isAdded() is false or the dialog is closed.
        CountDownTimer countDownTimer = new CountDownTimer(30000, 1000)
        {
            public void onFinish()
            {
                if ((isAdded()) && (dialog.isShowing())) {
                    callbackHandler.post(dismissRunnable);
                } else {
                    cancel();
                }
            }

            public void onTick(long millisUntilFinished)
            {
                if ((isAdded()) && (dialog.isShowing())) {
                    autoCancelNoti.setText(Html.fromHtml(getString(R.string.auto_cancel_text, millisUntilFinished / 1000L)));
                } else {
                    cancel();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Deletes path through the document tree stored in formatStorage. The delete runs when the
     * document's exists() check passes or the path is on primary external storage; the database entry
     * is removed only if it succeeds, and the deletion thread is woken with its result. Otherwise
     * the tree tips dialog asks for access again.
     */
    private void deleteFileWithUri(Context mContext, String path, String formatStorage)
            throws FileNotFoundException
    {
        DocumentFile fileToDeleteContainer = StorageUtils.documentFileFor(mContext, formatStorage, new File(path).getPath());
        if ((fileToDeleteContainer.exists()) || (path.startsWith(Environment.getExternalStorageDirectory().getPath())))
        {
            deleteSucceeded = fileToDeleteContainer.delete();
            if (deleteSucceeded) {
                FileDatabase.getInstance(mContext);
                FileDatabase.deleteFile(path);
            }

            synchronized (syncObject) {
                syncObject.notifyAll();
            }
            Logger.debug("xxxxxx", "syncObject.notifyAll()");
        }
        else
        {
            // No notify here: the dialog's cancel, its auto-close or the picker result wakes the
            // waiting thread.
            showRecycleTipsDialog(mContext);
        }
    }

    /**
     * Shows a size as a number and a unit: sizeUnitLevel 2 picks MB, 3 picks GB and any other
     * level KB.
     */
    static void updateSizeText(DuplicateFileFragment activity, long size) {
        activity.sizeText.setText(FileSizeFormatter.formatSizeShort(size));
        switch (FileSizeFormatter.sizeUnitLevel(size)) {
            case 2:
                activity.sizeUnitText.setText(R.string.mb);
                break;
            case 3:
                activity.sizeUnitText.setText(R.string.gb);
                break;
            default:
                activity.sizeUnitText.setText(R.string.kb);
                break;

        }
    }

    /**
     * Refreshes the delete button's label and then its enabled state from the current marks.
     */
    private static void refreshSelectionState(DuplicateFileFragment activity) {
        activity.refreshDeleteButton();
        activity.refreshDeleteEnabled();
    }

    /**
     * An empty list with the spinner already hidden means the finished scan found nothing, so the
     * empty layout is shown and the button hidden. Errors, such as a missing view, are ignored.
     */
    @Override public final void onResume() {
        super.onResume();
        try {
            if ((groups == null || groups.size() == 0)
                    && getView().findViewById(R.id.pb_circle_pic).getVisibility() == View.GONE) {
                mainViewHolder.id(R.id.no_picture_layout).visible();
                deleteButton.setVisibility(View.GONE);
            }
        }catch (Exception ignored) {}

    }
    /**
     * Runs on the scan thread. Within each checksum bucket, files with equal dataDir values form
     * one group, and addedMark stops a file from joining two groups. For [A:k1, B:k2, C:k1], i = 0
     * groups A with C, B alone is dropped at i = 1, and C is skipped at i = 2. Every visited file,
     * skipped or not, advances the counter sent with message 4, and message 3 follows the last
     * bucket unless scanning stopped.
     */
    public final void groupDuplicates(LinkedHashMap<String, List<AppInfo>> crc32LinkedHashMap) {
        // Format of each group's name, which selection broadcasts must repeat as image_title_time
        // to be applied.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        int counter = 0;
        for (String crc : crc32LinkedHashMap.keySet()) {
            if (!ApplicationEx.getInstance().scanning) {
                return;
            }

            List<AppInfo> photoList = crc32LinkedHashMap.get(crc);
            boolean[] addedMark = new boolean[photoList.size()];

            // Process all files of this checksum
            for (int i = 0; i < photoList.size(); i++) {
                if (!ApplicationEx.getInstance().scanning) {
                    return;
                }
                counter++;
                Message progressMsg = messageHandler.obtainMessage();
                progressMsg.obj = photoList.get(i).label;
                progressMsg.arg1 = counter;
                progressMsg.what = 4;
                messageHandler.sendMessage(progressMsg);

                // Pivot file
                if (addedMark[i]) {
                    continue;
                }

                AppInfo photoInfo1 = photoList.get(i);
                String shaKey = photoInfo1.dataDir;

                AppCategory category = new AppCategory();
                List<AppInfo> sameList = new ArrayList<>();
                sameList.add(photoInfo1);

                // Process the remaining files to find the ones in the same group as the pivot file
                for (int y = i + 1; y < photoList.size(); y++) {
                    if (!ApplicationEx.getInstance().scanning) {
                        return;
                    }
                    if (addedMark[y]) {
                        continue;
                    }
                    AppInfo candidate = photoList.get(y);
                    String shaKey2 = candidate.dataDir;

                    if (shaKey.equals(shaKey2)) {
                        // Add to same group
                        addedMark[y] = true;
                        sameList.add(candidate);
                    }
                }

                // Add group of same files. 1 Group must have at least 2 files
                if (sameList.size() >= 2) {

                    // Picks the newest file by lastUsed, and because of >= a later item wins a
                    // tie. That file is unmarked and flagged isChecked so that the keep-newest
                    // mode keeps it.
                    AppInfo newest = null;
                    for (int j = 0; j < sameList.size(); j++) {
                        final AppInfo photoInfo = sameList.get(j);
                        if (newest == null || photoInfo.lastUsed >= newest.lastUsed) {
                            newest = photoInfo;
                        }
                    }
                    category.items = sameList;

                    AppInfo first = sameList.get(0);
                    // The name comes from the first file's time, not from the newest file's.
                    category.name = sdf.format(new Date(first.lastUsed));

                    newest.isSystem = false;
                    newest.isChecked = true;

                    // Added item to Adapter to show at UI in realtime
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = category;
                    messageHandler.sendMessage(msg);
                    // When pendingMap holds entries the thread pauses after each group: 50 ms for
                    // buckets of up to 5 files, otherwise 10 ms per file, so 12 files give 120 ms.
                    if (pendingMap != null && pendingMap.size() > 0) {
                        try {
                            if (photoList.size() <= 5) {
                                Thread.sleep(50);
                            } else {
                                Thread.sleep(10 * photoList.size());
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Notify scan activity finish
        messageHandler.sendEmptyMessage(3);
    }

    /**
     * Clearing scanning here ends any running scan loop and makes messageHandler drop further
     * messages; unregistering stops NameHolder delivery.
     */
    @Override public final void onDestroyView() {
        super.onDestroyView();
        ApplicationEx.getInstance().scanning = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unregisters the selection receiver added in onViewCreated, removes every queued message and
     * runnable from messageHandler, and resets the CheckBestClicked preference.
     */
    @Override public final void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(selectionReceiver);

        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        PreferenceHelper.putValueIn("CheckBestClicked", false, getActivity());

    }

    /**
     * Fallback for a file FileDeleteThread could not remove; it runs while that thread waits on
     * syncObject. It tries File.delete again, then the stored storage tree URI. Above API 19, a
     * path outside primary external storage gets the tree tips dialog; on API 19 only the database
     * and media entries are removed. Paths that settle the outcome set deleteSucceeded before
     * notifying; any other case, or an exception, notifies as well with the outcome unchanged.
     */
    public void onEventMainThread(NameHolder path) {
        FragmentActivity activity = getActivity();
        String fileName = path.name;
        try
        {
            File f = new File(fileName);
            // A file that is already gone counts as deleted.
            if (!f.exists()) {
                deleteSucceeded = true;
                synchronized (syncObject) {
                    syncObject.notifyAll();
                }
                return;
            }
            // On success this second direct attempt also removes the database entry.
            if (f.delete()) {
                Logger.debug("xxxxxx", "Delete file Ok");
                FileDatabase.getInstance(activity);
                FileDatabase.deleteFile(f.getPath());

                deleteSucceeded = true;
                synchronized (syncObject) {
                    syncObject.notifyAll();
                }
                Logger.debug("xxxxxx", "syncObject.notifyAll()");
                return;
            }
            String rootUri = PreferenceHelper.getValue("URI_EXTERNAL_STORAGE", "", getActivity());
            // Saved before any route that may open the picker, so onActivityResult knows which
            // file to retry.
            pendingPath = fileName;
            // A tree URI stored by an earlier pick skips the dialog.
            if (rootUri.length() > 0) {
                deleteFileWithUri(activity, fileName, rootUri);
                return;
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (!fileName.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                    // With dont-ask set, the delete fails at once with a toast instead of
                    // prompting.
                    if (((ApplicationEx)getActivity().getApplication()).dontAskSdCardForFiles) {
                        Toast.makeText(activity, R.string.error_delete_file, Toast.LENGTH_SHORT).show();
                        deleteSucceeded = false;
                        synchronized (syncObject) {
                            syncObject.notifyAll();
                        }
                    } else {
                        showRecycleTipsDialog(activity);
                    }
                    return;
                }
            }
            // deleteSucceeded is set to true here, so FileDeleteThread then removes the file from
            // its group.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            {
                FileDatabase.getInstance(activity);
                FileDatabase.deleteFile(f.getPath());

                StorageUtils.deleteMediaEntry(activity, f.getPath());
                deleteSucceeded = true;
                synchronized (syncObject) {
                    syncObject.notifyAll();
                }
                Logger.debug("xxxxxx", "syncObject.notifyAll()");
            }
            else
            {
                // Below API 19, or above it for a path on primary storage, the thread is woken
                // with the outcome left false.
                synchronized (syncObject) {
                    syncObject.notifyAll();
                }
            }
        } catch (Exception ignored) {
            synchronized (syncObject) {
                syncObject.notifyAll();
            }
        }
    }
}
