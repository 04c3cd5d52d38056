/*
 * Drives the junk-cleaning screen: it scans for junk, lists the results as four selectable groups,
 * then deletes the selected entries one at a time while animating the progress. Scan results
 * arrive as EventBus events, which are turned into what/obj messages for FragmentHandler. The
 * handler adds nodes to junkGroups and raises totalJunkSize until all four CommandEvent
 * completions trigger mergeScanResults. Cleaning walks the queue in cleanListAdapter: background
 * handlers block on the static syncObject until a delete path calls notifyAll or 35 seconds pass,
 * and EmptyHolder becomes message 11, which advances the queue through cleanNextItem. Per-item
 * dialogs report deletes or ignores through listener fields, which remove the node and move its
 * size from totalJunkSize to cleanedSize.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ApplicationEx;
import com.jalrolix.cleaner.common.CleanerConstants;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.database.FileDatabase;
import com.jalrolix.cleaner.database.JunkDatabase;
import com.jalrolix.cleaner.adapter.AppListAdapter;
import com.jalrolix.cleaner.adapter.GroupedSource;
import com.jalrolix.cleaner.adapter.HeaderClickListener;
import com.jalrolix.cleaner.adapter.JunkCheckListener;
import com.jalrolix.cleaner.adapter.JunkListAdapter;
import com.jalrolix.cleaner.adapter.OnGroupItemClickListener;
import com.jalrolix.cleaner.model2.FileStats;
import com.jalrolix.cleaner.model2.NameCount;
import com.jalrolix.cleaner.pathinfo.NodeHolder;
import com.jalrolix.cleaner.pathinfo.PathLocation;
import com.jalrolix.cleaner.pathinfo.SelectionState;
import com.jalrolix.cleaner.tree.AppGroupNode;
import com.jalrolix.cleaner.tree.AppScanItem;
import com.jalrolix.cleaner.tree.ContainerNode;
import com.jalrolix.cleaner.tree.ItemInfo;
import com.jalrolix.cleaner.tree.SizeAwareGroup;
import com.jalrolix.cleaner.tree.SizeStats;
import com.jalrolix.cleaner.tree.TreeNode;
import com.jalrolix.cleaner.logging.Logger;
import com.jalrolix.cleaner.model.CommandEvent;
import com.jalrolix.cleaner.model.EmptyHolder;
import com.jalrolix.cleaner.model.EmptyMarker;
import com.jalrolix.cleaner.model.GuardedItemRange;
import com.jalrolix.cleaner.model.IndexedValue;
import com.jalrolix.cleaner.model.ItemRange;
import com.jalrolix.cleaner.model.ItemRef;
import com.jalrolix.cleaner.model.ItemRefHolder;
import com.jalrolix.cleaner.model.KeyedRecord;
import com.jalrolix.cleaner.model.KeyedValue;
import com.jalrolix.cleaner.model.NameHolder;
import com.jalrolix.cleaner.model.StateHolder;
import com.jalrolix.cleaner.model.StringHolder;
import com.jalrolix.cleaner.service.CleanService;
import com.jalrolix.cleaner.scan.StorageUtils;
import com.jalrolix.cleaner.ui.dialog.ActionListener;
import com.jalrolix.cleaner.ui.dialog.BrowserDialog;
import com.jalrolix.cleaner.ui.dialog.CacheCleanListener;
import com.jalrolix.cleaner.ui.dialog.ClipboardDialog;
import com.jalrolix.cleaner.ui.dialog.CustomViewDialog;
import com.jalrolix.cleaner.ui.dialog.DialogMarker;
import com.jalrolix.cleaner.ui.dialog.EmptyFolderDialog;
import com.jalrolix.cleaner.ui.dialog.FileCleanListener;
import com.jalrolix.cleaner.ui.dialog.FolderCleanListener;
import com.jalrolix.cleaner.ui.dialog.ItemConfirmListener;
import com.jalrolix.cleaner.ui.dialog.ItemIndexListener;
import com.jalrolix.cleaner.ui.dialog.JunkApkDialog;
import com.jalrolix.cleaner.ui.dialog.JunkCacheDetailDialog;
import com.jalrolix.cleaner.ui.dialog.JunkConfirmListener;
import com.jalrolix.cleaner.ui.dialog.JunkDeleteListener;
import com.jalrolix.cleaner.ui.dialog.JunkIgnoreListener;
import com.jalrolix.cleaner.ui.dialog.JunkOperationListener;
import com.jalrolix.cleaner.ui.dialog.JunkRegexDetailDialog;
import com.jalrolix.cleaner.ui.dialog.LogFilesDialog;
import com.jalrolix.cleaner.ui.dialog.OtherCacheDialog;
import com.jalrolix.cleaner.ui.dialog.ResidualDialog;
import com.jalrolix.cleaner.ui.dialog.ResidualItemListener;
import com.jalrolix.cleaner.ui.dialog.TempFileDialog;
import com.jalrolix.cleaner.ui.dialog.ThumbnailsDialog;
import com.jalrolix.cleaner.ui.view.JunkProgressBar;
import com.jalrolix.cleaner.ui.view.JunkScanGroupList;
import com.jalrolix.cleaner.ui.view.SubPinnedHeaderListView;
import com.jalrolix.cleaner.ui.view.gif.PlayGifView;
import com.jalrolix.cleaner.utils.BrowserDataProvider;
import com.jalrolix.cleaner.utils.FileSizeFormatter;
import com.jalrolix.cleaner.utils.PackageUtils;
import com.jalrolix.cleaner.utils.StoragePathUtils;
import com.jalrolix.cleaner.utils.StorageStats;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * onCreateView registers the fragment with EventBus, and onViewCreated builds or reuses the groups
 * and starts the scan. onDestroyView or showCleanedView unregisters it, so events posted after
 * that reach none of the onEvent methods below.
 */
public class JunkClearFragment extends BaseFragment {

