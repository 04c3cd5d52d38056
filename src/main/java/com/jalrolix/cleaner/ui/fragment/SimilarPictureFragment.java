/*
 * Finds groups of near-duplicate photos and lets the user delete chosen copies, keeping the copy
 * with the highest edge-energy score in each group. A background thread hashes media-store images
 * and clusters them by Hamming distance. It sends each group to the main-thread handler, which
 * appends it to the list that PictureAdapter shows; a last message ends the scan.
 * PictureDeleteThread handles deletes. When it cannot remove a file directly, it posts an event to
 * onEventMainThread and blocks on LOCK until the main thread, the storage-access dialog or the
 * folder picker reports an outcome through deleteSucceeded.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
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
import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ApplicationEx;
import com.jalrolix.cleaner.model3.DeleteProgress;
import com.jalrolix.cleaner.adapter.ImageGridAdapter;
import com.jalrolix.cleaner.model2.NamedFlag;
import com.jalrolix.cleaner.model2.PhotoItem;
import com.jalrolix.cleaner.model2.ScanGroup;
import com.jalrolix.cleaner.database.FileDatabase;
import com.jalrolix.cleaner.logging.Logger;
import com.jalrolix.cleaner.model.NameHolder;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.scan.StorageUtils;
import com.jalrolix.cleaner.ui.dialog.CustomViewDialog;
import com.jalrolix.cleaner.ui.dialog.RecycleDialog;
import com.jalrolix.cleaner.ui.dialog.SimilarPhotoGroupDialog;
import com.jalrolix.cleaner.ui.view.JunkProgressBar;
import com.jalrolix.cleaner.ui.view.MyGridView;
import com.jalrolix.cleaner.utils.FileSizeFormatter;
import com.jalrolix.cleaner.utils.PerceptualHasher;
import com.jalrolix.cleaner.imagededup.ImageDedup;
import com.jalrolix.cleaner.imagededup.ImageEntry;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SimilarPictureFragment extends BaseFragment {
    /**
     * Shared monitor for the delete handshake. PictureDeleteThread waits on it after posting a
     * NameHolder event, and each main-thread path that finishes or abandons that delete calls
     * notifyAll on it.
     */
    public static final Object LOCK = new Object();
    /**
     * Set by SimilarPictureFragment$$ViewBinder when the view is bound and set back to null when
     * it is unbound.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    private Thread scanThread;
    private ContentResolver resolver;
    private ListView listView;
    private View footerView;
    /**
     * This same list object is PictureAdapter's data, so adds and removals reach the screen only
     * after notifyDataSetChanged is called.
     */
    private ArrayList<ScanGroup> groups;
    private PictureAdapter adapter;
    /**
     * Path of the file whose delete is waiting on the folder picker. onEventMainThread sets it
     * before trying a storage-access route, and onActivityResult reads it to retry.
     */
    private String pendingPath = "";
    /**
     * Outcome of the current file delete. It is written on the main thread before LOCK is notified
     * and read by PictureDeleteThread after its wait returns.
     */
    private boolean deleteSucceeded = false;
    private TextView pathText;
    private TextView totalText;
    Handler uiHandler = new Handler();
    private TextView sizeText;
    private TextView sizeUnitText;
    /**
     * Supplies gridSize for scaling and computes the hash array in computeGrayArray.
     */
    private PerceptualHasher hasher;
    private TextView statusText;
    private JunkProgressBar progressBar;
    private SwitchCompat bestSwitch;
    private SwitchCompat headerBestSwitch;
    private Button deleteButton;
    private AQuery viewHolder;
    private AQuery headerViewHolder;
    // Cached gray arrays and sharpness values, keyed by image path
    private HashMap grayCache;
    /**
     * Snapshot taken when the delete button is tapped; it feeds both the confirm dialog and the
     * delete thread.
     */
    List<PhotoItem> selectedItems;
    /**
     * Applies one image's check change sent as a broadcast. The intent names the group by its
     * minute-precision date label and the image by name, which holds the file path set during the
     * scan. Every group with that label is searched, so two groups from the same minute both
     * receive the change. The sender can skip the adapter refresh by passing isNotifyAdapter
     * false.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            boolean notifyAdapter = intent.getBooleanExtra("isNotifyAdapter", true);
            final NamedFlag imageEntry = (NamedFlag) intent
                    .getSerializableExtra("image_intent");

            // With no groups yet, the broadcast changes nothing and the button is left alone.
            if (groups != null && groups.size() > 0) {
                for (ScanGroup group : groups) {
                    if (group.name.equals(intent.getStringExtra("image_title_time"))) {
                        List images = group.entries;

                        for (Object imageGroup : images) {
                            PhotoItem image = (PhotoItem) imageGroup;
                            if (imageEntry.name.equals(image.name)) {
                                image.selected = imageEntry.enabled;
                            }
                        }
                    }
                }
                if (notifyAdapter) {
                    adapter.notifyDataSetChanged();
                }
                updateSelectedSize();
                updateDeleteButton();
            }
        }
    };

    public static SimilarPictureFragment newInstance() {
        return new SimilarPictureFragment();
    }

    /**
     * Counts the items across all groups for the total label. Any exception, such as a
     * NullPointerException when groups is null, yields 0.
     */
    private int countPictures() {
        try {
            Iterator<ScanGroup> groupIterator = groups.iterator();
            int count = 0;
            while (groupIterator.hasNext()) {
                List elements = groupIterator.next().entries;
                for (Object element : elements) {
                    count++;
                }
            }
            return count;
        } catch (Exception ignored) {

        }
        return 0;
    }

    /**
     * Sums startOffset, which holds each image's byte size from the scan, over the selected items
     * and writes the sum into the delete button label. Example: selected items of 1,200,000 and
     * 300,000 bytes give 1,500,000, formatted by formatSizeWithUnit; a sum of 0 shows the bare
     * delete text. The sum is also returned for updateDeleteButton.
     */
    private long updateSelectedSize() {
        long size = 0;
        if ((groups != null) && (groups.size() > 0)) {
            Iterator<ScanGroup> groupIterator = groups.iterator();

            for (; groupIterator.hasNext(); ) {
                List items = groupIterator.next().entries;
                for (Object item : items) {
                    PhotoItem photo = (PhotoItem) item;
                    if (photo.selected) {
                        size += photo.startOffset;
                    }
                }
            }

        }
        if (size > 0L) {
            deleteButton.setText(getString(R.string.delete) + " " + FileSizeFormatter.formatSizeWithUnit(size));
        } else {
            deleteButton.setText(getString(R.string.delete));
        }
        return size;
    }

    /**
     * Enables the button only when the selected byte sum is above zero, and updates the label
     * through updateSelectedSize as a side effect. With no groups, the enabled state is left as it
     * was.
     */
    private void updateDeleteButton() {
        if ((groups != null) && (groups.size() > 0)) {
            if (updateSelectedSize() > 0L) {
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setEnabled(false);
            }
        }
    }

    /**
     * Asks the user to grant access to storage outside the primary volume so that a blocked delete
     * can continue. The delete thread is still waiting on LOCK while this shows. Cancel and the
     * 30-second timeout wake it with deleteSucceeded still false. OK opens the folder picker and
     * leaves the wake-up to onActivityResult.
     */
    private void showRecycleTips(Context context) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = layoutInflater.inflate(R.layout.dialog_recycle_tips, null);
        TextView headerText = (TextView) dialogLayout.findViewById(R.id.header_text);
        final TextView autoCancelText = (TextView) dialogLayout.findViewById(R.id.auto_cancel_text);
        TextView contentText = (TextView) dialogLayout.findViewById(R.id.content_text);
        LinearLayout dontAsk = (LinearLayout) dialogLayout.findViewById(R.id.dont_ask_layout);
        final TextView dontAskCheck = (TextView) dontAsk.findViewById(R.id.dont_ask_check);
        // The check mark mirrors ApplicationEx.dontAskSdCardForPictures. While it is set, later deletes outside
        // primary storage show an error toast instead of this dialog.
        dontAskCheck.setBackgroundResource(((ApplicationEx) getActivity().getApplication()).dontAskSdCardForPictures ? R.drawable.checked : R.drawable.unchecked);
        // Flips the application-wide flag and its check mark. The flag is reset to false each time
        // a scan starts.
        dontAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationEx application = (ApplicationEx) getActivity().getApplication();
                if (application.dontAskSdCardForPictures) {
                    application.dontAskSdCardForPictures = false;
                    dontAskCheck.setBackgroundResource(R.drawable.unchecked);
                } else {
                    application.dontAskSdCardForPictures = true;
                    dontAskCheck.setBackgroundResource(R.drawable.checked);
                }
            }
        });
        headerText.setText(R.string.tit_choose_sdcard);
        contentText.setText(getString(R.string.con_choose_sdcard));
        final CustomViewDialog dialog = new CustomViewDialog(context, dialogLayout);
        // A single button label is set here; the cancel and OK actions come from the two listeners
        // below.
        dialog.buttonText = context.getString(R.string.ok);

        dialog.cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                synchronized (LOCK) {
                    LOCK.notifyAll();
                }
            }
        };
        // Request code 44 routes the picker's answer to onActivityResult. LOCK is not notified
        // here, because the retry there does that.
        dialog.okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, 44);
                dialog.dismiss();
            }
        };
        // Runs when the countdown ends. The isAdded and isShowing checks stop it from acting once
        // the fragment has left or the user has already closed the dialog.
        final Runnable toCancel = new Runnable() {
            public void run() {
                if (isAdded() && dialog.isShowing()) {
                    dialog.dismiss();
                    synchronized (LOCK) {
                        LOCK.notifyAll();
                    }
                }
            }
        };
        // Any dismissal removes a still-queued toCancel, so it cannot fire later.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                uiHandler.removeCallbacks(toCancel);
            }
        });
        dialog.show();
        // Counts down 30 seconds in one-second ticks and shows the whole seconds left; for
        // example, 12,400 ms left shows 12. This closes the dialog before the delete thread's
        // 35-second wait runs out. If the dialog is already gone, the timer cancels itself.
        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (isAdded() && dialog.isShowing()) {
                    autoCancelText.setText(Html.fromHtml(getString(R.string.auto_cancel_text, millisUntilFinished / 1000)));
                } else {
                    cancel();
                }

            }

            public void onFinish() {
                if (isAdded() && dialog.isShowing()) {
                    uiHandler.post(toCancel);
                } else {
                    cancel();
                }
            }
        }.start();
    }

    /**
     * Deletes targetPath through the storage-access tree stored as uriPath. If the document does
     * not exist and the path is outside primary storage, the access prompt is shown again, and its
     * outcome wakes the waiting thread. Otherwise the file and its FileDatabase record are
     * removed, success is recorded and LOCK is notified.
     */
    private void deleteFileByUri(Context context, String targetPath, String uriPath) throws FileNotFoundException {
        DocumentFile documentFile = StorageUtils.documentFileFor(context, uriPath, new File(targetPath).getPath());

        if (!documentFile.exists() && !targetPath.startsWith(Environment.getExternalStorageDirectory().getPath())) {
            showRecycleTips(context);
        } else {
            documentFile.delete();
            FileDatabase.getInstance(context);
            FileDatabase.deleteFile(targetPath);
            deleteSucceeded = true;
            synchronized (LOCK) {
                LOCK.notifyAll();
            }
        }
    }

    /**
     * Splits a byte count into short number text and a unit label. Unit level 2 shows MB, level 3
     * shows GB, and any other level shows KB.
     */
    static void updateSizeLabel(SimilarPictureFragment fragment, long bytes) {
        fragment.sizeText.setText(FileSizeFormatter.formatSizeShort(bytes));

        switch (FileSizeFormatter.sizeUnitLevel(bytes)) {
            case 2:
                fragment.sizeUnitText.setText(R.string.mb);
                break;
            case 3:
                fragment.sizeUnitText.setText(R.string.gb);
                break;
            default:
                fragment.sizeUnitText.setText(R.string.kb);
        }
    }

    /**
     * Shows the confirm dialog for selectedItems unless the activity is finishing, and swallows
     * any error from show. The listener is attached after show but before any tap can reach it. On
     * confirm it deletes fragment.selectedItems as read at that moment.
     */
    static void showGroupDialog(final SimilarPictureFragment fragment, final SimilarPictureFragment currentFragment) {
        SimilarPhotoGroupDialog dialog = new SimilarPhotoGroupDialog(fragment.getActivity(), currentFragment.selectedItems);

        try {
            if (!fragment.getActivity().isFinishing())
                dialog.show();
        } catch (Exception exception) {
        }

        dialog.listener = new SimilarPhotoGroupDialog.OnGroupConfirmListener() {
            @Override
            public final void confirm() {
                deleteSelected(fragment, fragment, fragment.selectedItems);
            }
        };
    }

    /**
     * A non-cancellable progress dialog appears only for more than two items: three selected items
     * show it, two do not. Message 2 from the thread dismisses it. The deleting itself runs on a
     * new PictureDeleteThread.
     */
    static void deleteSelected(SimilarPictureFragment fragment, SimilarPictureFragment currentFragment, List<PhotoItem> items) {
        if (items.size() > 2 && !currentFragment.getActivity().isFinishing()) {
            currentFragment.progressDialog = new RecycleDialog(currentFragment.getActivity(), 2);
            currentFragment.progressDialog.setCancelable(false);
            currentFragment.progressDialog.show();
        }

        fragment.new PictureDeleteThread(currentFragment, items).start();
    }

    /**
     * Returns the item's hash array and sets its score. If dimensions is already filled, it is
     * returned as is. Otherwise the file path (path, else name) is looked up in the cache loaded
     * at scan start. On a miss the image is decoded small, scaled to the hasher grid, hashed and
     * scored. The result is then written back to the preferences that scanSimilarPictures cleared.
     */
    private int[] computeGrayArray(PhotoItem imageEntry) {
        int[] grayArrayList = imageEntry.dimensions;

        if ((grayArrayList == null) || (grayArrayList.length <= 0)) {
            grayArrayList = new int[64];
            String str = imageEntry.name;
            if (!TextUtils.isEmpty(imageEntry.path)) {
                str = imageEntry.path;
            }
            // With no usable path, the fresh 64-entry array is returned and nothing is cached or
            // scored.
            if (TextUtils.isEmpty(str)) {
                return grayArrayList;
            }
            if (str.equals("")) {
                return grayArrayList;
            }
            double edgeEnergy = 0.0D;
            // A cache hit needs both the hash string and its score key. The hash is stored as one
            // decimal digit per character, so each character parses back to one value. An
            // unparsable score leaves edgeEnergy at 0.
            if ((grayCache.containsKey(str)) && grayCache.containsKey(str + "definition")) {
                char[] grayArray = ((String) grayCache.get(str)).toCharArray();
                for (int i = 0; i < grayArray.length; i++) {
                    grayArrayList[i] = Integer.parseInt(String.valueOf(grayArray[i]));
                }
                try {
                    edgeEnergy = Double.parseDouble((String) grayCache.get(str + "definition"));
                } catch (Exception ignored) {

                }
            } else {
                // The first pass reads only the bounds. The sample size is the smaller of
                // width/128 and height/128, each rounded. For example, 4000x3000 gives 31 and 23,
                // so the image decodes at 1/23. An image no larger than 128 on both sides decodes
                // at full size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(str, options);
                int width = options.outWidth;
                int height = options.outHeight;
                int inSampleSize = 1;
                if ((width > 128) || (height > 128)) {
                    int widthSampleSize = Math.round(width / 128F);
                    int heightSampleSize = Math.round(height / 128F);
                    inSampleSize = widthSampleSize < heightSampleSize ? widthSampleSize :
                            heightSampleSize;
                }
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(str, options);
                // An undecodable file gets 64 entries of 3. It returns here, so it gets no cache
                // write, no score and no stored dimensions.
                if (bitmap == null) {
                    for (int i = 0; i < 64; i++) {
                        grayArrayList[i] = 3;
                    }
                    return grayArrayList;
                }
                // Scale the decoded image down to the hasher's grid size
                Bitmap scaled;
                if (bitmap == null) {
                    scaled = null;
                } else {
                    // Each axis is scaled to gridSize on its own, so the aspect ratio is not kept.
                    // The full-size bitmap is recycled once the scaled copy exists.
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    float scaleX = (float) hasher.gridSize / bitmapWidth;
                    float scaleY = (float) hasher.gridSize / bitmapHeight;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleX, scaleY);
                    scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
                    bitmap.recycle();
                }
                // The same scaled bitmap yields both the hash and the edge energy used later to
                // pick the best picture.
                grayArrayList = hasher.computeHash(scaled);
                edgeEnergy = PerceptualHasher.computeEdgeEnergy(scaled);
            }
            // Joins the values into a digit string, for example {1,0,2} becomes "102", the form
            // the cache parse above reads back.
            String grayArray = "";
            SharedPreferences.Editor edit = getActivity().getSharedPreferences("image_grayArray_list", Context.MODE_PRIVATE).edit();
            for (int i = 0; i < grayArrayList.length; i++) {
                grayArray = grayArray + grayArrayList[i];
            }
            edit.putString(str, grayArray);
            edit.putString(str + "definition", String.valueOf(edgeEnergy));
            // commit writes synchronously on the scan thread.
            edit.commit();
            imageEntry.dimensions = grayArrayList;
            imageEntry.score = edgeEnergy;
        }
        return grayArrayList;
    }

    /**
     * Sums the byte sizes of every item in every group, selected or not, for the header size
     * label. It returns 0 when there are no groups.
     */
    static long totalSize(SimilarPictureFragment fragment) {
        long count = 0L;
        if (fragment.groups.size() == 0) {
            return count;
        }

        for (ScanGroup group : fragment.groups) {
            for (Object entry : group.entries) {
                count += ((PhotoItem) entry).startOffset;
            }
        }
        return count;
    }

    /**
     * Selects every item except those marked hidden, which is the highest-scoring picture of each
     * group, so that picture is always kept. Turning the switches on re-enters selectAll through
     * their listeners only when a switch actually changes state. The re-entry stops once both
     * switches are on.
     */
    static void selectAll(SimilarPictureFragment fragment) {
        if ((fragment.groups != null) && (fragment.groups.size() > 0)) {
            Iterator<ScanGroup> iterator = fragment.groups.iterator();

            while (iterator.hasNext()) {
                List entries = iterator.next().entries;

                for (Object obj : entries) {
                    PhotoItem item = (PhotoItem) obj;

                    if (item.hidden) {
                        item.selected = false;
                        continue;
                    }
                    item.selected = true;
                }
            }

            fragment.adapter.notifyDataSetChanged();
            refreshSummary(fragment);
        }
        fragment.bestSwitch.setChecked(true);
        fragment.headerBestSwitch.setChecked(true);
    }

    /**
     * Clears the selection on every item, hidden ones included. It then turns both switches off,
     * with the same bounded re-entry through their listeners as selectAll.
     */
    static void deselectAll(SimilarPictureFragment fragment) {
        if ((fragment.groups != null) && (fragment.groups.size() > 0)) {

            for (ScanGroup group : fragment.groups) {
                List items = group.entries;

                for (Object item : items) {
                    ((PhotoItem) item).selected = false;
                }
            }

            fragment.adapter.notifyDataSetChanged();
            refreshSummary(fragment);
        }
        fragment.bestSwitch.setChecked(false);
        fragment.headerBestSwitch.setChecked(false);
    }

    /**
     * Gathers the selected items group by group in list order into a new list. Later removals from
     * groups therefore do not shrink the list the delete thread walks.
     */
    static List collectSelected(SimilarPictureFragment fragment) {
        List targets = new ArrayList();
        Iterator<ScanGroup> iterator = fragment.groups.iterator();

        while (iterator.hasNext()) {
            List items = iterator.next().entries;

            for (Object item : items) {
                PhotoItem imageEntry = (PhotoItem) item;
                if (imageEntry.selected) {
                    targets.add(imageEntry);
                }
            }
        }
        return targets;
    }

    /**
     * Runs on scanThread. It loads the hash cache into grayCache and then empties the stored
     * preferences, so afterwards they hold only images placed in groups by this scan. Each bucket
     * from groupSimilarImages is hashed and split into groups. Each group goes to the handler as
     * message 1, and message 3 follows the last bucket. An exception prints and stops the scan
     * without sending message 3.
     */
    static void scanSimilarPictures(SimilarPictureFragment fragment) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SharedPreferences sharedPreferences = fragment.getActivity().getSharedPreferences("image_grayArray_list", Context.MODE_PRIVATE);

        fragment.grayCache = (HashMap) sharedPreferences.getAll();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        try {
            ArrayList<ImageEntry> images = ImageDedup.getAllShownImagesPath(fragment.getActivity());
            ArrayList<ArrayList<Integer>> sizeBuckets = ImageDedup.groupSimilarImages(images);
            Iterator<ArrayList<Integer>> bucketIterator = sizeBuckets.iterator();

            while (bucketIterator.hasNext()) {
                ArrayList<Integer> bucket = bucketIterator.next();

                // Every image in the bucket is hashed before any comparison, because the pairwise
                // loop reads hash directly.
                for (Integer idx : bucket) {
                    ImageDedup.computeImageHash(images.get(idx));
                }

                boolean[] checked = new boolean[bucket.size()];

                // Greedy clustering. The first unchecked index seeds a group and takes each later
                // unchecked index whose hash is close to the seed's; candidates are compared only
                // with the seed, never with each other. The outer loop stops one short of the end
                // because a last unchecked index alone can form no group.
                for (int i = 0; i < bucket.size() - 1; i++) {
                    if (!checked[i]) {
                        checked[i] = true;
                        ArrayList<Integer> matches = new ArrayList<Integer>();

                        matches.add(bucket.get(i));
                        for (int j = i + 1; j < bucket.size(); j++) {
                            if (!checked[j]) {
                                ImageEntry image1 = images.get(bucket.get(i));
                                ImageEntry image2 = images.get(bucket.get(j));
                                int distance;

                                // Two monochrome images must have identical hashes (distance 0).
                                // Any other pair matches at a distance up to 8: 8 joins the group
                                // and 9 does not.
                                if (image1.monochrome && image2.monochrome) {
                                    distance = ImageDedup.hammingDistance(image1.hash, image2.hash);
                                    if (distance <= 0) {
                                        matches.add(bucket.get(j));
                                        checked[j] = true;
                                    }
                                } else {
                                    distance = ImageDedup.hammingDistance(image1.hash, image2.hash);
                                    if (distance < 9) {
                                        matches.add(bucket.get(j));
                                        checked[j] = true;
                                    }
                                }
                            }
                        }
                        // A seed with no match forms no group.
                        if (matches.size() > 1) {
                            ScanGroup newGroup = new ScanGroup();
                            ArrayList entries = new ArrayList();
                            for (int j = 0; j < matches.size(); ++j) {
                                // startOffset carries the file size, timestamp the date taken, and
                                // endOffset the media-store id, which PictureDeleteThread uses as
                                // the _id of the row to delete.
                                PhotoItem imageEntry = new PhotoItem();
                                imageEntry.name = (images.get(matches.get(j)).path);
                                imageEntry.startOffset = (images.get(matches.get(j)).size);
                                imageEntry.timestamp = (images.get(matches.get(j)).dateTaken);
                                imageEntry.endOffset = (images.get(matches.get(j)).mediaId);
                                fragment.computeGrayArray(imageEntry);
                                // With the best-picture preference on, every item starts selected
                                // and the best one is unselected below.
                                if ((Boolean) PreferenceHelper.getValue("chooseBestPicture", true, fragment.getActivity())) {
                                    imageEntry.selected = true;
                                }
                                entries.add(imageEntry);
                            }

                            if (entries.size() > 0) {
                                // The highest score wins. On a tie the earlier item stays best,
                                // because the comparison is strict. hidden is set regardless of
                                // the preference, so selectAll never selects this item.
                                PhotoItem bestImage = (PhotoItem) entries.get(0);
                                for (int i1 = 1; i1 < entries.size(); i1++) {
                                    PhotoItem current = (PhotoItem) entries.get(i1);

                                    if (current.score > bestImage.score) {
                                        bestImage = current;
                                    }
                                }
                                bestImage.hidden = true;

                                if ((Boolean) PreferenceHelper.getValue("chooseBestPicture", true, fragment.getActivity())) {
                                    bestImage.selected = false;
                                }
                            }

                            newGroup.entries = entries;
                            // The group label is the first item's date taken to the minute; the
                            // receiver matches on it.
                            newGroup.name = dateFormatter.format(new Date(((PhotoItem) entries.get(0)).timestamp));

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = newGroup;
                            fragment.handler.sendMessage(msg);
                        }
                    }
                }
            }
            // Message 3 tells the main thread that every bucket has been processed.
            fragment.handler.sendEmptyMessage(3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void refreshSummary(SimilarPictureFragment fragment) {
        fragment.updateSelectedSize();
        fragment.updateDeleteButton();
    }

    /**
     * Builds the list with two headers and a footer, opens the handler gate, registers the
     * receiver and starts the scan at once. The best-picture toggle areas start disabled, and
     * message 3 enables them when the scan ends.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationEx.getInstance().similarPicturesActive = true;
        // Unregistered in onDestroy(). Check changes for single images arrive on this action.
        getActivity().registerReceiver(receiver, new IntentFilter("com.visc.cleaner.similar.picture"));
        View root = inflater.inflate(R.layout.activity_pic_similar, container, false);
        hasher = new PerceptualHasher();
        listView = (ListView) root.findViewById(R.id.similar_list);
        bestSwitch = (SwitchCompat) root.findViewById(R.id.switch_best_pic);
        // Both switches start from the stored chooseBestPicture value, which is true when unset.
        Boolean isChecked = PreferenceHelper.getValue("chooseBestPicture", true, getActivity());
        bestSwitch.setChecked(isChecked);
        bestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceHelper.putValueIn("chooseBestPicture", true, getActivity());
                    selectAll(SimilarPictureFragment.this);
                } else {
                    PreferenceHelper.putValueIn("chooseBestPicture", false, getActivity());
                    deselectAll(SimilarPictureFragment.this);
                }
            }
        });
        resolver = getActivity().getContentResolver();
        groups = new ArrayList<>();
        adapter = new PictureAdapter(getActivity(), groups);
        deleteButton = (Button) root.findViewById(R.id.bottom_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The selection is snapshotted here. With nothing selected, a toast replaces the
                // confirm dialog.
                selectedItems = collectSelected(SimilarPictureFragment.this);
                if ((selectedItems == null) || (selectedItems.size() == 0)) {
                    Toast.makeText(getActivity(), R.string.select_one_file,
                            Toast.LENGTH_SHORT).show();
                } else {
                    showGroupDialog(SimilarPictureFragment.this, SimilarPictureFragment.this);
                }
            }
        });
        View listViewHeader = View.inflate(getActivity(), R.layout.similar_listview_header, null);
        // The two headers take list positions 0 and 1, ahead of the group rows, and the footer is
        // not selectable.
        listView.addHeaderView(listViewHeader);
        View listViewHeaderSection = View.inflate(getActivity(), R.layout.similar_listview_section_new, null);
        listView.addHeaderView(listViewHeaderSection);
        footerView = View.inflate(getActivity(), R.layout.footer_duplicate_list, null);
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);
        pathText = (TextView) listViewHeader.findViewById(R.id.tv_scan_image_path);
        totalText = (TextView) listViewHeader.findViewById(R.id.total_found_image);
        progressBar = (JunkProgressBar) root.findViewById(R.id.similar_picture_progress);
        progressBar.setProgress(0);
        sizeText = (TextView) listViewHeader.findViewById(R.id.pic_size_text);
        sizeUnitText = (TextView) listViewHeader.findViewById(R.id.pic_size_unit);
        statusText = (TextView) listViewHeader.findViewById(R.id.tv_pic_status);
        viewHolder = new AQuery(root);
        headerViewHolder = new AQuery(listViewHeaderSection);
        // The delete button stays hidden and the spinner stays visible until message 3 arrives.
        viewHolder.id(R.id.bottom_button).visibility(View.GONE);
        viewHolder.id(R.id.pb_circle_pic).visible();
        viewHolder.id(R.id.img_title_icon)
                .image(
                        getResources().getDrawable(R.drawable.apk_type));
        // Resets the don't-ask flag so the storage prompt is offered again, and empties groups
        // before the scan adds to it.
        scanThread = new Thread() {
            public final void run() {
                ((ApplicationEx) getActivity().getApplication()).dontAskSdCardForPictures = false;
                groups.clear();
                scanSimilarPictures(SimilarPictureFragment.this);
            }
        };
        scanThread.start();
        PreferenceHelper.putValueIn("similar_picture_total_size", 0, getActivity());
        PreferenceHelper.putValueIn("isShouldShowSimilarPictureCard", false, getActivity());
        headerBestSwitch = (SwitchCompat) listViewHeaderSection.findViewById(R.id.header_switch_best_pic);
        headerBestSwitch.setChecked(isChecked);
        headerBestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceHelper.putValueIn("chooseBestPicture", true, getActivity());
                    selectAll(SimilarPictureFragment.this);
                } else {
                    PreferenceHelper.putValueIn("chooseBestPicture", false, getActivity());
                    deselectAll(SimilarPictureFragment.this);
                }
            }
        });
        // Flips the stored preference and the whole selection, disabling the area while the click
        // is handled. The trailing enabled(false) keeps it off until the scan finishes.
        viewHolder.id(R.id.best_click_layout).clicked(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        viewHolder.id(R.id.best_click_layout).enabled(false);
                        if ((Boolean) PreferenceHelper.getValue("chooseBestPicture", true, getActivity())) {
                            PreferenceHelper.putValueIn("chooseBestPicture", false, getActivity());
                            deselectAll(SimilarPictureFragment.this);
                        } else {
                            PreferenceHelper.putValueIn("chooseBestPicture", true, getActivity());
                            selectAll(SimilarPictureFragment.this);
                        }
                        viewHolder.id(
                                R.id.best_click_layout).enabled(true);
                    }
                }).enabled(false);

        // The header copy of the same toggle follows the same rules and is also enabled by message
        // 3.
        headerViewHolder.id(R.id.header_best_click_layout).clicked(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        headerViewHolder.id(R.id.header_best_click_layout).enabled(false);
                        if ((Boolean) PreferenceHelper.getValue("chooseBestPicture", true, getActivity())) {
                            PreferenceHelper.putValueIn("chooseBestPicture", false, getActivity());
                            deselectAll(SimilarPictureFragment.this);

                        } else {
                            PreferenceHelper.putValueIn("chooseBestPicture", true, getActivity());
                            selectAll(SimilarPictureFragment.this);
                        }
                        headerViewHolder.id(R.id.header_best_click_layout).enabled(true);
                    }
                }).enabled(false);
        // The floating best-picture bar appears once the first position, the top header, has
        // scrolled off, that is when firstVisibleItem is above 0.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 0) {
                    viewHolder.id(R.id.best_rl_layout).visible();
                } else {
                    viewHolder.id(R.id.best_rl_layout).visibility(View.GONE);
                }
            }
        });
        return root;
    }

    /**
     * Answer from the folder picker opened by showRecycleTips. On OK it derives uuidCard from the
     * tree URI, builds a document URI rooted at it, stores both and retries pendingPath through
     * deleteFileByUri. A cancelled pick wakes the thread with failure. An exception is only
     * logged, and the thread then wakes when its 35-second wait ends.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == 44 ) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri treeUri = resultData.getData();
                    if (resultData != null) {
                        DocumentFile document = DocumentFile
                                .fromTreeUri(getActivity(), treeUri);

                        // The text after the first 53 characters, up to the first encoded colon
                        // (%3A), is taken as uuidCard.
                        String path = document.getUri().toString().substring(53);
                        int index = path.indexOf("%3A");
                        String uuidCard = path.substring(0, index);
                        String uriStorage = "content://com.android.externalstorage.documents/tree/" + uuidCard + "%3A/document/" + uuidCard + "%3A";
                        // Storing the URI lets later failed deletes in onEventMainThread go
                        // straight to deleteFileByUri without prompting.
                        PreferenceHelper.putValueIn("ROOT_EXTERNAL_STORAGE", uuidCard, getActivity());
                        PreferenceHelper.putValueIn("URI_EXTERNAL_STORAGE", uriStorage, getActivity());
                        deleteFileByUri(getActivity(), pendingPath, uriStorage);
                    }

                } catch (Exception e) {
                    Logger.debug("xxxxxx", "onActivityResult " + e.getMessage());
                }

            } else {
                synchronized (LOCK) {
                    LOCK.notifyAll();
                }
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here lets the NameHolder posts from PictureDeleteThread reach
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setupToolbar(toolbar, getString(R.string.rsp_toolbar_title).toUpperCase(), true);
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    /**
     * Returns early when the activity's label is non-empty and differs from the app name.
     * Otherwise, once the scan spinner is gone and there are no groups, it shows the empty layout.
     * Any exception, such as getView returning null, is ignored.
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            PackageManager pm = getContext().getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(getActivity().getComponentName(), 0);
            String homeName = activityInfo.loadLabel(pm).toString();
            String appName = getResources().getString(R.string.app_name);
            if ((homeName != null) && (homeName != null && !"".equals(homeName)) && !appName.equals(homeName)) {
                return;
            }
            if (groups != null && groups.size() == 0 && getView().findViewById(R.id.pb_circle_pic).getVisibility() == View.GONE) {
                viewHolder.id(R.id.no_picture_layout).visible();
                deleteButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // do nothing
        }

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // With the flag cleared, the handler drops scan and delete messages that arrive after the
        // view is gone.
        ApplicationEx.getInstance().similarPicturesActive = false;
    }

    /**
     * Undoes the registrations made in onCreateView and onViewCreated. It also drops queued
     * handler messages and posted runnables, including the delete thread's pending list updates.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        ApplicationEx.getInstance().similarPicturesActive = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        getActivity().unregisterReceiver(receiver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        PreferenceHelper.putValueIn("CheckBestClicked", false, getActivity());
    }

    /**
     * Main-thread half of the delete handshake for a file that PictureDeleteThread could not
     * delete. It retries a plain delete, then uses a stored storage-access URI if there is one.
     * For paths outside primary storage on versions after KitKat it shows the access prompt. On
     * KitKat it removes only the database and media-store entries and records success. Each branch
     * notifies LOCK, leaves that to the prompt or picker, or falls through to the notify below.
     */
    public void onEventMainThread(NameHolder event) {
        FragmentActivity activity = getActivity();
        String path = event.name;
        // A missing file, an exception, or a case matching no branch ends below the try: LOCK is
        // notified there, and the delete fails at once with deleteSucceeded false.
        try {
            File file = new File(path);
            if (file.exists()) {
                if (file.delete()) {
                    Logger.debug("xxxxxx", "Delete file Ok");
                    FileDatabase.getInstance(activity);
                    FileDatabase.deleteFile(file.getPath());
                    deleteSucceeded = true;
                    synchronized (LOCK) {
                        LOCK.notifyAll();
                        return;
                    }
                }
                // Once a folder has been granted, its stored URI is used without prompting again.
                String uriStorage = PreferenceHelper.getValue("URI_EXTERNAL_STORAGE", "", getActivity());
                // Saved so that onActivityResult can retry this path after the user picks a
                // folder.
                pendingPath = path;
                if (uriStorage.length() > 0) {
                    deleteFileByUri(activity, path, uriStorage);
                    return;
                }
                // While dontAskSdCardForPictures is set, the prompt is skipped and the delete reports failure.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !path.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                    if (!((ApplicationEx) getActivity().getApplication()).dontAskSdCardForPictures) {
                        showRecycleTips(activity);
                        return;
                    }
                    // The toast and deleteSucceeded false report this item as failed to the
                    // waiting thread.
                    Toast.makeText(activity, R.string.error_delete_file, Toast.LENGTH_SHORT).show();
                    deleteSucceeded = false;
                    synchronized (LOCK) {
                        LOCK.notifyAll();
                        return;
                    }
                }
                // On KitKat the delete is recorded as done after only the FileDatabase and
                // media-store entries are removed.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    FileDatabase.getInstance(activity);
                    FileDatabase.deleteFile(file.getPath());
                    StorageUtils.deleteMediaEntry(activity, file.getPath());
                    deleteSucceeded = true;
                    synchronized (LOCK) {
                        LOCK.notifyAll();
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }

    /**
     * Main-thread receiver for scan and delete results: message 1 appends a group, 2 ends a
     * delete, 3 ends the scan, and 4 updates the scanned path and progress.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message is ignored while similarPicturesActive is false.
            if (!ApplicationEx.getInstance().similarPicturesActive)
                return;

            switch (msg.what) {
                case 1:
                    // Each new group updates the total size label, so the header grows while the
                    // scan runs.
                    groups.add((ScanGroup) msg.obj);
                    if ((groups != null) && (groups.size() > 0)) {
                        updateSizeLabel(SimilarPictureFragment.this, totalSize(SimilarPictureFragment.this));
                        adapter.notifyDataSetChanged();
                    } else {
                        deleteButton.setVisibility(View.GONE);
                    }
                    break;
                // obj is the thread's removed byte count, or -1 when its last item failed. On -1
                // only the progress dialog closes. Otherwise counts and sizes are recomputed from
                // groups, which the thread's posted runnables have already trimmed, and the button
                // is reset to disabled.
                case 2:
                    if ((progressDialog != null) && (!getActivity().isFinishing())) {
                        progressDialog.dismiss();
                    }

                    if ((Long) msg.obj > -1L) {
                        pathText.setText("");
                        totalText.setText(getString(R.string.total_found_image, countPictures()));
                        updateSizeLabel(SimilarPictureFragment.this, totalSize(SimilarPictureFragment.this));
                        adapter.notifyDataSetChanged();
                        deleteButton.setEnabled(false);
                        deleteButton.setText(getString(R.string.delete));

                        if ((groups == null) || (groups.size() == 0)) {
                            viewHolder.id(R.id.no_picture_layout).visible();
                            deleteButton.setVisibility(View.GONE);
                        }
                        System.out.println(msg.obj);
                    }
                    break;
                // End of scan: fills the progress bar and shows either the empty layout or the
                // counts and delete button. refreshSummary then applies the initial selection to
                // the button, and the best-picture toggles are enabled.
                case 3:
                    viewHolder.id(R.id.pb_circle_pic).visibility(View.GONE);
                    statusText.setText(getString(R.string.total));
                    progressBar.setProgress(progressBar.getMaxProgress());
                    updateSizeLabel(SimilarPictureFragment.this, totalSize(SimilarPictureFragment.this));

                    if ((groups == null) || (groups.size() == 0)) {
                        viewHolder.id(R.id.no_picture_layout).visible();
                        pathText.setText("");
                        totalText.setText(getString(R.string.total_found_image, 0));
                        deleteButton.setVisibility(View.GONE);
                    } else {
                        pathText.setText("");
                        totalText.setText(getString(R.string.total_found_image, countPictures()));
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                    refreshSummary(SimilarPictureFragment.this);
                    viewHolder.id(R.id.best_click_layout).enabled(true);
                    headerViewHolder.id(R.id.header_best_click_layout).enabled(true);
                    break;
                // An arg1 of 0 leaves the progress bar unchanged, and an obj that is not a String
                // is only printed.
                case 4:
                    if (msg.obj != null) {
                        if ((msg.obj instanceof String)) {
                            pathText.setText((String) msg.obj);
                        } else {
                            System.out.println(msg.obj.toString());
                        }
                    }
                    if (msg.arg1 != 0) {
                        progressBar.setProgress(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created by deleteSelected for deletes of more than two items and dismissed by message 2.
     */
    RecycleDialog progressDialog;

    /**
     * Deletes items one at a time off the main thread and reports through the fragment's handler.
     * deleteSucceeded, shared with the main thread, carries each item's outcome.
     */
    final class PictureDeleteThread extends Thread {
        final SimilarPictureFragment fragment;
        List<PhotoItem> items;

        public PictureDeleteThread(SimilarPictureFragment currentFragment, List<PhotoItem> items) {
            fragment = currentFragment;
            this.items = items;
        }

        public final void run() {
            DeleteProgress deleteProgress = new DeleteProgress();
            deleteProgress.count = items.size();
            long removedSize = 0;

            for (int i = 0; i < items.size(); i++) {
                PhotoItem imageEntry = items.get(i);
                File file = new File(imageEntry.name);

                // An existing file is first deleted directly. If that fails, the file is handed to
                // onEventMainThread, and this thread waits up to 35 seconds for the outcome.
                if (file.exists()) {
                    try {
                        if (!file.delete()) {
                            deleteSucceeded = false;

                            // Wait for the main thread to handle the delete request; it is posted
                            // under LOCK, so its notify cannot come before this wait
                            synchronized (LOCK) {
                                EventBus.getDefault().post(new NameHolder(file.getPath()));
                                try {
                                    LOCK.wait(35000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            deleteSucceeded = true;
                        }

                        // After a successful delete, the media-store row whose _id is endOffset is
                        // removed as well.
                        if (deleteSucceeded) {
                            // Resolver calls run under the resolver's monitor, so delete threads
                            // sharing this fragment do not run them at the same time.
                            synchronized (fragment.resolver) {
                                if (fragment.resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "_id = " + imageEntry.endOffset, null) > 0)
                                    deleteSucceeded = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // For a file that no longer exists, only its media-store row is deleted, and
                    // removing a row sets success.
                    synchronized (fragment.resolver) {
                        if (fragment.resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "_id = " + imageEntry.endOffset, null) > 0)
                            deleteSucceeded = true;
                    }
                }

                deleteProgress.size = i + 1;
                if (deleteSucceeded) {
                    // removedSize adds only the items counted as successes, using the same byte
                    // sizes the labels show.
                    removedSize += imageEntry.startOffset;

                    // Here items is this thread's own list, while fragment.groups is the
                    // screen's list: it changes on the main thread, with the adapter told at once,
                    // ahead of message 2.
                    fragment.handler.post(new Runnable() {
                        public void run() {
                            if ((items != null) && (fragment.groups != null)) {
                                Iterator<ScanGroup> groupIterator = fragment.groups.iterator();
                                while (groupIterator.hasNext()) {
                                    ScanGroup group = groupIterator.next();
                                    group.entries.remove(imageEntry);
                                    // A group left with a single picture, for example a pair that
                                    // lost one member, is dropped because it no longer holds a
                                    // match.
                                    if (group.entries.size() < 2) {
                                        groupIterator.remove();
                                    }
                                }
                            }
                            fragment.adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            // After all items, the storage roots are rescanned. Message 2 then reports
            // removedSize, or -1 if the final item failed.
            StorageUtils.scanStorageRoots(fragment.getContext());
            Message message = new Message();
            message.what = 2;
            message.obj = (deleteSucceeded ? removedSize : -1L);
            fragment.handler.sendMessage(message);
        }
    }

    /**
     * Row holder that keeps the grid found when the row was inflated.
     */
    public final class GridHolder {
        MyGridView gridView;

        GridHolder() {
        }
    }

    /**
     * One row per group. items is the fragment's groups list itself, so changes made there appear
     * after notifyDataSetChanged.
     */
    public final class PictureAdapter extends BaseAdapter {
        private Context context;
        private List<ScanGroup> items;
        private LayoutInflater inflater;

        public PictureAdapter(Context context, List<ScanGroup> gridViewContent) {
            this.context = context;
            items = gridViewContent;
            inflater = LayoutInflater.from(context);
        }

        private ScanGroup getItemAt(int position) {
            return items.get(position);
        }

        /**
         * A null list counts as zero rows.
         */
        public final int getCount() {
            if (items != null)
                return items.size();
            return 0;
        }

        public final Object getItem(int position) {
            return getItemAt(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through its GridHolder. The grid's tag holds the entries list it
         * currently shows, compared by reference. If it is the same list, only the grid adapter is
         * refreshed. A different list gets a new ImageGridAdapter with the row position and group
         * label.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            ScanGroup imageGroup = getItemAt(position);
            GridHolder gridHolder = null;
            View gridBox = null;
            String title = "";

            if (convertView == null) {
                gridHolder = new GridHolder();
                gridBox = inflater.inflate(R.layout.item_similar_list, null);
                gridHolder.gridView = ((MyGridView) gridBox.findViewById(R.id.item_grid_view));

                gridBox.setTag(gridHolder);
            } else {
                gridHolder = (GridHolder) convertView.getTag();
                gridBox = convertView;
            }
            try {
                title = imageGroup.name;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (gridHolder.gridView != null) {
                if (gridHolder.gridView.getTag() == imageGroup.entries) {
                    ((ImageGridAdapter) gridHolder.gridView.getAdapter()).notifyDataSetChanged();
                } else {
                    ImageGridAdapter gridAdapter = new ImageGridAdapter(
                            context, imageGroup.entries, position, title);
                    gridHolder.gridView.setTag(imageGroup.entries);
                    gridHolder.gridView.setAdapter(gridAdapter);
                }
            }

            return gridBox;
        }
    }
}
