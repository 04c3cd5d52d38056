/*
 * Confirmation dialog for one group of similar photos. It shows the count and a total built from
 * each item's startOffset, then fills up to four preset image views. A photo with an in-memory
 * thumbnail is shown directly, rotated first when its index field matches an EXIF 90, 180 or 270
 * orientation. A photo without one is loaded by AQuery from its path or, when the path is empty,
 * from its name. OK calls OnGroupConfirmListener.confirm when a listener is set, and both buttons
 * close the dialog.
 */
package com.jalrolix.cleaner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.jalrolix.cleaner.model2.PhotoItem;
import com.jalrolix.cleaner.ui.view.ButtonFlat;
import com.jalrolix.cleaner.utils.BitmapUtils;
import com.jalrolix.cleaner.utils.FileSizeFormatter;
import com.jalrolix.cleaner.utils.PackageUtils;
import com.androidquery.AQuery;
import com.viewquery.bitmap.BitmapCache;

import java.util.List;

public final class SimilarPhotoGroupDialog extends Dialog implements View.OnClickListener {
  ButtonFlat okButton;
  public OnGroupConfirmListener listener;

  private Context context;
  private List<PhotoItem> photos;
  private CheckBox checkBox;
  private DisplayImageOptions displayOptions;

  public SimilarPhotoGroupDialog(Context context, List<PhotoItem> photos) {
    super(context, R.style.ProcessCleanDialog);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.photos = photos;
    this.context = context;
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    // Universal Image Loader options. The empty_photo drawable stands in for empty, failed and
    // loading images, results are cached in memory and on disk, and EXIF data is honoured. Images
    // fade in over 300 ms and are decoded as RGB_565, which uses two bytes per pixel instead of
    // four for ARGB_8888.
    displayOptions = builder.showImageForEmptyUri(R.drawable.empty_photo)
        .showImageOnFail(R.drawable.empty_photo)
        .showImageOnLoading(R.drawable.empty_photo)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(300))
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
  }

  public final void onClick(View view) {
    switch (view.getId()) {
      case R.id.cancel_button:
        dismiss();
        break;
      case R.id.ok_button:
        if (listener != null) {
          checkBox.isChecked();
          listener.confirm();
        }
        dismiss();
        break;
    }
  }

  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pic_dialog);
    checkBox = (CheckBox) findViewById(R.id.check);
    findViewById(R.id.cancel_button).setOnClickListener(this);
    okButton = (ButtonFlat) findViewById(R.id.ok_button);
    okButton.setOnClickListener(this);
    okButton.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
    checkBox.setChecked(true);
    checkBox.setBackgroundDrawable(
        context.getResources().getDrawable(R.drawable.ic_checkbox_checked));
    // One AQuery instance is reused for every thumbnail and retargeted with id() before each image
    // call.
    final AQuery helper = new AQuery(context);
    long totalSize = 0;
    LinearLayout allLayout = (LinearLayout) findViewById(R.id.ll_image_layout);
    for (PhotoItem info : photos) {
      // The total shown as the group size is the sum of startOffset over all photos, including
      // those beyond the four thumbnails. For example, values 100 and 250 give 350.
      totalSize += info.startOffset;
    }
    ((TextView) findViewById(R.id.pic_number)).setText(
        context.getString(R.string.selected_picture)
            + " "
            + photos.size()
            + " "
            + context.getString(R.string.photos));
    ((TextView) findViewById(R.id.pic_size)).setText(
        context.getString(R.string.similar_one_group_size)
            + " "
            + FileSizeFormatter.formatSizeWithUnit(totalSize));
    // Show at most four thumbnails, rotated by their EXIF orientation value
    for (int i = 0; i < photos.size() && i < 4; i++) {
      // The layout must hold an ImageView at each child index used, which is up to index 3.
      ImageView childImg = (ImageView) allLayout.getChildAt(i);
      PhotoItem info = photos.get(i);
      Bitmap thumb = info.thumbnail;
      String name = info.name;
      if (thumb != null) {
        Bitmap proThumb = null;
        // The index field is compared against EXIF orientation constants. Any other value,
        // including normal orientation, leaves the thumbnail unrotated.
        int orientation = info.index;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_ROTATE_90
            || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
          switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180: {
              proThumb = BitmapUtils.rotate(thumb, 180.0f);
              helper.id(childImg).image(proThumb);
              break;
            }
            case ExifInterface.ORIENTATION_ROTATE_90: {
              proThumb = BitmapUtils.rotate(thumb, 90.0f);
              helper.id(childImg).image(proThumb);
              break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
              proThumb = BitmapUtils.rotate(thumb, 270.0f);
              helper.id(childImg).image(proThumb);
              break;
            }
          }
        }
        // This call decides what is finally displayed: the rotated bitmap if one was made,
        // otherwise the original thumbnail.
        if (proThumb != null) {
          helper.id(childImg).image(proThumb);
        } else {
          helper.id(childImg).image(thumb);
        }
      } else {
        // A bitmap from BitmapCache for the helper's view is passed as the preset image for the
        // load below.
        Bitmap defaultThumb = BitmapCache.getBitmap(helper.getView());
        if (!TextUtils.isEmpty(info.path)) {
          // Loads from the file path with memory caching off, file caching on, and a target width
          // of 48 dp converted to pixels. No fallback image or animation is requested.
          helper.id(childImg).image(info.path, false, true, PackageUtils.dpToPx(context, 48), 0, defaultThumb, 0);
        } else {
          helper.id(childImg)
              .image(name, false, true, PackageUtils.dpToPx(context, 48), 0, defaultThumb, 0);
        }
      }
    }
  }

  public interface OnGroupConfirmListener {
    void confirm();
  }
}