    /**
     * Monitor for the handshake between background event handlers and the delete code.
     * onEventAsync handlers wait on it for at most 35000 ms, and every delete outcome calls
     * notifyAll to release them. Because the field is static, a notifyAll from any instance wakes
     * waiters of every instance.
     */
    public static final Object syncObject = new Object();
    /**
     * Reset to empty lists in onViewCreated. When a scanned cache item's path equals one of these
     * entries, FragmentHandler creates its node with expanded false, which this screen treats as
     * unchecked.
     */
    private static List<String> cacheExcludedPaths;
    /**
     * Consulted by message 8 in the same way: a residual item whose path matches an entry starts
     * unchecked.
     */
    private static List<String> residualExcludedPaths;
    /**
     * Consulted by message 16 in the same way: an item whose path matches an entry starts
     * unchecked.
     */
    private static List<String> apkExcludedPaths;
    /**
     * Screen phase. 1 means scanning (set in onViewCreated and when a fresh scan starts); 2 means
     * results are shown (set by showScanResult and mergeScanResults). The clean button and
     * updateCleanButton branch on it.
     */
    int uiStage;
    /**
     * Bytes reported as cleaned on the result view. It is seeded with the adapter's selected size
     * when a clean starts, and each single-item removal from a dialog listener or GuardedItemRange
     * adds the removed size.
     */
    long cleanedSize;
    boolean isRetry;
    /**
     * 0, 1 or 2, set by message 1 from the reported size. animateProgress stops once animStep
     * passes this level, so a larger size plays more colour steps.
     */
    private int sizeLevel;
    /**
     * Index of the next step animateProgress will play. It starts at 0 in onViewCreated and is
     * incremented before each animator starts.
     */
    private int animStep;
    /**
     * Groups in a fixed order: index 0 cache, 1 apk, 2 residual, 3 other, as built in
     * onViewCreated. The same list may be shared with appInstance.taskList, so changes made here
     * also change the cached copy.
     */
    private List<SizeAwareGroup> junkGroups;
    /**
     * Set in onDestroyView. While it is true, mergeScanResults does not cache the results, and the
     * empty-cache timer in startScanAnimations does not open the result view.
     */
    private boolean paused;
    /**
     * Set when the view is destroyed mid-clean. While it is true, message 11 records
     * cleanDonePending instead of advancing the queue; message 15 clears it and replays message 11
     * if one was deferred.
     */
    private boolean pendingCleanUpdate;
    /**
     * Remembers a message 11 that arrived while pendingCleanUpdate was set, so message 15 can
     * resend it.
     */
    private boolean cleanDonePending;
    private boolean apkScanned;
    private boolean residualScanned;
    private boolean otherScanned;
    private boolean retainState;
    boolean needsRefresh;
    boolean scanFlag;
    /**
     * Storage figures; mergeScanResults and showScanResult call refresh before reading usedSize.
     */
    StorageStats sizeEstimator;
    ApplicationEx appInstance;
    JunkProgressBar progressBar;
    TextView scanHintView;
    TextView headerHintView;
    /**
     * Scan-phase view with four spinning icons and running sizes. It is hidden once the results
     * are shown.
     */
    JunkScanGroupList groupListView;
    /**
     * Result list of the four groups, with a header that repeats the size text and a footer.
     */
    SubPinnedHeaderListView listView;
    Button cleanButton;
    /**
     * Shows the queue being cleaned. The entry at position 0 is the one being processed, and it is
     * removed when its delete finishes.
     */
    ListView cleanAnimListView;
    View headerView;
    OnGroupItemClickListener groupCheckListener;
    HeaderClickListener itemClickListener;
    JunkCheckListener checkChangeListener;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Copied into appInstance.adsEnabled when a fresh scan starts; the clean button sets
     * adsEnabled to true directly during a scan.
     */
    boolean flagPending = false;
    JunkListAdapter junkListAdapter;
    /**
     * Queue of nodes being cleaned, built from the selected items when the clean button is
     * pressed. It is null until the first clean.
     */
    AppListAdapter cleanListAdapter;
    /**
     * Set when the clean button is pressed during the scan. mergeScanResults then clears the
     * cached task list instead of storing it, and onEventAsync(StringHolder) stops posting clean
     * hints.
     */
    boolean hasPendingClean;
    /**
     * Running byte total shown in the size text. Scan messages add to it, and removals subtract
     * the removed node's size.
     */
    long totalJunkSize;
    /**
     * Every view update from background events goes through this handler. It is created with the
     * fragment, so it runs on the looper of the thread that constructed the fragment.
     */
    JunkClearFragment.FragmentHandler handler = new JunkClearFragment.FragmentHandler(this);
    /**
     * Path whose direct delete failed. onActivityResult retries it through the document tree URI
     * once the user picks a tree.
     */
    private String pendingPath = "";
    /**
     * Result of the latest delete attempt. The ItemRef and GuardedItemRange handlers read it after
     * the wait on syncObject to decide whether to drop the node from the list.
     */
    private boolean deleteSucceeded = false;
    /**
     * Posts the SD card dialog's auto-dismiss runnable; the dialog's dismiss listener removes that
     * runnable again.
     */
    private Handler mainHandler = new Handler();
    /**
     * True from the moment the clean button starts a clean until finishCleanAnimation runs. It
     * makes the result view open only once, and it lets the delayed step in cleanNextItem tell
     * whether the clean is still running.
     */
    boolean cleanInProgress;
    private boolean cacheScanned;
    /**
     * True while an animateProgress chain is playing; message 1 starts a new chain only when this
     * is false.
     */
    private boolean animRunning;
    /**
     * Check listeners call this after every selection change so the button label shows the new
     * selected size.
     */
    ActionListener updateListener = new ActionListener() {

        @Override
        public final void onAction() {

            JunkClearFragment.this.updateCleanButton();
        }
    };
    DialogMarker dialogMarker = new DialogMarker() {
    };
    /**
     * Used by BrowserDialog for category 9 entries. It does not post a deletion event; it advances
     * the clean queue, removes the node, and adjusts the totals by an estimate.
     */
    ItemIndexListener browserDialogListener = new ItemIndexListener() {


        @Override
        public final void onIndexAction(int index, TreeNode data) {

            // Calls cleanNextItem. When no clean is queued, that ends in finishCleanAnimation,
            // which acts only while cleanInProgress is true.
            JunkClearFragment.refreshAfterClean(JunkClearFragment.this);
            JunkClearFragment.this.junkGroups.get(index).removeItem(data);
            JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
            JunkClearFragment.this.updateCleanButton();
            // The size credited is the total character count of the item's keywords divided by
            // 1000 with integer division. For example, lengths adding up to 2500 credit 2, and
            // anything under 1000 credits 0.
            long len = 0L;
            for (String k : ((AppScanItem) data.data).keywords) {
                if (k != null) {
                    len += k.length();
                }
            }
            len /= 1000;
            long thisSize = 0L;
            if (len >= 1) {
                thisSize = len;
            }
            JunkClearFragment.this.totalJunkSize -= thisSize;
            JunkClearFragment.this.cleanedSize += thisSize;
            JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
        }
    };
    /**
     * Shared by the category 4 and 41 OtherCacheDialogs. The SelectionState is posted before the
     * node is removed, and onEventAsync(SelectionState) then deletes the node's files on a
     * background thread. Its position field is left as constructed, because postCleanEvents is the
     * caller that sets it to 1.
     */
    JunkDeleteListener otherCacheDialogListener = new JunkDeleteListener() {

        @Override
        public final void onJunkDelete(TreeNode data, int index) {

            ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).dontAskSdCardForJunk = false;
            SelectionState event = new SelectionState();
            event.node = data;
            EventBus.getDefault().post(event);
            // Removes the node from its group, redraws the list, and updates the button label
            // before the totals move by the item's size.
            JunkClearFragment.this.junkGroups.get(index).removeItem(data);
            JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
            JunkClearFragment.this.updateCleanButton();
            JunkClearFragment.this.totalJunkSize -= ((AppScanItem) data.data).size;
            JunkClearFragment.this.cleanedSize += ((AppScanItem) data.data).size;
            JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
        }
    };
    /**
     * EmptyFolderDialog path for category 2: it posts the same SelectionState delete and applies
     * the same removal and totals as the other dialog listeners.
     */
    JunkConfirmListener emptyFolderDialogListener = new JunkConfirmListener() {

        @Override
        public final void onJunkConfirm(TreeNode data, int index) {

            ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).dontAskSdCardForJunk = false;
            SelectionState event = new SelectionState();
            event.node = data;
            EventBus.getDefault().post(event);
            JunkClearFragment.this.junkGroups.get(index).removeItem(data);
            JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
            JunkClearFragment.this.updateCleanButton();
            JunkClearFragment.this.totalJunkSize -= ((AppScanItem) data.data).size;
            JunkClearFragment.this.cleanedSize += ((AppScanItem) data.data).size;
            JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
        }
    };
    /**
     * Used by JunkApkDialog for type 1 entries. onClean removes every entry in the group that
     * shares the clicked entry's sizeText, and onCleanRange hands one entry to the synchronized
     * delete path.
     */
    CacheCleanListener apkDialogListener = new CacheCleanListener() {
        @Override
        public final void onClean(TreeNode node, int index) {
            try {
                String sizeText = ((AppScanItem) node.data).sizeText;
                // An empty sizeText has nothing to match, so nothing is removed and nothing is
                // posted.
                if (!TextUtils.isEmpty(sizeText)) {
                    List<TreeNode> children = JunkClearFragment.this.junkGroups.get(index).items;
                    // Walks backwards so that removing an entry does not shift the indexes still
                    // to be visited. Each match also moves its size from totalJunkSize to
                    // cleanedSize.
                    for (int i = children.size() - 1; i >= 0; i--) {
                        TreeNode child = children.get(i);
                        if (((AppScanItem) child.data).sizeText.equals(sizeText)) {
                            JunkClearFragment.this.totalJunkSize -= ((AppScanItem) child.data).size;
                            JunkClearFragment.this.cleanedSize += ((AppScanItem) child.data).size;
                            JunkClearFragment.this.junkGroups.get(index).removeItem(child);
                        }
                    }
                    JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
                    JunkClearFragment.this.updateCleanButton();
                    JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
                    // The PathLocation goes to onEventAsync(PathLocation), which writes to a
                    // whitelist according to the event's level.
                    EventBus.getDefault().post(new PathLocation(sizeText));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onCleanRange(TreeNode node, int index, int count) {
            ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).dontAskSdCardForJunk = false;
            // onEventAsync(ItemRange) waits on syncObject for the delete started by the
            // SelectionState below, then posts GuardedItemRange. The group index travels as its
            // start field and decides where the node is removed, and only if deleteSucceeded is
            // true.
            EventBus.getDefault().post(new ItemRange(node, index, count));
            SelectionState event = new SelectionState();
            event.node = node;
            EventBus.getDefault().post(event);
        }
    };
    /**
     * ThumbnailsDialog path for category 3: it posts the SelectionState delete, then removes the
     * node and moves its size into cleanedSize.
     */
    FileCleanListener thumbnailsDialogListener = new FileCleanListener() {

        @Override
        public final void onFileClean(TreeNode node, int index) {
            ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).dontAskSdCardForJunk = false;
            SelectionState event = new SelectionState();
            event.node = node;
            EventBus.getDefault().post(event);
            JunkClearFragment.this.junkGroups.get(index).removeItem(node);
            JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
            JunkClearFragment.this.updateCleanButton();
            JunkClearFragment.this.totalJunkSize -= ((AppScanItem) node.data).size;
            JunkClearFragment.this.cleanedSize += ((AppScanItem) node.data).size;
            JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
        }
    };
    /**
     * Category 7 OtherCacheDialog path: it posts the same SelectionState delete and applies the
     * same removal and totals as the other dialog listeners.
     */
    JunkDeleteListener apkFilesDialogListener = new JunkDeleteListener() {

        @Override
        public final void onJunkDelete(TreeNode data, int index) {

            ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).dontAskSdCardForJunk = false;
            SelectionState event = new SelectionState();
            event.node = data;
            EventBus.getDefault().post(event);
            JunkClearFragment.this.junkGroups.get(index).removeItem(data);
            JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
            JunkClearFragment.this.updateCleanButton();
            JunkClearFragment.this.totalJunkSize -= ((AppScanItem) data.data).size;
            JunkClearFragment.this.cleanedSize += ((AppScanItem) data.data).size;
            JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
        }
    };
    /**
     * LogFilesDialog path for category 5, with the same delete-then-remove sequence.
     */
    JunkOperationListener logFilesDialogListener = new JunkOperationListener() {

        @Override
        public final void onJunkOperation(TreeNode data, int index) {

            ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).dontAskSdCardForJunk = false;
            SelectionState event = new SelectionState();
            event.node = data;
            EventBus.getDefault().post(event);
            JunkClearFragment.this.junkGroups.get(index).removeItem(data);
            JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
            JunkClearFragment.this.updateCleanButton();
            JunkClearFragment.this.totalJunkSize -= ((AppScanItem) data.data).size;
            JunkClearFragment.this.cleanedSize += ((AppScanItem) data.data).size;
            JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
        }
    };
    /**
     * TempFileDialog path for category 6, with the same delete-then-remove sequence.
     */
    FolderCleanListener tempFileDialogListener = new FolderCleanListener() {

        @Override
        public final void onFolderClean(TreeNode data, int index) {

            ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).dontAskSdCardForJunk = false;
            SelectionState event = new SelectionState();
            event.node = data;
            EventBus.getDefault().post(event);
            JunkClearFragment.this.junkGroups.get(index).removeItem(data);
            JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
            JunkClearFragment.this.updateCleanButton();
            JunkClearFragment.this.totalJunkSize -= ((AppScanItem) data.data).size;
            JunkClearFragment.this.cleanedSize += ((AppScanItem) data.data).size;
            JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
        }
    };
    /**
     * ClipboardDialog path for type 4 entries. It clears the clipboard directly instead of posting
     * a delete event, then removes the node and moves its size into cleanedSize.
     */
    ItemConfirmListener clipboardDialogListener = new ItemConfirmListener() {

        @Override
        public final void onItemConfirm(int groupIndex, TreeNode data) {
            JunkClearFragment.this.clearClipboard();
            JunkClearFragment.this.junkGroups.get(groupIndex).removeItem(data);
            JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
            JunkClearFragment.this.updateCleanButton();
            long clipMemorySize = ((AppScanItem) data.data).size;
            JunkClearFragment.this.totalJunkSize -= clipMemorySize;
            JunkClearFragment.this.cleanedSize = clipMemorySize + JunkClearFragment.this.cleanedSize;
            JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
        }
    };
    /**
     * ResidualDialog path for type 5 nodes. onJunkClean deletes through SelectionState;
     * onJunkIgnore writes the node's paths to a whitelist and removes the node without deleting
     * anything.
     */
    JunkIgnoreListener residualDialogListener = new JunkIgnoreListener() {

        @Override
        public final void onJunkClean(TreeNode data, int index) {

            ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).dontAskSdCardForJunk = false;
            SelectionState event = new SelectionState();
            event.node = data;
            EventBus.getDefault().post(event);
            JunkClearFragment.this.junkGroups.get(index).removeItem(data);
            JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
            JunkClearFragment.this.updateCleanButton();
            JunkClearFragment.this.totalJunkSize -= ((AppScanItem) data.data).size;
            JunkClearFragment.this.cleanedSize += ((AppScanItem) data.data).size;
            JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
        }

        @Override
        public final void onJunkIgnore(TreeNode data, int groupPosition) {
            // The children of a residual ContainerNode are path strings; message 8 adds the item's
            // sizeText as the first one.
            List paths = ((ContainerNode) data).children;
            if (paths.size() > 0) {
                for (int i = 0; i < paths.size(); i++) {
                    // Posts one PathLocation per child path, all at level 3, which
                    // onEventAsync(PathLocation) records through insertPkgWhitelist. With no
                    // children, the item's sizeText is posted once instead.
                    EventBus.getDefault().post(new PathLocation((String) paths.get(i), ((AppScanItem) data.data).packageName, ((AppScanItem) data.data).path, 3));
                }
            } else {
                EventBus.getDefault().post(new PathLocation(((AppScanItem) data.data).sizeText, ((AppScanItem) data.data).packageName, ((AppScanItem) data.data).path, 3));
            }
            JunkClearFragment.this.junkGroups.get(groupPosition).removeItem(data);
            JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
            JunkClearFragment.this.updateCleanButton();
            // An ignored node still moves its size from totalJunkSize to cleanedSize, so it counts
            // toward the cleaned figure.
            JunkClearFragment.this.totalJunkSize -= ((AppScanItem) data.data).size;
            JunkClearFragment.this.cleanedSize += ((AppScanItem) data.data).size;
            JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
        }
    };
    /**
     * JunkCacheDetailDialog path for one unchecked child of an app group. Ignore whitelists the
     * child at level 2; delete clears its cache through NodeHolder. Both remove the child and keep
     * the group's size in step.
     */
    ResidualItemListener cacheDetailDialogListener = new ResidualItemListener() {

        @Override
        public final void onResidualIgnore(AppGroupNode data, ItemInfo node, int index) {

            // Level 2 makes onEventAsync(PathLocation) call insertJunkWhitelist with the event's
            // path.
            EventBus.getDefault().post(new PathLocation(node.packageName, ((AppScanItem) data.data).packageName, node.name, 2));
            data.removeChild(node);
            SizeAwareGroup parent = (SizeAwareGroup) JunkClearFragment.this.junkGroups.get(index);
            // An app group left with no children is dropped from its parent group, so no empty
            // header row stays in the list.
            if (data.children.isEmpty()) {
                parent.removeItem(data);
            }
            ((SizeStats) parent.data).size -= node.size;
            JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
            JunkClearFragment.this.updateCleanButton();
            JunkClearFragment.this.totalJunkSize -= node.size;
            JunkClearFragment.this.cleanedSize += node.size;
            JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
        }

        @Override
        public final void onResidualDelete(AppGroupNode data, ItemInfo node, int index) {
            // Category 1 entries are not deleted here, and onDetailClick never opens this dialog for
            // them either.
            if (((AppScanItem) data.data).category != 1) {
                // onEventAsync(NodeHolder) reads only root.data, so the wrapper only needs the
                // parent's data and this one child.
                NodeHolder event = new NodeHolder();
                AppGroupNode root = new AppGroupNode();
                root.data = data.data;
                root.addChild(node);
                event.root = root;
                EventBus.getDefault().post(event);
                data.removeChild(node);
                SizeAwareGroup parent = (SizeAwareGroup) JunkClearFragment.this.junkGroups.get(index);
                if (data.children.isEmpty()) {
                    parent.removeItem(data);
                }
                ((SizeStats) parent.data).size -= node.size;
                JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
                JunkClearFragment.this.updateCleanButton();
                JunkClearFragment.this.totalJunkSize -= node.size;
                JunkClearFragment.this.cleanedSize += node.size;
                JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
            }
        }
    };
    /**
     * JunkRegexDetailDialog path for checked children of an app group. It mirrors
     * cacheDetailDialogListener, except that ignore uses level 3 and delete has no category check.
     */
    ResidualItemListener regexDetailDialogListener = new ResidualItemListener() {

        @Override
        public final void onResidualIgnore(AppGroupNode data, ItemInfo node, int index) {
            // Level 3 sends this entry to insertPkgWhitelist, which records the event's name
            // rather than its path.
            EventBus.getDefault().post(new PathLocation(node.packageName, ((AppScanItem) data.data).packageName, node.name, 3));
            data.removeChild(node);
            SizeAwareGroup parent = (SizeAwareGroup) JunkClearFragment.this.junkGroups.get(index);
            if (data.children.isEmpty()) {
                parent.removeItem(data);
            }
            ((SizeStats) parent.data).size -= node.size;
            JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
            JunkClearFragment.this.updateCleanButton();
            JunkClearFragment.this.totalJunkSize -= node.size;
            JunkClearFragment.this.cleanedSize += node.size;
            JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
        }

        @Override
        public final void onResidualDelete(AppGroupNode data, ItemInfo node, int index) {

            // The deleted entry is wrapped in a one-child AppGroupNode that shares the parent's
            // data. onEventAsync(NodeHolder) reads only root.data.
            NodeHolder event = new NodeHolder();
            AppGroupNode root = new AppGroupNode();
            root.data = data.data;
            root.addChild(node);
            event.root = root;
            EventBus.getDefault().post(event);
            data.removeChild(node);
            SizeAwareGroup parent = (SizeAwareGroup) JunkClearFragment.this.junkGroups.get(index);
            if (data.children.isEmpty()) {
                parent.removeItem(data);
            }
            ((SizeStats) parent.data).size -= node.size;
            JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
            JunkClearFragment.this.updateCleanButton();
            JunkClearFragment.this.totalJunkSize -= node.size;
            JunkClearFragment.this.cleanedSize += node.size;
            JunkClearFragment.this.updateTotalText(JunkClearFragment.this.totalJunkSize);
        }
    };

    public static JunkClearFragment newInstance() {

        JunkClearFragment fragment = new JunkClearFragment();
        return fragment;
    }

    /**
     * Advances the clean queue: it drops the finished entry at position 0 and, after 100 ms,
     * starts the next one. It is reached from message 11, which follows each EmptyHolder, and from
     * refreshAfterClean.
     */
    private int cleanNextItem() {
        // A null or empty queue means nothing is left, so the result view opens with the cleaned
        // total.
        if (this.cleanListAdapter == null || this.cleanListAdapter.getCount() <= 0) {
            this.finishCleanAnimation(this.cleanedSize);
            return 0;
        }
        // Entry 0 is the one whose delete just finished; removing it makes the next entry position
        // 0.
        this.cleanListAdapter.items.remove(0);
        this.cleanListAdapter.notifyDataSetChanged();
        // When that was the last entry, the clean ends here and no delayed step is scheduled.
        if (this.cleanListAdapter.getCount() <= 0) {
            this.finishCleanAnimation(this.cleanedSize);
            return 0;
        }
        // The Handler binds to the calling thread's looper. The Runnable checks cleanInProgress
        // again, because the clean may have finished during the 100 ms delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public final void run() {
                if (JunkClearFragment.this.cleanInProgress) {
                    TreeNode node = JunkClearFragment.this.cleanListAdapter.getEntry(0);
                    if (node == null) {
                        Logger.debug("xxxxxx", "if(item == null)");
                        JunkClearFragment.this.finishCleanAnimation(JunkClearFragment.this.cleanedSize);
                        return;
                    }
                    // A type 4 entry finishes the remaining queue at once through
                    // cleanSelectedItems, which also ends the clean.
                    if (((AppScanItem) node.data).type == 4) {
                        JunkClearFragment.cleanSelectedItems(JunkClearFragment.this);
                        return;
                    }
                    // Category 9 entries are not deleted through events. The path is shown as a
                    // clean hint, and refreshAfterClean moves straight on to the next entry.
                    if (((AppScanItem) node.data).category == 9) {
                        String path = ((AppScanItem) node.data).path;
                        Message msg = Message.obtain(null, 13);
                        msg.obj = path;
                        JunkClearFragment.this.handler.sendMessage(msg);
                        JunkClearFragment.refreshAfterClean(JunkClearFragment.this);
                        JunkClearFragment.this.junkListAdapter.applyToGroups(node);
                        return;
                    }
                    // Any other entry takes the event path, which later posts EmptyHolder and
                    // brings control back here through message 11.
                    JunkClearFragment.postCleanEvents(node);
                }
            }
        }, 100);

        return 0;
    }

    /**
     * The label is shown only after the scan (stage 2). It is the clear-junk string followed by
     * the adapter's selected size, for example the string then a formatted size such as 12 MB.
     */
    private void updateCleanButton() {
        if (this.uiStage != 1) {
            long selectedSize = this.junkListAdapter.getTotalSize();
            String label = this.getResources().getString(R.string.clear_junk);
            this.cleanButton.setText(label + " " + FileSizeFormatter.formatSizeWithUnit(selectedSize));
            this.cleanButton.setTextColor(this.getResources().getColor(R.color.whitesmoke));
        }
    }

    /**
     * Empties both scan hint lines, the main one and the copy in the list header. An error from a
     * view that is not yet set is printed and ignored.
     */
    private void clearHints() {
        try {
            this.scanHintView.setText("");
            this.headerHintView.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 6 runs mergeScanResults on the handler's thread.
     */
    private void sendAllScanFinished() {
        this.handler.sendMessage(Message.obtain(null, 6));
    }

    /**
     * Starts the scan phase. It spins the four group icons and then either replays cached results
     * or resets the state and starts CleanService for a fresh scan.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int startScanAnimations() {
        ((ApplicationEx) this.getActivity().getApplication()).dontAskSdCardForJunk = false;
        final JunkScanGroupList groupList = this.groupListView;
        groupList.appCacheDone = false;
        // Full turn around the view's centre.
        groupList.appCacheAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        groupList.appCacheAnimation.setRepeatMode(-1);
        groupList.appCacheAnimation.setDuration(800L);
        groupList.appCacheAnimation.setInterpolator(new LinearInterpolator());
        // The spin continues by restarting the animation from onAnimationEnd until the matching
        // done flag is set, and groupListView's on...Done calls also set that flag.
        groupList.appCacheAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!groupList.appCacheDone) {
                    groupList.appCacheIcon.startAnimation(groupList.appCacheAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        groupList.appCacheIcon.startAnimation(groupList.appCacheAnimation);
        groupList.apkDone = false;
        groupList.apkAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        groupList.apkAnimation.setRepeatMode(-1);
        groupList.apkAnimation.setDuration(800L);
        groupList.apkAnimation.setInterpolator(new LinearInterpolator());
        groupList.apkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!groupList.apkDone) {
                    groupList.apkIcon.startAnimation(groupList.apkAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        groupList.apkIcon.startAnimation(groupList.apkAnimation);
        groupList.residualDone = false;
        groupList.residualAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        groupList.residualAnimation.setRepeatMode(-1);
        groupList.residualAnimation.setDuration(800L);
        groupList.residualAnimation.setInterpolator(new LinearInterpolator());
        groupList.residualAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!groupList.residualDone) {
                    groupList.residualIcon.startAnimation(groupList.residualAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        groupList.residualIcon.startAnimation(groupList.residualAnimation);
        groupList.otherCacheDone = false;
        groupList.otherCacheAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        groupList.otherCacheAnimation.setRepeatMode(-1);
        groupList.otherCacheAnimation.setDuration(800L);
        groupList.otherCacheAnimation.setInterpolator(new LinearInterpolator());
        groupList.otherCacheAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!groupList.otherCacheDone) {
                    groupList.otherCacheIcon.startAnimation(groupList.otherCacheAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        groupList.otherCacheIcon.startAnimation(groupList.otherCacheAnimation);
        // CleanerConstants.enabled is set by onViewCreated when cached results are still fresh,
        // and by mergeScanResults after a completed scan.
        this.needsRefresh = true;
        if (CleanerConstants.enabled) {
            try {
                this.junkGroups = this.appInstance.taskList;
                // The cached path runs when any of the four groups has an entry. All four empty
                // means there is nothing to clean.
                if (this.junkGroups.get(3).items.size() > 0 || this.junkGroups.get(0).items.size() > 0 || this.junkGroups.get(1).items.size() > 0 || this.junkGroups.get(2).items.size() > 0) {
                    this.totalJunkSize = this.junkListAdapter.getCleanableSize();
                    // Counts the size text up from 0 to the cached total over 1200 ms; its end
                    // sends message 9, which shows the result list.
                    ValueAnimator sizeAnim = ValueAnimator.ofFloat((float) 0, this.totalJunkSize);
                    sizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator animation) {

                            Long val = Float.valueOf((Float) animation.getAnimatedValue()).longValue();
                            if (JunkClearFragment.this.isAdded()) {
                                JunkClearFragment.this.updateSizeText(val);
                            }
                        }
                    });
                    sizeAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public final void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public final void onAnimationEnd(Animator animator) {
                            new Handler().post(new Runnable() {

                                @Override
                                public final void run() {

                                    JunkClearFragment.this.handler.sendMessage(Message.obtain(null, 9));
                                }
                            });
                        }

                        @Override
                        public final void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public final void onAnimationStart(Animator animator) {
                        }
                    });
                    // The animator's end value also serves as the divisor that maps it to the
                    // progress bar. For example, a total of 80,000,000 bytes falls in the middle
                    // band and gets 90.
                    int percentage;
                    if (this.totalJunkSize < 52428800L) {
                        percentage = 60;
                    } else if (this.totalJunkSize < 104857600L && this.totalJunkSize >= 52428800L) {
                        percentage = 90;
                    } else {
                        percentage = 120;
                    }
                    ValueAnimator progressAnim = ValueAnimator.ofInt(0, percentage);
                    // With ProgressAnimListener using the same number as the divisor, the final
                    // frame sets the progress bar to its maximum whichever band was chosen.
                    progressAnim.addUpdateListener(new JunkClearFragment.ProgressAnimListener(this, percentage));
                    progressAnim.setDuration(1200);
                    progressAnim.setInterpolator(new LinearInterpolator());
                    sizeAnim.setDuration(1200);
                    sizeAnim.setInterpolator(new LinearInterpolator());
                    progressAnim.start();
                    sizeAnim.start();
                    // Recomputes each group's depth (none, some or all checked) from the cached
                    // nodes before the list is shown.
                    for (int i = 0; i < this.junkGroups.size(); i++) {
                        this.updateGroupState(i);
                    }
                    ((SizeStats) this.junkGroups.get(0).data).totalSize = this.junkGroups.get(0).getTotalSize();
                } else {
                    // An empty cache opens the result view with 0 after 800 ms, unless the view
                    // was destroyed in the meantime.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public final void run() {

                            if (!JunkClearFragment.this.paused) {
                                Logger.debug("xxxxxx", "CleanResultActivity");
                                JunkClearFragment.this.showCleanedView(0L);
                            }
                        }
                    }, 800);
                    return 0;
                }
                return 0;
            } catch (Exception e) {
            }
        }
        // A fresh scan resets the totals and scan flags and drops the cached task list and
        // timestamp, so a later visit cannot reuse stale results.
        this.uiStage = 1;
        this.totalJunkSize = 0L;
        this.flagPending = false;
        this.appInstance.adsEnabled = this.flagPending;
        this.cacheScanned = false;
        this.apkScanned = false;
        this.residualScanned = false;
        CleanerConstants.enabled = false;
        this.appInstance.setTaskList(null);
        this.appInstance.lastCleanupTime = 0L;
        // Runs off the main thread. Either branch clears the cleanup-paused flag and starts
        // CleanService.
        new Thread(new Runnable() {
            @Override
            public final void run() {

                boolean running = ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).isServiceRunning(CleanService.class);
                long lastRunTime = ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).lastCleanupTime;
                boolean timeout = System.currentTimeMillis() - lastRunTime > ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).cleanupInterval;
                if ((!running && timeout) || ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).cleanupPaused) {
                    ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).setCleanupPaused(false);
                    Intent cleanIntent = new Intent(JunkClearFragment.this.getContext(), CleanService.class);
                    JunkClearFragment.this.getContext().startService(cleanIntent);
                } else {
                    ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).setCleanupPaused(false);
                    JunkClearFragment.this.getContext().startService(new Intent(JunkClearFragment.this.getContext(), CleanService.class));
                }
            }
        }).start();
        return 0;
    }

    /**
     * Shows the dialog that asks the user to grant a document tree for the SD card. Cancel, an
     * error or the 30 second timeout releases the threads waiting on syncObject; OK defers the
     * release until onActivityResult.
     */
    private int showSdcardDialog(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_recycle_tips, null);
        TextView headerText = (TextView) layout.findViewById(R.id.header_text);
        final TextView autoCancelText = (TextView) layout.findViewById(R.id.auto_cancel_text);
        TextView contentText = (TextView) layout.findViewById(R.id.content_text);
        LinearLayout dontAskLayout = (LinearLayout) layout.findViewById(R.id.dont_ask_layout);
        final TextView checkIcon = (TextView) dontAskLayout.findViewById(R.id.dont_ask_check);
        checkIcon.setBackgroundResource(((ApplicationEx) this.getActivity().getApplication()).dontAskSdCardForJunk ? R.drawable.checked : R.drawable.unchecked);
        // Toggles the application-wide "don't ask" flag. When it is set,
        // onEventMainThread(NameHolder) reports a failed delete instead of reopening this dialog.
        dontAskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                ApplicationEx app = (ApplicationEx) JunkClearFragment.this.getActivity().getApplication();
                if (app.dontAskSdCardForJunk) {
                    app.dontAskSdCardForJunk = false;
                    checkIcon.setBackgroundResource(R.drawable.unchecked);
                } else {
                    app.dontAskSdCardForJunk = true;
                    checkIcon.setBackgroundResource(R.drawable.checked);
                }
            }
        });
        headerText.setText(R.string.tit_choose_sdcard);
        String contentTemplate = getString(R.string.con_choose_sdcard);
        contentText.setText(contentTemplate);
        final CustomViewDialog dialog = new CustomViewDialog(context, layout);
        dialog.buttonText = context.getString(R.string.ok);
        // Cancel releases the waiting delete and marks cleanup as paused. onViewCreated will then
        // rescan instead of reusing cached results.
        dialog.cancelListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                dialog.dismiss();
                synchronized (JunkClearFragment.syncObject) {
                    JunkClearFragment.syncObject.notifyAll();
                }
                Logger.debug("xxxxxx", "syncObject.notifyAll()");
                ((ApplicationEx) JunkClearFragment.this.getActivity().getApplication()).setCleanupPaused(true);
            }
        };
        // The picked tree comes back in onActivityResult with request code 44. The waiters are not
        // notified here, so they stay blocked until that result arrives or their 35000 ms wait
        // runs out.
        dialog.okListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                JunkClearFragment.this.startActivityForResult(intent, 44);
                dialog.dismiss();
            }
        };
        // Runs when the timer finishes. It dismisses the dialog and wakes the waiters, but only
        // while the fragment is attached and the dialog is still showing.
        final Runnable dismissDialog = new Runnable() {
            @Override
            public final void run() {

                if (JunkClearFragment.this.isAdded()) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        synchronized (JunkClearFragment.syncObject) {
                            JunkClearFragment.syncObject.notifyAll();
                        }
                    }
                }
            }
        };
        // A dialog that is dismissed any other way cancels the pending auto-dismiss, so the
        // runnable never acts on a closed dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                JunkClearFragment.this.mainHandler.removeCallbacks(dismissDialog);
            }
        });

        dialog.show();
        // Ticks every 1,000 ms for 30,000 ms. remainSecond is in milliseconds, so 29,400 shows as
        // 29. The timer cancels itself once the dialog is gone or the fragment is detached.
        new CountDownTimer(30000L, 1000) {
            @Override
            public final void onTick(long remainSecond) {

                if (JunkClearFragment.this.isAdded() && dialog.isShowing()) {
                    String str = JunkClearFragment.this.getString(R.string.auto_cancel_text, new Object[]{remainSecond / 1000});
                    autoCancelText.setText(Html.fromHtml(str));
                } else {
                    this.cancel();
                }
            }

            // When the 30 seconds run out with the dialog still up, the dismissal is posted to
            // mainHandler.
            @Override
            public final void onFinish() {

                if (JunkClearFragment.this.isAdded() && dialog.isShowing()) {
                    JunkClearFragment.this.mainHandler.post(dismissDialog);
                } else {
                    this.cancel();
                }
            }
        }.start();

        return 0;
    }

    /**
     * Plays the colour gradient in chained 2000 ms steps, each sending message 10 on every frame.
     * The chain stops after step sizeLevel. For example, with sizeLevel 1, step 0 (90 to 60) and
     * step 1 (60 to 90) play; then animStep is 2, which is past the level, so animRunning goes
     * false.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static int animateProgress(final JunkClearFragment fragment) {
        // Step 0 always plays. A later call stops once animStep exceeds sizeLevel, which leaves
        // animRunning false so message 1 can start a new chain.
        if (fragment.animStep != 0 && fragment.animStep > fragment.sizeLevel) {
            fragment.animRunning = false;
            return 0;
        }
        fragment.animRunning = true;
        int fromValue = 90;
        int toValue;
        // Steps: 0 runs 90 to 60, 1 runs 60 to 90, 2 runs 90 to 120, and any later step runs 0 to
        // 0.
        switch (fragment.animStep) {
            case 0:
                toValue = 60;
                break;

            case 1:
                toValue = 90;
                fromValue = 60;
                break;

            case 2:
                toValue = 120;
                break;

            default:
                toValue = 0;
                fromValue = 0;
                break;
        }

        fragment.animStep++;
        ValueAnimator valueAnim = ValueAnimator.ofInt(fromValue, toValue);
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator value) {

                // Each animated value is used as an index into CleanerConstants.gradientColors, so
                // that array needs an entry for every value up to 120.
                int[] gradientColors = CleanerConstants.gradientColors[(Integer) value.getAnimatedValue()];
                Message message = Message.obtain();
                message.obj = gradientColors;
                message.what = 10;
                fragment.handler.sendMessage(message);
            }
        });
        valueAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {

                // Chains the next step from the end of this one. The stop check at the top ends
                // the chain.
                JunkClearFragment.animateProgress(fragment);
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }

            @Override
            public final void onAnimationStart(Animator animation) {
            }
        });
        valueAnim.setDuration(2000);
        valueAnim.setInterpolator(new LinearInterpolator());
        valueAnim.start();
        return 0;
    }

    /**
     * Turns one FileStats into a child row for the category 1 app group built in message 2. The
     * name takes the stats path, the path takes the title, and the icon is looked up by the title.
     */
    static ItemInfo createJunkItem(Context context, FileStats fs) {
        ItemInfo item = new ItemInfo();
        item.isApk = true;
        item.size = fs.junkSize;
        item.name = fs.path;
        item.path = fs.title;
        item.drawable = PackageUtils.getAppIcon(context, fs.title);
        return item;
    }

    /**
     * Sets the group's depth from its children's expanded flags, which this screen uses as the
     * checked state: 0 when none are set, 2 when all are, and 1 otherwise. For example, 2 of 3 set
     * gives 1, and an empty group gives 0.
     */
    private void updateGroupCheckState(int groupPosition, SizeAwareGroup group) {
        List<TreeNode> children = this.junkGroups.get(groupPosition).items;
        int checkedCount = 0;
        for (int i = 0; i < children.size(); ++i) {
            if (children.get(i).expanded) {
                ++checkedCount;
            }
        }
        if (checkedCount == 0) {
            group.depth = 0;
            return;
        }
        group.depth = checkedCount == children.size() ? 2 : 1;
    }

    /**
     * Deletes one path through a document tree URI. When the document does not exist and the path
     * is not under primary external storage, the SD card dialog is shown again, and waiters stay
     * blocked until the dialog resolves.
     */
    private void deleteFileWithUri(Context context, String path, String uri) throws FileNotFoundException {
        File file = new File(path);
        DocumentFile documentFile = StorageUtils.documentFileFor(context, uri, file.getPath());
        // The SD card dialog is shown only when the document is missing and the path lies outside
        // primary external storage; a missing document on primary storage still goes to the delete
        // branch.
        if (!documentFile.exists() && !path.startsWith(Environment.getExternalStorageDirectory().getPath())) {
            this.showSdcardDialog(context);
        } else {
            documentFile.delete();
            FileDatabase.getInstance(context);
            FileDatabase.deleteFile(path);
            this.deleteSucceeded = true;
            // Releases the background handler waiting for this delete, now that deleteSucceeded is
            // true.
            synchronized (JunkClearFragment.syncObject) {
                JunkClearFragment.syncObject.notifyAll();
            }
            Logger.debug("xxxxxx", "deleteFileWithUri syncObject.notifyAll()");
        }
    }

    /**
     * Starts the delete of one queued entry. ItemRefHolder makes a background handler wait on
     * syncObject before posting ItemRef. SelectionState with position 1 performs the delete and
     * afterwards posts EmptyHolder, which advances the queue.
     */
    static void postCleanEvents(TreeNode taskItem) {
        EventBus.getDefault().post(new ItemRefHolder(taskItem));
        SelectionState evt = new SelectionState();
        evt.position = 1;
        evt.node = taskItem;
        EventBus.getDefault().post(evt);
    }

    static void recordGroupSelection(JunkClearFragment fragment, int groupIndex) {
        if (groupIndex == 0) {
            List<TreeNode> children = fragment.junkGroups.get(groupIndex).items;
            for (int i = 0; i < children.size(); i++) {
                NameCount menu = new NameCount();
                menu.name = ((AppScanItem) children.get(i).data).path;
                menu.count = 0;
            }
        } else if (groupIndex == 2) {
            List data = fragment.junkGroups.get(groupIndex).items;
            for (int i = 0; i < data.size(); i++) {
                NameCount menu = new NameCount();
                menu.name = ((AppScanItem) ((TreeNode) data.get(i)).data).path;
                menu.count = 1;
            }
        } else if (groupIndex == 3) {
            List apps = fragment.junkGroups.get(groupIndex).items;
            for (int i = 0; i < apps.size(); i++) {
                NameCount menu = new NameCount();
                menu.name = ((AppScanItem) ((TreeNode) apps.get(i)).data).path;
                menu.count = 2;
            }
        }
    }

    static void recordItemSelection(JunkClearFragment fragment, int groupIndex, int itemIndex) {
        if (groupIndex == 0) {
            NameCount menu = new NameCount();
            menu.name = ((AppScanItem) fragment.junkGroups.get(groupIndex).items.get(itemIndex).data).path;
            menu.count = 0;
        } else if (groupIndex == 2) {
            NameCount menu = new NameCount();
            menu.name = ((AppScanItem) fragment.junkGroups.get(groupIndex).items.get(itemIndex).data).path;
            menu.count = 1;
        } else if (groupIndex == 3) {
            NameCount menu = new NameCount();
            menu.name = ((AppScanItem) fragment.junkGroups.get(groupIndex).items.get(itemIndex).data).path;
            menu.count = 2;
        }
    }

    /**
     * Stores the group's checked choice under a key per group index (0 to 3); any other index
     * writes nothing. commit writes synchronously on the calling thread.
     */
    static void saveCleanSetting(JunkClearFragment fragment, int groupIndex, boolean checked) {
        SharedPreferences clean = fragment.appInstance.getSharedPreferences("com.visc.cleaner_preferences", 0);
        SharedPreferences.Editor editor = clean.edit();
        switch (groupIndex) {
            case 0:
                editor.putBoolean("cache_index", checked);
                editor.commit();
                break;

            case 1:
                editor.putBoolean("apk_index", checked);
                editor.commit();
                break;

            case 2:
                editor.putBoolean("residual_index", checked);
                editor.commit();
                break;

            case 3:
                editor.putBoolean("log_index", checked);
                editor.commit();
                break;

            default:
                return;
        }
    }

    /**
     * Posts the path as a StringHolder; onEventAsync(StringHolder) turns it into message 13, which
     * shows the path as the current clean hint.
     */
    private synchronized void cleanPath(String path) {
        StringHolder event = new StringHolder(path);
        EventBus.getDefault().post(event);
    }

    /**
     * Finishes the whole queue at once. Every remaining entry is passed to applyToGroups, selected
     * ones also clear the clipboard, and the queue is emptied. The clean then ends with 0, so the
     * result view shows the plain cleaned text.
     */
    static void cleanSelectedItems(JunkClearFragment fragment) {
        List<String> selectedItems = new ArrayList<>();
        for (int i = 0; i < fragment.cleanListAdapter.getCount(); i++) {
            TreeNode c = fragment.cleanListAdapter.getEntry(i);
            if (((AppScanItem) c.data).isSelected) {
                fragment.clearClipboard();
                fragment.junkListAdapter.applyToGroups(c);
            } else {
                fragment.junkListAdapter.applyToGroups(c);
                selectedItems.add(((AppScanItem) fragment.cleanListAdapter.getEntry(i).data).packageName);
            }
        }
        fragment.cleanListAdapter.items.clear();
        fragment.cleanListAdapter.notifyDataSetChanged();
        fragment.finishCleanAnimation(0L);
    }

    static void recordUncheckedItem(JunkClearFragment fragment, int groupIndex, int itemIndex) {
        if (groupIndex == 0) {
            NameCount menu = new NameCount();
            menu.name = ((AppScanItem) fragment.junkGroups.get(groupIndex).items.get(itemIndex).data).path;
            menu.count = 0;
        } else if (groupIndex == 2) {
            NameCount menu = new NameCount();
            menu.name = ((AppScanItem) ((TreeNode) fragment.junkGroups.get(groupIndex).items.get(itemIndex)).data).path;
            menu.count = 1;
        } else if (groupIndex == 3) {
            NameCount menu = new NameCount();
            menu.name = ((AppScanItem) ((TreeNode) fragment.junkGroups.get(groupIndex).items.get(itemIndex)).data).path;
            menu.count = 2;
        }
    }

    /**
     * Opens the result view only on the first call of a clean; the flag is cleared first, so later
     * calls do nothing.
     */
    private void finishCleanAnimation(long cleanedSize) {

        if (this.cleanInProgress) {
            this.cleanInProgress = false;
            this.showCleanedResult(cleanedSize);
        }
    }

    /**
     * Advances the clean queue through cleanNextItem; an error while building the provider is
     * printed and does not stop the advance.
     */
    static void refreshAfterClean(JunkClearFragment fragment) {
        try {
            BrowserDataProvider prov = new BrowserDataProvider(fragment.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.cleanNextItem();
    }

    static void logDeleteAll(int groupIndex) {
        if (groupIndex == 0) {
            Logger.debug("xxxxxx", "Delete All");
        } else if (groupIndex == 1) {
            Logger.debug("xxxxxx", "Delete All");
        } else if (groupIndex == 3) {
            Logger.debug("xxxxxx", "Delete All");
        }
    }

    /**
     * Clears the scan hints and shows the new total in both size views and on the button.
     */
    private void updateTotalText(long size) {
        this.clearHints();
        updateSizeText(size);
    }

    /**
     * Clears the cache, apk and residual scan flags, so any later scan must report those
     * completions again before merging.
     */
    private void showCleanedResult(long totalCleaned) {
        this.cleanInProgress = false;
        this.cacheScanned = false;
        this.apkScanned = false;
        this.residualScanned = false;
        showCleanedView(totalCleaned);
    }

    /**
     * Switches to the cleaned view and plays its animations. Unregistering first means no more
     * scan or delete events reach this fragment.
     */
    private int showCleanedView(final long totalCleaned) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            View layout = this.getView();
            layout.findViewById(R.id.junk_clear_layout).setVisibility(View.GONE);
            layout.findViewById(R.id.junk_clear_cleanned).setVisibility(View.VISIBLE);
            final PlayGifView tickView = (PlayGifView) layout.findViewById(R.id.iv_cleaned);
            tickView.setImageResource(R.drawable.icon_cleaner);
            final TextView cleanedText = (TextView) layout.findViewById(R.id.tv_cleaned);
            // A zero total shows the plain cleaned string; otherwise the formatted size is
            // inserted into the text_size_cleaned template.
            if (totalCleaned == 0) {
                cleanedText.setText(R.string.text_cleaned);
            } else {
                String text = getString(R.string.text_size_cleaned, new Object[]{FileSizeFormatter.formatSize(totalCleaned)});
                cleanedText.setText(Html.fromHtml(text));
            }
            tickView.movie.duration();
            // Both steps are timed from the end of the tick animation. For example, a 6000 ms
            // animation shrinks and lifts the icon at 1000 ms and fades the text in at 2500 ms.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public final void run() {
                    // Lifts the icon and text by three eighths of the icon height, matching the
                    // 0.75 scale below. For example, a 400 px icon moves up 150 px.
                    ObjectAnimator p_translateY = ObjectAnimator.ofFloat(tickView, "translationY", 0f, -tickView.getViewHeight() * 0.75f / 2);
                    ObjectAnimator n_translateY = ObjectAnimator.ofFloat(cleanedText, "translationY", 0f, -tickView.getViewHeight() * 0.75f / 2);
                    ObjectAnimator p_scaleX = ObjectAnimator.ofFloat(tickView, "scaleX", 0.75f);
                    ObjectAnimator p_scaleY = ObjectAnimator.ofFloat(tickView, "scaleY", 0.75f);
                    p_translateY.setDuration(1100);
                    n_translateY.setDuration(1100);
                    p_scaleX.setDuration(1100);
                    p_scaleY.setDuration(1100);
                    AnimatorSet set = new AnimatorSet();
                    set.play(p_scaleX).with(p_scaleY).with(p_translateY).with(n_translateY);
                    set.start();
                }
            }, tickView.movie.duration() - 5000);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public final void run() {
                    Animation fadeIn = AnimationUtils.loadAnimation(JunkClearFragment.this.getActivity(), R.anim.fade_in);
                    fadeIn.setFillAfter(true);
                    cleanedText.startAnimation(fadeIn);
                }
            }, tickView.movie.duration() - 5000 + 1500);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Recomputes the depth of the group at this index; indexes 0 to 4 recompute and any other
     * index leaves all groups unchanged.
     */
    private void updateGroupState(int groupIndex) {
        SizeAwareGroup group = (SizeAwareGroup) this.junkListAdapter.getItemData(groupIndex, -1, -1);
        if (groupIndex == 0) {
            this.updateGroupCheckState(groupIndex, group);
        } else if (groupIndex == 1) {
            this.updateGroupCheckState(groupIndex, group);
        } else if (groupIndex == 2) {
            this.updateGroupCheckState(groupIndex, group);
        } else if (groupIndex == 3) {
            this.updateGroupCheckState(groupIndex, group);
        } else if (groupIndex == 4) {
            this.updateGroupCheckState(groupIndex, group);
        }
    }

    /**
     * Shows the results after message 9 (the end of the cached size animation, or case 8 falling
     * through). It fills the progress bar, stops all four spinners, and swaps the scan view for
     * the result list.
     */
    public final void showScanResult() {
        // The maximum is the sum of two stored counts, each defaulting to 100, so the bar reads
        // 200 when neither is stored.
        this.setProgress((Integer) PreferenceHelper.getValue("count_app_cache", 100, this.getActivity()) + (Integer) PreferenceHelper.getValue("count_junk_file", 100, this.getActivity()));
        this.groupListView.onAppCacheDone();
        this.groupListView.onApkDone();
        this.groupListView.onResidualDone();
        this.groupListView.onOtherCacheDone();
        // Without a size estimator, nothing after the progress and spinner updates runs, and the
        // scan view stays visible.
        if (this.sizeEstimator != null) {
            this.sizeEstimator.refresh();
            long size = this.sizeEstimator.usedSize;
            if (this.junkListAdapter != null) {
                this.totalJunkSize = this.junkListAdapter.getCleanableSize();
                if (this.totalJunkSize < size) {
                    this.clearHints();
                    this.updateSizeText(this.totalJunkSize);
                } else {
                    this.clearHints();
                    this.updateSizeText(
                            this.totalJunkSize);
                }
                // Stage 2 makes the clean button start a clean and lets updateCleanButton show the
                // selected size.
                this.uiStage = 2;
                this.updateCleanButton();
                this.junkListAdapter.notifyDataSetChanged();
            }
            if (this.groupListView != null) {
                this.groupListView.setVisibility(View.GONE);
                this.getView().findViewById(R.id.view_size).setVisibility(View.GONE);
            }
            if (this.listView != null) {
                this.listView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Returns true once the clipboard has been set to an empty clip. Any failure is swallowed and
     * reported as false.
     */
    public final boolean clearClipboard() {
        boolean status = false;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ((ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
            } else {
                // From Honeycomb on, an empty plain-text ClipData replaces the primary clip; older
                // releases set empty text on the old ClipboardManager.
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", "");
                clipboard.setPrimaryClip(clip);
            }
            status = true;
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Runs once all four scans report (message 6). It reorders the cache group by category,
     * recomputes depths and totals, and switches to the result list. Unless the view is gone or
     * the user pressed clean early, it also caches the results for later visits.
     */
    public final int mergeScanResults() {
        Logger.debug("xxxxxx", "onAllScanFinished");
        try {
            int cnt = (Integer) PreferenceHelper.getValue("count_app_cache", 100, this.getActivity()) + (Integer) PreferenceHelper.getValue("count_junk_file", 100, this.getActivity());
            // The progress only moves up to at least the bar's maximum, so a finished scan always
            // shows a full bar.
            if (cnt < this.progressBar.getMaxProgress()) {
                cnt = this.progressBar.getMaxProgress();
            }
            this.setProgress(cnt);
            try {
                // Buckets cache entries by category. The first node of a category creates its
                // ItemGroupList, and later nodes of that category are appended to it.
                Map<Integer, JunkClearFragment.ItemGroupList> grouped = new HashMap();
                if (this.junkGroups != null && this.junkGroups.get(0) != null) {
                    List<TreeNode> list1 = this.junkGroups.get(0).items;
                    if (list1 != null) {
                        for (TreeNode node : list1) {
                            if (grouped.keySet().contains(((AppScanItem) node.data).category)) {
                                grouped.get(((AppScanItem) node.data).category).add(node);
                            } else {
                                grouped.put(((AppScanItem) node.data).category, new JunkClearFragment.ItemGroupList(this, node));
                            }
                        }
                    }
                }
                // The selected and total sizes are captured before the group is cleared and
                // restored after it is refilled, so the header keeps the scanned figures.
                long tempClean = ((SizeAwareGroup) this.junkGroups.get(0)).getSelectedSize();
                Long tempTotal = ((SizeAwareGroup) this.junkGroups.get(0)).getTotalSize();
                this.junkGroups.get(0).clearItems();
                // Refill order: categories 1 and 7 first, then 41, then 0, then all others. Each
                // bucket keeps its scan order, and the order between buckets within a pass follows
                // the map's iteration.
                for (Integer k : grouped.keySet()) {
                    if (k == 1 || k == 7) {
                        this.junkGroups.get(0).items.addAll(grouped.get(k));
                    }
                }

                for (Integer k : grouped.keySet()) {
                    if (k == 41) {
                        this.junkGroups.get(0).items.addAll(grouped.get(k));
                    }
                }

                for (Integer k : grouped.keySet()) {
                    if (k == 0) {
                        this.junkGroups.get(0).items.addAll(grouped.get(k));
                    }
                }

                for (Integer k : grouped.keySet()) {
                    if (k != 0 && k != 1 && k != 41 && k != 7) {
                        this.junkGroups.get(0).items.addAll(grouped.get(k));
                    }
                }
                ((SizeStats) this.junkGroups.get(0).data).size = tempClean;
                ((SizeStats) this.junkGroups.get(0).data).totalSize = tempTotal;
                this.junkGroups.get(0).enableFilter();
                this.junkGroups.get(0).expanded = true;
                this.junkListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < this.junkGroups.size(); i++) {
                updateGroupState(i);
            }

            // The cleanable size replaces the running scan total, so rows unchecked by an
            // exclusion do not count.
            this.totalJunkSize = this.junkListAdapter.getCleanableSize();
            this.sizeEstimator.refresh();
            if (this.totalJunkSize < this.sizeEstimator.usedSize) {
                this.clearHints();
                this.updateSizeText(this.totalJunkSize);

            } else {
                this.clearHints();
                this.updateSizeText(this.totalJunkSize / 2);
            }
            this.uiStage = 2;
            this.updateCleanButton();
            this.junkListAdapter.notifyDataSetChanged();
            this.groupListView.setVisibility(View.GONE);
            this.getView().findViewById(R.id.view_size).setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            this.cleanAnimListView.setVisibility(View.GONE);
            // A stored task list with the current time lets a revisit within cleanupInterval skip
            // the scan. It is not stored when clean was pressed during the scan or when the view
            // is gone.
            if (!this.paused) {
                if (this.hasPendingClean) {
                    this.appInstance.setTaskList(null);
                    this.appInstance.lastCleanupTime = 0L;
                } else {
                    this.appInstance.setTaskList(this.junkGroups);
                    this.appInstance.lastCleanupTime = System.currentTimeMillis();
                    CleanerConstants.enabled = true;
                }

            }
            // When nothing is cleanable, the result view opens at once with 0.
            if (this.junkListAdapter.getCleanableSize() == 0L) {
                this.showCleanedResult(0L);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Registration here pairs with the unregister in onDestroyView and showCleanedView.
     * notificationsEnabled lets FragmentHandler process messages only while this screen is alive.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("xxxxxx", "Time Start Junk clean " + System.currentTimeMillis());
        ApplicationEx.getInstance().notificationsEnabled = true;
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.activity_junk_clear, container, false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Handles request code 44.
        if (requestCode == 44) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri treeUri = resultData.getData();
                    if (resultData != null) {
                        // Drops the first 53 characters of the tree URI string and cuts at the
                        // first "%3A", an encoded colon, to get the volume id. For example,
                        // "ABCD-1234%3A" gives "ABCD-1234", from which the tree and document URI
                        // is rebuilt.
                        String docId = DocumentFile.fromTreeUri(this.getActivity(), treeUri).getUri().toString().substring(53);
                        int index = docId.indexOf("%3A");
                        String ROOT_EXTERNAL_STORAGE = docId.substring(0, index);
                        String URI_EXTERNAL_STORAGE = "content://com.android.externalstorage.documents/tree/" + ROOT_EXTERNAL_STORAGE + "%3A/document/" + ROOT_EXTERNAL_STORAGE + "%3A";
                        PreferenceHelper.putValueIn("ROOT_EXTERNAL_STORAGE", ROOT_EXTERNAL_STORAGE, this.getActivity());
                        PreferenceHelper.putValueIn("URI_EXTERNAL_STORAGE", URI_EXTERNAL_STORAGE, this.getActivity());
                        // Retries the delete that failed. Success wakes the waiters; a missing
                        // document off primary storage reopens the SD card dialog.
                        this.deleteFileWithUri(this.getActivity(), this.pendingPath, URI_EXTERNAL_STORAGE);
                    } else {
                        ((ApplicationEx) this.getActivity().getApplication()).setCleanupPaused(true);
                    }
                } catch (Exception e) {
                    Logger.debug("xxxxxx", "onActivityResult " + e.getMessage());
                    synchronized (JunkClearFragment.syncObject) {
                        JunkClearFragment.syncObject.notifyAll();
                    }
                    Logger.debug("xxxxxx", "syncObject.notifyAll()");
                }
            } else {
                // A cancelled picker releases the waiters at once; the item stays in the list
                // because deleteSucceeded is not set.
                synchronized (JunkClearFragment.syncObject) {
                    JunkClearFragment.syncObject.notifyAll();
                }
                Logger.debug("xxxxxx", "syncObject.notifyAll()");
            }
        }
    }

    /**
     * Message 1 refreshes the size text and chooses the animation level; the caller passes the
     * running totalJunkSize.
     */
    protected final void sendSizeUpdate(final long usedSize) {
        Message message = Message.obtain(null, 1);
        message.obj = usedSize;
        this.handler.sendMessage(message);
    }

    /**
     * Resets every state flag and clears the exclusion lists. It then builds fresh groups or
     * reuses the cached ones, wires the list and button listeners, and starts the scan through
     * startScanAnimations.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupToolbar(toolbar, getString(R.string.junk_toolbar_title).toUpperCase(), true);
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        this.appInstance = (ApplicationEx) this.getActivity().getApplication();
        this.sizeLevel = 0;
        this.animStep = 0;
        this.cleanInProgress = false;
        this.hasPendingClean = false;
        this.scanFlag = false;
        this.needsRefresh = false;
        this.uiStage = 1;
        this.totalJunkSize = 0L;
        this.paused = false;
        this.pendingCleanUpdate = false;

        this.cleanDonePending = false;
        this.apkScanned = false;
        this.residualScanned = false;
        isRetry = false;
        retainState = false;
        junkGroups = null;
        pendingCleanUpdate = false;
        totalJunkSize = 0L;
        flagPending = false;
        CleanerConstants.enabled = false;
        cacheScanned = false;
        apkScanned = false;
        residualScanned = false;
        cacheScanned = false;
        apkScanned = false;
        residualScanned = false;
        otherScanned = false;
        cacheExcludedPaths = new ArrayList<>();
        residualExcludedPaths = new ArrayList<>();
        apkExcludedPaths = new ArrayList<>();

        // Cached groups are reused only when they exist, fewer than cleanupInterval ms have passed
        // since lastCleanupTime, and cleanup is not paused. Setting CleanerConstants.enabled then
        // makes startScanAnimations replay them instead of scanning.
        long lastRunTime = System.currentTimeMillis() - appInstance.lastCleanupTime;
        if (appInstance.taskList == null || lastRunTime >= appInstance.cleanupInterval || appInstance.cleanupPaused) {
            // Fresh groups in the fixed order cache, apk, residual, other, each starting at size
            // 0, expanded and filtered.
            junkGroups = new ArrayList<SizeAwareGroup>();
            SizeAwareGroup cacheGroup = new SizeAwareGroup();
            SizeStats info = new SizeStats();
            info.count = R.string.title_junk_cache;
            info.size = 0L;
            cacheGroup.data = info;
            cacheGroup.expanded = true;
            cacheGroup.enableFilter();
            junkGroups.add(0, cacheGroup);
            SizeAwareGroup apkGroup = new SizeAwareGroup();
            SizeStats info3 = new SizeStats();
            info3.count = R.string.title_junk_apk;
            info3.size = 0L;
            apkGroup.data = info3;
            apkGroup.expanded = true;
            apkGroup.enableFilter();
            junkGroups.add(1, apkGroup);
            SizeAwareGroup residualGroup = new SizeAwareGroup();
            SizeStats info4 = new SizeStats();
            info4.count = R.string.title_junk_residual;
            info4.size = 0L;
            residualGroup.data = info4;
            residualGroup.expanded = true;
            residualGroup.enableFilter();
            junkGroups.add(2, residualGroup);
            SizeAwareGroup otherCacheGroup = new SizeAwareGroup();
            SizeStats info5 = new SizeStats();
            info5.count = R.string.title_junk_other;
            info5.size = 0L;
            otherCacheGroup.data = info5;
            otherCacheGroup.expanded = true;
            otherCacheGroup.enableFilter();
            junkGroups.add(3, otherCacheGroup);
        } else {
            CleanerConstants.enabled = true;
            junkGroups = appInstance.taskList;
        }
        // Handles checkbox changes inside the list and keeps the saved per-group setting, the
        // group depth and the button label in step.
        checkChangeListener = new JunkCheckListener() {

            @Override
            public final void onChildSelected(JunkListAdapter adapter, int groupIndex, int itemIndex) {
                Logger.debug("xxxxxx", "onCheckTitleChanged");
                SizeAwareGroup gi = (SizeAwareGroup) JunkClearFragment.this.junkListAdapter.getItemData(groupIndex, -1, -1);
                // A group with none or some children checked becomes fully selected; a fully
                // checked group becomes cleared.
                if (gi.depth == 0 || gi.depth == 1) {
                    JunkClearFragment.saveCleanSetting(JunkClearFragment.this, groupIndex, true);
                    JunkClearFragment.logDeleteAll(groupIndex);
                    adapter.selectChild(groupIndex, itemIndex);
                } else {
                    if (JunkClearFragment.this.needsRefresh) {
                        JunkClearFragment.this.needsRefresh = false;
                    }
                    JunkClearFragment.saveCleanSetting(JunkClearFragment.this, groupIndex, false);
                    JunkClearFragment.recordGroupSelection(JunkClearFragment.this, groupIndex);
                    adapter.deselectChild(groupIndex, itemIndex);
                }
                JunkClearFragment.this.updateGroupState(groupIndex);
                adapter.notifyDataSetChanged();
                JunkClearFragment.this.updateListener.onAction();
            }

            @Override
            public final void onChildCheckChanged(JunkListAdapter adapter, int groupIndex, int itemIndex, boolean isChecked) {
                Logger.debug("xxxxxx", "onCheckChanged");
                if (isChecked) {
                    // An itemIndex of -1 means the group header checkbox, so only then is the
                    // group's setting saved.
                    if (itemIndex == -1) {
                        JunkClearFragment.saveCleanSetting(JunkClearFragment.this, groupIndex, isChecked);
                        JunkClearFragment.logDeleteAll(groupIndex);
                    } else {
                        JunkClearFragment.recordItemSelection(JunkClearFragment.this, groupIndex, itemIndex);
                    }
                    adapter.selectChild(groupIndex, itemIndex);
                } else {
                    if (JunkClearFragment.this.needsRefresh) {
                        JunkClearFragment.this.needsRefresh = false;
                    }

                    if (itemIndex == -1) {
                        JunkClearFragment.saveCleanSetting(JunkClearFragment.this, groupIndex, isChecked);
                        JunkClearFragment.recordGroupSelection(JunkClearFragment.this, groupIndex);
                    } else {
                        JunkClearFragment.recordUncheckedItem(JunkClearFragment.this, groupIndex, itemIndex);
                    }
                    adapter.deselectChild(groupIndex, itemIndex);
                }
                JunkClearFragment.this.updateGroupState(groupIndex);
                adapter.notifyDataSetChanged();
                JunkClearFragment.this.updateListener.onAction();
            }
        };
        // Header tap: toggles the whole group by its depth in the same way as onChildSelected,
        // then recomputes the depth directly.
        groupCheckListener = new OnGroupItemClickListener() {

            @Override
            public final void onItemClick(GroupedSource source, int groupIndex) {
                JunkListAdapter adapter = (JunkListAdapter) source;
                SizeAwareGroup data = (SizeAwareGroup) adapter.getItemData(groupIndex, -1, -1);
                if (data.depth == 0 || data.depth == 1) {
                    JunkClearFragment.saveCleanSetting(JunkClearFragment.this, groupIndex, true);
                    JunkClearFragment.logDeleteAll(groupIndex);
                    adapter.selectChild(groupIndex, -1);
                } else {
                    if (JunkClearFragment.this.needsRefresh) {
                        JunkClearFragment.this.needsRefresh = false;
                    }
                    JunkClearFragment.saveCleanSetting(JunkClearFragment.this, groupIndex, false);
                    JunkClearFragment.recordGroupSelection(JunkClearFragment.this, groupIndex);
                    adapter.deselectChild(groupIndex, -1);
                }
                JunkClearFragment.this.updateGroupCheckState(groupIndex, data);
                JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
                JunkClearFragment.this.updateListener.onAction();
            }
        };
        // Routes taps on list rows. A header tap toggles the group's filter, and a child tap opens
        // the dialog that matches the entry's type or category.
        itemClickListener = new HeaderClickListener() {
            @Override
            public final void onGroupClick(int groupPosition) {
                try {
                    SizeAwareGroup data = (SizeAwareGroup) JunkClearFragment.this.junkListAdapter.getItemData(groupPosition, -1, -1);
                    if (data != null) {
                        if (data.filterActive) {
                            data.disableFilter();
                        } else {
                            data.enableFilter();
                        }
                        JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public final void onChildClick(int groupPosition, int itemPosition) {
                try {
                    TreeNode node = (TreeNode) JunkClearFragment.this.junkListAdapter.getItemData(groupPosition, itemPosition, -1);
                    if (node != null) {
                        // An app group row toggles selection of all its children instead of
                        // opening a dialog.
                        if (node instanceof AppGroupNode) {
                            AppGroupNode appNode = (AppGroupNode) node;
                            if (appNode.selectAll) {
                                appNode.setSelectAll(false);
                            } else {
                                appNode.setSelectAll(true);
                            }
                        } else if (((AppScanItem) node.data).type == 1) {
                            JunkApkDialog dialog = new JunkApkDialog(JunkClearFragment.this.getActivity(), node, groupPosition, itemPosition);
                            dialog.listener = JunkClearFragment.this.apkDialogListener;
                            if (!JunkClearFragment.this.getActivity().isFinishing()) {
                                try {
                                    dialog.show();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        } else if (((AppScanItem) node.data).type != 2 && ((AppScanItem) node.data).type != 10) {
                            if (((AppScanItem) node.data).type == 4) {
                                if (((AppScanItem) node.data).isSelected) {
                                    ClipboardDialog clipboardDialog = new ClipboardDialog(JunkClearFragment.this.getActivity(), groupPosition, node);
                                    clipboardDialog.listener = JunkClearFragment.this.clipboardDialogListener;
                                    if (!JunkClearFragment.this.getActivity().isFinishing()) {
                                        clipboardDialog.show();
                                    }
                                }
                            } else if (((AppScanItem) node.data).type == 5) {
                                ResidualDialog residualDialog = new ResidualDialog(JunkClearFragment.this.getActivity(), node, groupPosition);
                                residualDialog.listener = JunkClearFragment.this.residualDialogListener;
                                if (!JunkClearFragment.this.getActivity().isFinishing()) {
                                    try {
                                        residualDialog.show();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        } else if (((AppScanItem) node.data).category == 9) {
                            BrowserDialog browserDialog = new BrowserDialog(JunkClearFragment.this.getContext(), groupPosition, node);
                            browserDialog.listener = JunkClearFragment.this.browserDialogListener;
                            if (!JunkClearFragment.this.getActivity().isFinishing()) {
                                browserDialog.show();
                            }
                        } else if (((AppScanItem) node.data).category == 2) {
                            EmptyFolderDialog dialog2 = new EmptyFolderDialog(JunkClearFragment.this.getActivity(), node, groupPosition, itemPosition);
                            dialog2.listener = JunkClearFragment.this.emptyFolderDialogListener;
                            if (!JunkClearFragment.this.getActivity().isFinishing()) {
                                try {
                                    dialog2.show();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        } else if (((AppScanItem) node.data).category == 3) {
                            ThumbnailsDialog dialog3 = new ThumbnailsDialog(JunkClearFragment.this.getActivity(), node, groupPosition, itemPosition);
                            dialog3.listener = JunkClearFragment.this.thumbnailsDialogListener;
                            if (!JunkClearFragment.this.getActivity().isFinishing()) {
                                try {
                                    dialog3.show();
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            }
                        } else if (((AppScanItem) node.data).category == 4) {
                            // The dialog lists only cache paths that still exist as regular files;
                            // folders and vanished paths are left out.
                            HashSet<String> files = new HashSet<>();
                            for (String cachePath : ((AppScanItem) node.data).cachePaths) {
                                File file = new File(cachePath);
                                if (file.exists() && file.isFile()) {
                                    files.add(cachePath);
                                }
                            }
                            ((AppScanItem) node.data).adPaths = files;
                            OtherCacheDialog dialog4 = new OtherCacheDialog(JunkClearFragment.this.getActivity(), node, groupPosition, itemPosition);
                            dialog4.listener = JunkClearFragment.this.otherCacheDialogListener;
                            if (!JunkClearFragment.this.getActivity().isFinishing()) {
                                try {
                                    dialog4.show();
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                }
                            }
                        } else if (((AppScanItem) node.data).category == 7) {
                            // Only apk paths that still exist are passed to the dialog.
                            HashSet<String> apkPaths = new HashSet<>();
                            for (String apkPath : ((AppScanItem) node.data).apkPaths) {
                                if (new File(apkPath).exists()) {
                                    apkPaths.add(apkPath);
                                }
                            }
                            ((AppScanItem) node.data).adPaths = apkPaths;
                            OtherCacheDialog dialog5 = new OtherCacheDialog(JunkClearFragment.this.getActivity(), node, groupPosition, itemPosition);
                            dialog5.listener = JunkClearFragment.this.apkFilesDialogListener;
                            if (!JunkClearFragment.this.getActivity().isFinishing()) {
                                try {
                                    dialog5.show();
                                } catch (Exception e5) {
                                    e5.printStackTrace();
                                }
                            }
                        } else if (((AppScanItem) node.data).category == 41) {
                            // Unlike category 4, existing folders are kept here as well as files.
                            HashSet<String> folders = new HashSet<>();
                            for (String cachePath : ((AppScanItem) node.data).cachePaths) {
                                if (new File(cachePath).exists()) {
                                    folders.add(cachePath);
                                }
                            }
                            ((AppScanItem) node.data).adPaths = folders;
                            OtherCacheDialog dialog6 = new OtherCacheDialog(JunkClearFragment.this.getActivity(), node, groupPosition, itemPosition);
                            dialog6.listener = JunkClearFragment.this.otherCacheDialogListener;
                            if (!JunkClearFragment.this.getActivity().isFinishing()) {
                                try {
                                    dialog6.show();
                                } catch (Exception e6) {
                                    e6.printStackTrace();
                                }
                            }
                        } else if (((AppScanItem) node.data).category == 5) {
                            LogFilesDialog dialog7 = new LogFilesDialog(JunkClearFragment.this.getActivity(), node, groupPosition, itemPosition);
                            dialog7.listener = JunkClearFragment.this.logFilesDialogListener;
                            if (!JunkClearFragment.this.getActivity().isFinishing()) {
                                try {
                                    dialog7.show();
                                } catch (Exception e7) {
                                    e7.printStackTrace();
                                }
                            }
                        } else if (((AppScanItem) node.data).category == 6) {
                            TempFileDialog dialog8 = new TempFileDialog(JunkClearFragment.this.getActivity(), node, groupPosition, itemPosition);
                            dialog8.listener = JunkClearFragment.this.tempFileDialogListener;
                            if (!JunkClearFragment.this.getActivity().isFinishing()) {
                                try {
                                    dialog8.show();
                                } catch (Exception e8) {
                                    e8.printStackTrace();
                                }
                            }
                        }
                        // Refreshes the list after any tap, including one that matched no dialog;
                        // any exception in the routing is swallowed.
                        JunkClearFragment.this.junkListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }

            // Child-row detail tap: checked items open the regex detail dialog; others open the
            // cache detail dialog, except when the app group is category 1.
            @Override
            public final void onDetailClick(int groupPosition, int itemPosition, int rowPosition) {
                try {
                    AppGroupNode appGroup = (AppGroupNode) JunkClearFragment.this.junkListAdapter.getItemData(groupPosition, itemPosition, -1);
                    ItemInfo item = (ItemInfo) JunkClearFragment.this.junkListAdapter.getItemData(groupPosition, itemPosition, rowPosition);
                    if (item.checked) {
                        JunkRegexDetailDialog dialog1 = new JunkRegexDetailDialog(JunkClearFragment.this.getActivity(), appGroup, item, groupPosition);
                        dialog1.listener = JunkClearFragment.this.regexDetailDialogListener;
                        if (!JunkClearFragment.this.getActivity().isFinishing()) {
                            try {
                                dialog1.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        JunkCacheDetailDialog dialog = new JunkCacheDetailDialog(JunkClearFragment.this.getActivity(), appGroup, item, groupPosition);
                        dialog.listener = JunkClearFragment.this.cacheDetailDialogListener;
                        if (!JunkClearFragment.this.getActivity().isFinishing() && ((AppScanItem) appGroup.data).category != 1) {
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The bar's maximum is the sum of two stored counts, each defaulting to 100; scan messages
        // 5 step it up by one.
        this.progressBar = (JunkProgressBar) view.findViewById(R.id.junk_clear_progress);
        int cnt = (Integer) PreferenceHelper.getValue("count_app_cache", 100, this.getActivity()) + (Integer) PreferenceHelper.getValue("count_junk_file", 100, this.getActivity());
        this.progressBar.setMaxProgress(cnt);
        this.scanHintView = (TextView) view.findViewById(R.id.junk_progress_hint);
        this.junkListAdapter = new JunkListAdapter(this.getActivity(), this.junkGroups);
        this.junkListAdapter.listener = groupCheckListener;
        this.junkListAdapter.listener2 = checkChangeListener;
        this.groupListView = (JunkScanGroupList) view.findViewById(R.id.junk_scan_group);
        this.listView = (SubPinnedHeaderListView) view.findViewById(R.id.junk_clear_list);
        // The list header repeats the size display, and updateSizeText writes the same values to
        // both copies.
        headerView = View.inflate(this.getActivity(), R.layout.junk_clear_header_view_size, null);
        this.headerHintView = (TextView) headerView.findViewById(R.id.junk_progress_hint);
        this.listView.addHeaderView(headerView, null, false);
        View v = View.inflate(this.getActivity(), R.layout.footer_listview, null);
        this.listView.addFooterView(v, null, false);
        this.junkListAdapter.setListView(this.listView);
        this.listView.setAdapter(this.junkListAdapter);
        this.listView.setOnItemClickListener(itemClickListener);
        this.cleanButton = (Button) view.findViewById(R.id.junk_clear_bottom_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // During the scan, a press only marks a clean as pending and posts EmptyMarker;
                // the actual clean is started by pressing again after the results appear.
                if (JunkClearFragment.this.uiStage == 1) {
                    JunkClearFragment.this.hasPendingClean = true;
                    EventBus.getDefault().post(new EmptyMarker());
                    JunkClearFragment.this.appInstance.adsEnabled = true;
                } else if (JunkClearFragment.this.uiStage == 2) {

                    try {
                        // Only logs when the cleanable size reaches 209715200 bytes; the clean
                        // proceeds the same way either way.
                        if (JunkClearFragment.this.junkListAdapter == null || JunkClearFragment.this.junkListAdapter.getCleanableSize() < 209715200) {
                        } else {
                            Logger.debug("xxxxxx", "getTotalJunkSize() >= 209715200 (200MB)");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JunkListAdapter adapter = JunkClearFragment.this.junkListAdapter;
                    List<TreeNode> nodes = new ArrayList<>();
                    // Collects the selected nodes of the four groups in group order, so the
                    // adapter must hold at least four groups.
                    nodes.addAll(adapter.groups.get(0).getSelectedItems());
                    nodes.addAll(adapter.groups.get(1).getSelectedItems());
                    nodes.addAll(adapter.groups.get(2).getSelectedItems());
                    nodes.addAll(adapter.groups.get(3).getSelectedItems());
                    if (nodes.size() > 0) {
                        // cleanedSize starts at the full selected size, so the result view shows
                        // what was selected even if some deletes fail.
                        JunkClearFragment.this.cleanedSize = JunkClearFragment.this.junkListAdapter.getTotalSize();
                        JunkClearFragment.this.cleanListAdapter = new AppListAdapter(JunkClearFragment.this.getActivity(), nodes);
                        JunkClearFragment.this.groupListView.setVisibility(View.GONE);
                        JunkClearFragment.this.listView.setVisibility(View.GONE);
                        JunkClearFragment.this.cleanAnimListView.setVisibility(View.VISIBLE);
                        JunkClearFragment.this.cleanButton.setVisibility(View.GONE);
                        JunkClearFragment.this.cleanAnimListView.setAdapter(JunkClearFragment.this.cleanListAdapter);
                        JunkClearFragment.this.cleanListAdapter.notifyDataSetChanged();
                        JunkClearFragment.this.cleanInProgress = true;
                        JunkClearFragment.this.getView().findViewById(R.id.view_size).setVisibility(View.VISIBLE);
                        JunkClearFragment.this.getView().findViewById(R.id.clean_progress).setVisibility(View.VISIBLE);
                        // Starts the first entry only after the clean list is laid out. The
                        // listener removes itself first, so it runs once.
                        JunkClearFragment.this.cleanAnimListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Starts cleaning the first entry once the list is laid out
                                JunkClearFragment.this.cleanAnimListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                TreeNode first = JunkClearFragment.this.cleanListAdapter.getEntry(0);
                                if (first == null) {
                                    JunkClearFragment.this.finishCleanAnimation(JunkClearFragment.this.cleanedSize);
                                    return;
                                }
                                if (((AppScanItem) first.data).type == 4) {
                                    JunkClearFragment.cleanSelectedItems(JunkClearFragment.this);
                                    return;
                                }
                                if (((AppScanItem) first.data).category == 9) {
                                    Message msg = Message.obtain(null, 13);
                                    msg.obj = ((AppScanItem) first.data).path;
                                    JunkClearFragment.this.handler.sendMessage(msg);
                                    JunkClearFragment.refreshAfterClean(JunkClearFragment.this);
                                    JunkClearFragment.this.junkListAdapter.applyToGroups(first);
                                    return;
                                }
                                JunkClearFragment.postCleanEvents(first);
                            }
                        });
                    } else {
                        // With nothing selected, a toast asks for at least one file and the screen
                        // stays as it is.
                        Toast.makeText(JunkClearFragment.this.getActivity(), R.string.select_one_file, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Looked up after the button listener is set; the listener reads it only when clicked, by
        // which time it is assigned.
        this.cleanAnimListView = (ListView) view.findViewById(R.id.clean_anim_list);

        this.cleanAnimListView.setVisibility(View.GONE);
        this.cleanAnimListView.setEnabled(false);
        this.sizeEstimator = new StorageStats(this.getActivity());
        startScanAnimations();
        Logger.debug("xxxxxx", "Time End Junk clean " + System.currentTimeMillis());
    }

    /**
     * Chooses the unit label from sizeUnitLevel: 2 is MB, 3 is GB, and anything else shows KB. The
     * short number goes into both the main view and the header copy.
     */
    public final void updateSizeText(long size) {
        TextView unit = (TextView) this.getView().findViewById(R.id.unit);
        switch (FileSizeFormatter.sizeUnitLevel(size)) {
            case 2:
                unit.setText(R.string.mb);
                break;

            case 3:
                unit.setText(R.string.gb);
                break;

            default:
                unit.setText(R.string.kb);
                break;
        }

        TextView memo = (TextView) this.getView().findViewById(R.id.memo);
        memo.setVisibility(View.VISIBLE);
        TextView textView = (TextView) this.getView().findViewById(R.id.junk_size_text);
        textView.setText(FileSizeFormatter.formatSizeShort(size));
        TextView unit2 = (TextView) this.headerView.findViewById(R.id.unit);
        unit2.setText(unit.getText());
        View memo2 = this.headerView.findViewById(R.id.memo);
        memo2.setVisibility(View.VISIBLE);
        TextView textView2 = (TextView) this.headerView.findViewById(R.id.junk_size_text);
        textView2.setText(FileSizeFormatter.formatSizeShort(size));
        this.updateCleanButton();
    }

    /**
     * Skipped when the activity is finishing or the bar is not yet found.
     */
    public final void setProgress(int cnt) {
        if (!this.getActivity().isFinishing()) {
            if (this.progressBar != null) {
                this.progressBar.setProgress(cnt);
            }
        }
    }

    /**
     * Marks the fragment paused, stops FragmentHandler through notificationsEnabled, and
     * unregisters from EventBus. A clean in progress is flagged so message 11 defers the next
     * step.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ApplicationEx.getInstance().notificationsEnabled = false;
        this.paused = true;
        if (!this.retainState) {
            this.cacheScanned = false;
            this.apkScanned = false;
            this.residualScanned = false;
            if (this.cleanInProgress) {
                this.pendingCleanUpdate = true;
            }
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Drops the icon references held by every node and then the group list itself, so the nodes no
     * longer keep the bitmaps alive through this fragment.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        ApplicationEx.getInstance().notificationsEnabled = false;
        if (this.junkGroups != null) {
            for (SizeAwareGroup parent : this.junkGroups) {
                for (TreeNode child : parent.items) {
                    AppScanItem data = (AppScanItem) child.data;
                    if (data != null && data.iconBitmap != null && !data.iconBitmap.isRecycled()) {
                        data.iconBitmap = null;
                    }
                    data.icon = null;
                }
            }
        }
        this.junkGroups = null;
    }

    /**
     * Forwards the event as a handler message whose what is the event's count and whose obj is its
     * value.
     */
    public void onEventAsync(StateHolder msg) {
        Message message = this.handler.obtainMessage();
        message.what = msg.count;
        message.obj = msg.value;
        this.handler.sendMessage(message);
    }

    /**
     * Forwards the event's index and value as the message's what and obj.
     */
    public void onEventAsync(IndexedValue msg) {
        Message message = this.handler.obtainMessage();
        message.what = msg.index;
        message.obj = msg.value;
        this.handler.sendMessage(message);
    }

    /**
     * Runs on a background thread. It records the wait start under time_junk_wait, blocks for at
     * most 35000 ms until a delete path calls notifyAll, then posts ItemRef; the main-thread
     * handler checks deleteSucceeded.
     */
    public void onEventAsync(ItemRefHolder msg) {
        PreferenceHelper.putValueIn("time_junk_wait", Long.valueOf(System.currentTimeMillis()), this.getContext());
        synchronized (JunkClearFragment.syncObject) {
            try {
                Logger.writeToFile("Wait onEventAsync DeleteJunkAnimItemMessage");
                JunkClearFragment.syncObject.wait(35000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        EventBus.getDefault().post(new ItemRef(msg.itemRef));
    }

    /**
     * Same wait as for ItemRefHolder, then posts GuardedItemRange with the group index as start,
     * so the list is changed only after the delete has reported.
     */
    public void onEventAsync(ItemRange msg) {
        PreferenceHelper.putValueIn("time_junk_wait", Long.valueOf(System.currentTimeMillis()), this.getContext());
        synchronized (JunkClearFragment.syncObject) {
            try {
                Logger.writeToFile("Wait onEventAsync DeleteJunkItemMessage");
                JunkClearFragment.syncObject.wait(35000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.debug("xxxxxx", "onEventAsync DeleteJunkItemMessage ens syncObject.wait()");
        EventBus.getDefault().post(new GuardedItemRange(msg.itemRef, msg.start, msg.end));
    }

    /**
     * Forwards key and value as what and obj.
     */
    public void onEventAsync(KeyedValue msg) {
        Message message = this.handler.obtainMessage();
        message.what = msg.key;
        message.obj = msg.value;
        this.handler.sendMessage(message);
    }

    /**
     * Forwards key and value as what and obj.
     */
    public void onEventAsync(KeyedRecord msg) {
        Message message = this.handler.obtainMessage();
        message.what = msg.key;
        message.obj = msg.value;
        this.handler.sendMessage(message);
    }

    /**
     * Turns a clean hint into message 13. Hints are dropped once clean was pressed during the
     * scan.
     */
    public void onEventAsync(StringHolder msg) {
        if (hasPendingClean) {
            return;
        }
        String packageName = msg.name;
        Message m2 = Message.obtain(null, 13);
        m2.obj = packageName;
        this.handler.sendMessage(m2);
    }

    /**
     * Background delete for one node, chosen by category and type. position 1 (set by
     * postCleanEvents) also posts clean hints and finally EmptyHolder to advance the queue. Delete
     * paths set deleteSucceeded and call notifyAll; paths off primary storage hand the file to the
     * main thread and wait.
     */
    public final void onEventAsync(final SelectionState stateEvent) {
        // Pauses 500 ms on this background thread before any delete starts.
        SystemClock.sleep(500);
        int position = stateEvent.position;
        TreeNode data = stateEvent.node;
        // App group children: checked rows post each path's app label as a hint and clear that
        // path's cache; unchecked rows post only the package name as a hint.
        if (data instanceof AppGroupNode) {
            List<ItemInfo> node1 = ((AppGroupNode) data).children;
            for (ItemInfo node : node1) {
                if (node != null) {
                    if (node.checked) {
                        for (String path : node.paths) {
                            cleanPath(PackageUtils.getAppLabel(this.getActivity(), path));
                            StorageUtils.clearAppCache(path);
                        }
                    } else if (node.packageName != null) {
                        cleanPath(node.packageName);
                    }
                }
            }
        }
        // Category 1 shows the system cache hint, then clears each listed app's cache, but only
        // with storage permission.
        if (((AppScanItem) data.data).category == 1) {
            List<FileStats> files2 = ((AppScanItem) data.data).fileStats;
            cleanPath(getString(R.string.system_cache));
            for (FileStats fi : files2) {
                if (ApplicationEx.hasStoragePermission(this.getActivity())) {
                    if (position == 1) {
                        cleanPath(PackageUtils.getAppLabel(this.getActivity(), fi.title));
                    }
                    StorageUtils.clearAppCache(fi.title);
                }
            }
            Context ctx = this.getActivity();
            // Below Android M, the package manager's freeStorageAndNotify is invoked through
            // reflection with the data partition's block count times block size; a failure is
            // printed and the delete still counts as done.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
                try {
                    // Asks the package manager to free the whole data partition size, which trims all app caches
                    ctx.getPackageManager().getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class).invoke(ctx.getPackageManager(), (long) stat.getBlockCount() * stat.getBlockSize(), new IPackageDataObserver.Stub() {
                        @Override
                        public void onRemoveCompleted(String packageName, boolean succeeded) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Category 1 always reports success and wakes the waiters, whether or not any cache
            // was cleared.
            this.deleteSucceeded = true;
            synchronized (JunkClearFragment.syncObject) {
                JunkClearFragment.syncObject.notifyAll();
            }
        } else if (((AppScanItem) data.data).category == 3) {
            String path2 = ((AppScanItem) data.data).sizeText;
            Logger.debug("xxxxxx", "Clean thumbnails: " + path2);
            // An empty thumbnail path leaves deleteSucceeded unchanged and wakes nobody, so the
            // waiter runs its full 35000 ms.
            if (!TextUtils.isEmpty(path2)) {
                if (position == 1) {
                    cleanPath(path2);
                }
                StorageUtils.forceDelete(path2);
                this.deleteSucceeded = true;
                synchronized (JunkClearFragment.syncObject) {
                    JunkClearFragment.syncObject.notifyAll();
                }
                Logger.debug("xxxxxx", "syncObject.notifyAll()");
            }
        } else if (((AppScanItem) data.data).category == 5 || ((AppScanItem) data.data).category == 6 || ((AppScanItem) data.data).category == 2) {
            for (String path3 : ((AppScanItem) data.data).junkPaths) {
                if (!TextUtils.isEmpty(path3)) {
                    if (position == 1) {
                        cleanPath(path3);
                    }
                    Logger.debug("xxxxxx", "Clean empty folder: " + path3);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !path3.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                        PreferenceHelper.putValueIn("time_junk_wait", Long.valueOf(System.currentTimeMillis()), this.getContext());
                        EventBus.getDefault().post(new NameHolder(path3));
                        synchronized (JunkClearFragment.syncObject) {
                            try {
                                Logger.writeToFile("Wait onEventAsync ClearModel type=" + ((AppScanItem) data.data).category);
                                JunkClearFragment.syncObject.wait(35000L);
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                        continue;
                    }
                    StorageUtils.forceDelete(path3);
                    this.deleteSucceeded = true;
                    synchronized (JunkClearFragment.syncObject) {
                        JunkClearFragment.syncObject.notifyAll();
                    }
                }
            }
        } else if (((AppScanItem) data.data).category == 7) {
            // Every non-empty apk path is force-deleted; success is then reported once for the
            // whole node.
            for (String path3 : ((AppScanItem) data.data).apkPaths) {
                if (!TextUtils.isEmpty(path3)) {
                    if (position == 1) {
                        cleanPath(path3);
                    }
                    StorageUtils.forceDelete(path3);
                }
            }
            this.deleteSucceeded = true;
            synchronized (JunkClearFragment.syncObject) {
                JunkClearFragment.syncObject.notifyAll();
            }
        } else if (((AppScanItem) data.data).type != 1) {
            if (((AppScanItem) data.data).type == 5) {
                List<String> paths1 = (List<String>) ((ContainerNode) data).children;
                for (String path3 : paths1) {
                    if (!TextUtils.isEmpty(path3)) {
                        if (position == 1) {
                            cleanPath(path3);
                        }
                        StorageUtils.forceDelete(path3);
                        this.deleteSucceeded = true;
                        synchronized (JunkClearFragment.syncObject) {
                            JunkClearFragment.syncObject.notifyAll();
                        }
                        Logger.debug("xxxxxx", "syncObject.notifyAll()");
                    }
                }
            }
        } else {
            // Type 1 deletes its sizeText path. Below KitKat it is force-deleted here; from KitKat
            // on, the main thread tries it through NameHolder while this thread waits.
            String path5 = ((AppScanItem) data.data).sizeText;
            if (!TextUtils.isEmpty(path5)) {
                if (position == 1) {
                    cleanPath(path5);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        StorageUtils.forceDelete(path5);
                        synchronized (JunkClearFragment.syncObject) {
                            JunkClearFragment.syncObject.notifyAll();
                        }
                    } else {
                        PreferenceHelper.putValueIn("time_junk_wait", Long.valueOf(System.currentTimeMillis()), this.getContext());
                        EventBus.getDefault().post(new NameHolder(path5));
                        synchronized (JunkClearFragment.syncObject) {
                            try {
                                Logger.writeToFile("Wait onEventAsync ClearModel sectionType=1");
                                JunkClearFragment.syncObject.wait(35000L);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    PreferenceHelper.putValueIn("time_junk_wait", Long.valueOf(System.currentTimeMillis()), this.getContext());
                    EventBus.getDefault().post(new NameHolder(path5));
                    synchronized (JunkClearFragment.syncObject) {
                        try {
                            Logger.writeToFile("Wait onEventAsync ClearModel sectionType=1 mode=0");
                            JunkClearFragment.syncObject.wait(35000L);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                } else {
                    StorageUtils.forceDelete(path5);
                    synchronized (JunkClearFragment.syncObject) {
                        JunkClearFragment.syncObject.notifyAll();
                    }
                    Logger.debug("xxxxxx", "syncObject.notifyAll()");
                }
            }
        }
        // Advances the clean queue through message 11 once this delete is done; type 4 entries are
        // finished by cleanSelectedItems instead.
        if (position == 1 && ((AppScanItem) data.data).type != 4) {
            EventBus.getDefault().post(new EmptyHolder());
        }
    }

    /**
     * Clears the entry's cache only with storage permission and mounted external storage.
     * It sets deleteSucceeded but does not wake any waiters.
     */
    public final void onEventAsync(final NodeHolder sectionModel) {
        AppScanItem entry = ((AppScanItem) sectionModel.root.data);
        if (ApplicationEx.hasStoragePermission(this.getActivity())) {
            if (ApplicationEx.isExternalStorageMounted()) {
                StorageUtils.clearAppCache(entry.sizeText);
                this.deleteSucceeded = true;
            } else {
                Logger.debug("xxxxxx", "External storage is unavailable");
            }
        }
        Logger.debug("xxxxxx", "Cache");
    }

    /**
     * Writes ignored items to the junk database: levels 1 and 2 add the path to the junk
     * whitelist, level 3 adds the name to the package whitelist, and any other level writes
     * nothing.
     */
    public void onEventAsync(PathLocation event) {
        Logger.debug("xxxxxx", event.path);
        JunkDatabase.getInstance(this.getActivity());
        switch (event.level) {
            case 1:
            case 2:
                JunkDatabase.insertJunkWhitelist("", event.path, true);
                return;

            case 3:
                JunkDatabase.insertPkgWhitelist(event.name);
                return;

            default:
                return;
        }
    }

    /**
     * Message 11 advances the clean queue, or defers the step while pendingCleanUpdate is set.
     */
    public void onEventMainThread(EmptyHolder msg) {
        handler.sendEmptyMessage(11);
    }

    /**
     * Main-thread delete of one path, tried in turn: a plain File.delete, the stored document tree
     * URI, the SD card dialog, and media cleanup. Every outcome sets deleteSucceeded and wakes the
     * background waiter, except when the dialog is shown, which wakes it later.
     */
    public void onEventMainThread(NameHolder msg) {
        deleteSucceeded = false;
        Context context = getActivity();
        String pathname = msg.name;
        try {
            File file = new File(pathname);
            if (file.exists()) {
                if (file.delete()) {
                    Logger.debug("xxxxxx", "Delete file Ok");
                    deleteSucceeded = true;
                    synchronized (JunkClearFragment.syncObject) {
                        JunkClearFragment.syncObject.notifyAll();
                    }
                    Logger.debug("xxxxxx", "syncObject.notifyAll()");
                } else {
                    // The tree URI is the one stored by onActivityResult; an empty value means no
                    // tree has been granted yet.
                    String rootUri = (String) PreferenceHelper.getValue("URI_EXTERNAL_STORAGE", "", this.getActivity());
                    this.pendingPath = pathname;
                    if (rootUri.length() > 0) {
                        deleteFileWithUri(context, pathname, rootUri);
                    } else {
                        // Above KitKat, a path outside primary storage needs a tree grant. Without
                        // one the dialog asks for it, unless the user chose not to be asked again.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !pathname.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                            ApplicationEx self = (ApplicationEx) getActivity().getApplication();
                            // dontAskSdCardForJunk is toggled by the dialog's "don't ask" checkbox.
                            // When it is set, the delete is reported as failed instead of showing
                            // the dialog.
                            if (!self.dontAskSdCardForJunk) {
                                showSdcardDialog(context);
                            } else {
                                Toast.makeText(context, R.string.error_delete_file, Toast.LENGTH_SHORT).show();
                                this.deleteSucceeded = false;
                                synchronized (JunkClearFragment.syncObject) {
                                    JunkClearFragment.syncObject.notifyAll();
                                }
                            }
                        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            FileDatabase.getInstance(context);
                            FileDatabase.deleteFile(file.getPath());
                            StorageUtils.deleteMediaEntry(context, file.getPath());
                            this.deleteSucceeded = !file.exists();
                            synchronized (JunkClearFragment.syncObject) {
                                JunkClearFragment.syncObject.notifyAll();
                            }
                            Logger.debug("xxxxxx", "syncObject.notifyAll()");
                        } else {
                            deleteSucceeded = !file.exists();
                            synchronized (JunkClearFragment.syncObject) {
                                JunkClearFragment.syncObject.notifyAll();
                            }
                        }
                    }
                }
            } else {
                // Already gone: nothing is left to delete.
                deleteSucceeded = true;
                synchronized (JunkClearFragment.syncObject) {
                    JunkClearFragment.syncObject.notifyAll();
                }
            }
        } catch (Exception e) {
            // A delete that throws counts as failed and still releases the waiters.
            synchronized (JunkClearFragment.syncObject) {
                JunkClearFragment.syncObject.notifyAll();
            }
        }
    }

    /**
     * Runs after the background wait. The entry leaves the groups only when the last delete
     * reported success, so a failed or timed-out delete keeps it listed.
     */
    public void onEventMainThread(ItemRef msg) {
        if (this.deleteSucceeded) {
            this.junkListAdapter.applyToGroups(msg.itemRef);
        }
    }

    /**
     * start carries the group index from onCleanRange. A successful delete removes the node there
     * and moves its size from totalJunkSize to cleanedSize.
     */
    public void onEventMainThread(GuardedItemRange msg) {
        Logger.debug("xxxxxx", "onEventMainThread DeleteJunkItemSyncMessage delete item in junkList");
        if (this.deleteSucceeded) {
            this.junkGroups.get(msg.start).removeItem(msg.itemRef);
            this.junkListAdapter.notifyDataSetChanged();
            this.updateCleanButton();
            this.totalJunkSize -= ((AppScanItem) msg.itemRef.data).size;
            this.cleanedSize += ((AppScanItem) msg.itemRef.data).size;
            this.updateTotalText(this.totalJunkSize);
        }
    }

    /**
     * Each scan reports completion once. Each case sets its own flag and checks the other three,
     * so sendAllScanFinished fires when the last of the four arrives, in any order.
     * showCleanedResult, onDestroyView and the view setup clear the cache, apk and residual flags.
     * otherScanned is cleared only in the view setup.
     */
    public void onEventMainThread(CommandEvent msg) {
        switch (msg.value) {
            case 1:
                this.groupListView.onOtherCacheDone();
                this.otherScanned = true;
                if (this.cacheScanned && this.apkScanned && this.residualScanned) {
                    this.sendAllScanFinished();
                }
                break;

            case 2:
                this.groupListView.onAppCacheDone();
                this.cacheScanned = true;
                if (this.apkScanned && this.residualScanned && this.otherScanned) {
                    this.sendAllScanFinished();
                }
                break;

            case 3:
                this.groupListView.onResidualDone();
                this.apkScanned = true;
                if (this.cacheScanned && this.residualScanned && this.otherScanned) {
                    this.sendAllScanFinished();
                }
                break;

            case 4:
                this.groupListView.onApkDone();
                this.residualScanned = true;
                if (this.cacheScanned && this.apkScanned && this.otherScanned) {
                    this.sendAllScanFinished();
                }
                break;

            default:
                return;
        }
    }

    /**
     * Bucket used by mergeScanResults for one category, seeded with the first node of that
     * category.
     */
    final class ItemGroupList extends ArrayList<TreeNode> {
        final JunkClearFragment fragment;
        final TreeNode item;

        ItemGroupList(JunkClearFragment fragment1, TreeNode child) {
            super();
            fragment = fragment1;
            this.item = child;
            this.add(child);
        }
    }

    /**
     * Applies scan and clean events to the fragment on the handler's thread. The SoftReference
     * lets the fragment be collected; once it is gone, messages are ignored.
     */
    final class FragmentHandler extends Handler {
        private int scanCount = 0;
        SoftReference<JunkClearFragment> parentFragment;

        public FragmentHandler(JunkClearFragment fragment) {
            super();
            this.parentFragment = new SoftReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            // notificationsEnabled is true between onCreateView and onDestroyView or onDestroy, so
            // messages queued after the view is torn down are dropped.
            if (!ApplicationEx.getInstance().notificationsEnabled) {
                return;
            }
            // Every message needs a live fragment whose activity is not finishing.
            if (this.parentFragment != null && this.parentFragment.get() != null
                    && this.parentFragment.get().getActivity() != null
                    && !this.parentFragment.get().getActivity().isFinishing() && msg != null
                    && this.parentFragment.get() != null) {
                boolean skipRefresh = false;
                switch (msg.what) {
                    // The size text always shows the fragment's running total, while the level
                    // comes from the message value. For example, 60,000,000 bytes is at least
                    // 52428800 and below 104857600, giving level 1.
                    case 1:
                        if (msg.obj != null) {
                            long size = (Long) msg.obj;
                            this.parentFragment.get().updateSizeText(this.parentFragment.get().totalJunkSize);
                            if (size < 52428800L) {
                                this.parentFragment.get().sizeLevel = 0;
                            } else if (size < 104857600L && size >= 52428800L) {
                                this.parentFragment.get().sizeLevel = 1;
                            } else {
                                this.parentFragment.get().sizeLevel = 2;
                            }
                            if (!this.parentFragment.get().animRunning) {
                                JunkClearFragment.animateProgress(this.parentFragment.get());
                            }
                        }
                        break;

                    // Adds one cache scan item to group 0 and its running size. Items with
                    // expanded false are skipped entirely. Level 2 items become plain rows; other
                    // items become app group rows.
                    case 2:
                        if (msg.obj != null && this.parentFragment.get().groupListView != null) {
                            AppScanItem item = (AppScanItem) msg.obj;
                            if (item.expanded) {
                                JunkScanGroupList groupList = this.parentFragment.get().groupListView;
                                groupList.appCacheSize += item.size;
                                ((TextView) groupList.findViewById(R.id.cache_layout).findViewById(R.id.junk_cache_group_size))
                                        .setText(FileSizeFormatter.formatSizeWithUnit(groupList.appCacheSize));
                                if (item.level == 2) {
                                    TreeNode sysItemParent = new TreeNode();

                                    boolean checked = true;
                                    for (String path : cacheExcludedPaths) {
                                        if (path.equals(item.path)) {
                                            checked = false;
                                        }
                                    }
                                    sysItemParent.data = item;
                                    sysItemParent.expanded = checked;
                                    if (this.parentFragment.get().junkGroups != null && this.parentFragment.get().junkGroups.size() > 0) {
                                        // Categories 1 and 7 are labelled as system cache and
                                        // placed first.
                                        if (item.category != 1 && item.category != 7) {
                                            // Category 41 is labelled as custom scan. It is
                                            // inserted at index 0 unless the first row is category
                                            // 1 or 7, in which case it goes at index 1, just after
                                            // that row.
                                            if (item.category == 41) {
                                                if (this.parentFragment.get().junkGroups.get(0).items.size() == 0) {
                                                    item.packageName = this.parentFragment.get().getString(R.string.customscan_title);
                                                    item.path = this.parentFragment.get().getString(R.string.customscan_title);
                                                } else if (((AppScanItem) this.parentFragment.get().junkGroups.get(0).items.get(0).data).category != 1 && ((AppScanItem) this.parentFragment.get().junkGroups.get(0).items.get(0).data).category != 7) {
                                                    item.packageName = this.parentFragment.get().getString(R.string.customscan_title);
                                                    item.path = this.parentFragment.get().getString(R.string.customscan_title);
                                                    this.parentFragment.get().junkGroups.get(0).addItemAt(sysItemParent, 0);
                                                } else {
                                                    item.packageName = this.parentFragment.get().getString(R.string.customscan_title);
                                                    item.path = this.parentFragment.get().getString(R.string.customscan_title);
                                                    this.parentFragment.get().junkGroups.get(0).addItemAt(sysItemParent, 1);
                                                }
                                            }
                                            // Every category other than 1 and 7 also reaches this
                                            // append.
                                            this.parentFragment.get().junkGroups.get(0).addItem(sysItemParent);
                                        } else {
                                            item.packageName = this.parentFragment.get().getString(R.string.system_cache);
                                            item.path = this.parentFragment.get().getString(R.string.system_cache);
                                            this.parentFragment.get().junkGroups.get(0).addItemAt(sysItemParent, 0);
                                        }
                                    }
                                } else {
                                    this.scanCount++;
                                    Logger.debug("xxxxxx", "Count " + this.scanCount);
                                    List<TreeNode> children = this.parentFragment.get().junkGroups.get(0).items;
                                    AppGroupNode node;
                                    // Category 1 items merge into an existing first row of
                                    // category 1, so all system cache results share one app group
                                    // row.
                                    if (children.size() > 0 && ((AppScanItem) children.get(0).data).category == 1 && item.category == 1) {
                                        node = (AppGroupNode) children.get(0);
                                    } else {
                                        node = new AppGroupNode();
                                    }
                                    if (item.category == 1) {
                                        item.path = this.parentFragment.get().getString(R.string.system_cache);
                                        item.packageName = this.parentFragment.get().getString(R.string.system_cache);
                                        for (FileStats fileStats : item.fileStats) {
                                            node.addChild(JunkClearFragment.createJunkItem(JunkClearFragment.this.getActivity(), fileStats));
                                        }
                                        node.sortChildren();
                                    }
                                    boolean checked = true;
                                    for (String path : cacheExcludedPaths) {
                                        if (path.equals(item.path)) {
                                            checked = false;
                                        }
                                    }
                                    boolean addNode = true;
                                    // A reused row already has data, so the new item's size and
                                    // file stats are added to it and the row is not added again.
                                    if (node.data == null) {
                                        node.data = item;
                                    } else {
                                        AppScanItem data = (AppScanItem) node.data;
                                        data.size += item.size;
                                        data.fileStats.addAll(item.fileStats);
                                        addNode = false;
                                    }
                                    node.expanded = checked;
                                    if (this.parentFragment.get().junkGroups != null && this.parentFragment.get().junkGroups.size() > 0 && addNode) {
                                        // Other categories go through mergeAppNode, which decides
                                        // how the row joins group 0.
                                        if (item.category == 1) this.parentFragment.get().junkGroups.get(0).addItem(node);
                                        else this.parentFragment.get().junkGroups.get(0).mergeAppNode(node);
                                    }
                                }
                                JunkClearFragment fragment1 = this.parentFragment.get();
                                // Each accepted item raises the running total, and message 1 shows
                                // it and picks the animation level.
                                fragment1.totalJunkSize += item.size;
                                JunkClearFragment.this.sendSizeUpdate(fragment1.totalJunkSize);
                            }
                        }
                        break;

                    // Apk scan item: only items with expanded set are added, always checked, at
                    // the end of group 1.
                    case 3:
                        if (msg.obj != null && this.parentFragment.get().groupListView != null) {
                            AppScanItem item = (AppScanItem) msg.obj;
                            if (item.expanded) {
                                JunkScanGroupList groupList = this.parentFragment.get().groupListView;
                                groupList.apkSize += item.size;
                                ((TextView) groupList.findViewById(R.id.apk_layout).findViewById(R.id.junk_apk_group_size))
                                        .setText(FileSizeFormatter.formatSizeWithUnit(groupList.apkSize));
                                TreeNode apkItemParent = new TreeNode();
                                apkItemParent.data = item;
                                apkItemParent.expanded = true;
                                if (this.parentFragment.get().junkGroups != null && this.parentFragment.get().junkGroups.size() > 1) {
                                    JunkClearFragment fragment2 = this.parentFragment.get();
                                    fragment2.junkGroups.get(1).addItem(apkItemParent);
                                    fragment2.totalJunkSize += item.size;
                                    JunkClearFragment.this.sendSizeUpdate(fragment2.totalJunkSize);
                                }
                            }
                        }
                        break;

                    // One scanned path: steps the bar by one and shows the path, without its
                    // storage root, as the scan hint in both places.
                    case 5:
                        if (msg.obj != null) {
                            JunkClearFragment fragment1 = this.parentFragment.get();
                            if (!fragment1.getActivity().isFinishing() && fragment1.progressBar != null) {
                                fragment1.progressBar.setProgress(fragment1.progressBar.getProgress() + 1);
                            }
                            JunkClearFragment fragment2 = this.parentFragment.get();
                            String path = (String) msg.obj;
                            try {
                                fragment2.scanHintView.setText(
                                        fragment2.getString(R.string.scan) + " " + StoragePathUtils.stripStorageRoot(path));
                                fragment2.headerHintView.setText(
                                        fragment2.getString(R.string.scan) + " " + StoragePathUtils.stripStorageRoot(path));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case 6:
                        this.parentFragment.get().mergeScanResults();
                        break;

                    // Other-cache item for group 3. A package already listed has its size
                    // increased instead of getting a second row; a new selected item goes first,
                    // and a new unselected one goes last.
                    case 7:
                        if (msg.obj != null && this.parentFragment.get().groupListView != null) {
                            AppScanItem item = (AppScanItem) msg.obj;
                            if (item.packageName != null && item.expanded) {
                                this.parentFragment.get().groupListView.addOtherCacheSize(item);
                                TreeNode otherCacheItemParent = new TreeNode();
                                otherCacheItemParent.data = item;
                                otherCacheItemParent.expanded = true;
                                if (this.parentFragment.get().junkGroups != null && this.parentFragment.get().junkGroups.size() > 3) {
                                    boolean existing = false;
                                    for (TreeNode temp : this.parentFragment.get().junkGroups.get(3).items) {
                                        if (((AppScanItem) temp.data).packageName.equals(item.packageName)) {
                                            ((AppScanItem) temp.data).size += item.size;
                                            existing = true;
                                        }
                                    }
                                    // An existing row is enlarged, so the group's size figure is
                                    // increased here to match.
                                    if (existing) {
                                        ((SizeStats) this.parentFragment.get().junkGroups.get(3).data).size += item.size;
                                    } else if (((AppScanItem) otherCacheItemParent.data).isSelected) {
                                        this.parentFragment.get().junkGroups.get(3).addItemAt(otherCacheItemParent, 0);
                                    } else {
                                        this.parentFragment.get().junkGroups.get(3).addItem(otherCacheItemParent);
                                    }
                                    JunkClearFragment fragment1 = this.parentFragment.get();
                                    fragment1.totalJunkSize += item.size;
                                    JunkClearFragment.this.sendSizeUpdate(fragment1.totalJunkSize);
                                    break;
                                }
                            }
                        }
                        break;
                    // Residual item for group 2, whose only path child is the item's sizeText.
                    case 8: {
                        if (msg.obj != null && this.parentFragment.get().groupListView != null) {
                            AppScanItem item = (AppScanItem) msg.obj;
                            JunkScanGroupList groupList = this.parentFragment.get().groupListView;
                            groupList.residualSize += item.size;
                            ((TextView) groupList.findViewById(R.id.residual_layout).findViewById(R.id.junk_residual_group_size))
                                    .setText(FileSizeFormatter.formatSizeWithUnit(groupList.residualSize));
                            ContainerNode residualNode = new ContainerNode();
                            boolean checked = true;
                            for (String path : residualExcludedPaths) {
                                if (path.equals(item.path)) {
                                    checked = false;
                                }
                            }
                            residualNode.data = item;
                            residualNode.expanded = checked;
                            residualNode.children.add(item.sizeText);
                            // The break sits inside this check, so a null message object, a
                            // missing group view, or a list without index 2 goes on into case 9.
                            if (this.parentFragment.get().junkGroups != null && this.parentFragment.get().junkGroups.size() > 2) {
                                JunkClearFragment fragment1 = this.parentFragment.get();
                                fragment1.junkGroups.get(2).addItem(residualNode);
                                fragment1.totalJunkSize += item.size;
                                JunkClearFragment.this.sendSizeUpdate(fragment1.totalJunkSize);
                                break;
                            }
                        }
                    }
                        // falls through to showing the scan result
                    case 9:
                        this.parentFragment.get().showScanResult();
                        break;

                    case 10: {
                        Object gradientColor = msg.obj;
                        break;
                    }

                    // Advances the clean queue after a delete. When the view was destroyed
                    // mid-clean, the step is only remembered for message 15. The list is not
                    // refreshed here.
                    case 11:
                        if (!this.parentFragment.get().pendingCleanUpdate) {
                            this.parentFragment.get().cleanDonePending = false;
                            this.parentFragment.get().cleanNextItem();
                        } else {
                            this.parentFragment.get().cleanDonePending = true;
                        }
                        skipRefresh = true;
                        break;

                    case 12:
                        if (msg.obj != null) {
                            Object color = msg.obj;
                        }
                        break;

                    // Shows the given path, without its storage root, as the current clean hint in
                    // both hint views.
                    case 13:
                        if (msg.obj != null) {
                            JunkClearFragment fragment2 = this.parentFragment.get();
                            String path = (String) msg.obj;
                            try {
                                fragment2.scanHintView.setText(
                                        fragment2.getString(R.string.clean_str) + " " + StoragePathUtils.stripStorageRoot(path));
                                fragment2.headerHintView.setText(
                                        fragment2.getString(R.string.clean_str) + " " + StoragePathUtils.stripStorageRoot(path));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    // Lifts the deferral set in onDestroyView and replays a message 11 that
                    // arrived while it was set.
                    case 15:
                        this.parentFragment.get().pendingCleanUpdate = false;
                        if (this.parentFragment.get().cleanDonePending) {
                            this.sendEmptyMessage(11);
                        }
                        break;

                    // Adds the item's size to the other-cache figure and the running total. Only
                    // level 2 items get a row, at the end of group 3.
                    case 16:
                        if (msg.obj != null && this.parentFragment.get().groupListView != null) {
                            AppScanItem item = (AppScanItem) msg.obj;
                            if (item.expanded) {
                                boolean checked = true;
                                for (String path : apkExcludedPaths) {
                                    if (path.equals(item.path)) {
                                        checked = false;
                                    }
                                }
                                this.parentFragment.get().groupListView.addOtherCacheSize(item);
                                if (item.level == 2) {
                                    TreeNode apkParent = new TreeNode();
                                    apkParent.data = item;
                                    apkParent.expanded = checked;
                                    if (this.parentFragment.get().junkGroups != null && this.parentFragment.get().junkGroups.size() > 0) {
                                        this.parentFragment.get().junkGroups.get(3).addItem(apkParent);
                                    }
                                }
                                JunkClearFragment fragment1 = this.parentFragment.get();
                                fragment1.totalJunkSize += item.size;
                                JunkClearFragment.this.sendSizeUpdate(fragment1.totalJunkSize);
                            }
                        }
                        break;

                    case 20:
                    case 21:
                        this.parentFragment.get().getActivity().isFinishing();
                        break;

                    case 22:
                        this.parentFragment.get().getActivity().isFinishing();
                        break;

                    default:
                        break;
                }
                // Every handled message except 11 redraws the result list afterwards.
                if (!skipRefresh && this.parentFragment.get().junkListAdapter != null) {
                    this.parentFragment.get().junkListAdapter.notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Maps the progress animator's value onto the progress bar and sends a gradient colour message
     * for each frame.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final class ProgressAnimListener implements ValueAnimator.AnimatorUpdateListener {
        final JunkClearFragment fragment;
        final int divisor;

        ProgressAnimListener(JunkClearFragment fragment, int divisor) {
            this.fragment = fragment;
            this.divisor = divisor;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            int progress = (Integer) animation.getAnimatedValue();
            int[] gradientColors = CleanerConstants.gradientColors[progress];
            Message msg = Message.obtain();
            msg.obj = gradientColors;
            msg.what = 10;
            JunkClearFragment.this.handler.sendMessage(msg);
            if (JunkClearFragment.this.isAdded()) {
                int maxProgress = (Integer) PreferenceHelper.getValue("count_app_cache", 100, JunkClearFragment.this.getActivity()) + (Integer) PreferenceHelper.getValue("count_junk_file", 100, JunkClearFragment.this.getActivity());
                // Scales the animated value by the bar's maximum over the divisor. For example,
                // value 45 with divisor 90 and maximum 200 sets 45 × 200 / 90 = 100, and the final
                // value 90 sets 200.
                JunkClearFragment.this.setProgress(progress * maxProgress / this.divisor);
            }
        }
    }
}
