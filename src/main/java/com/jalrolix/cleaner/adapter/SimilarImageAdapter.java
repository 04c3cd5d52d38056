/*
 * Pager adapter that shows one image per page for a list of NamedFlag entries, whose name is the
 * image's file path. The constructor builds display options once. These show empty_photo while
 * loading, for an empty URI and on failure, fade in over 300 ms, cache in memory and on disk, and
 * apply EXIF orientation. They decode to RGB_565, which uses two bytes per pixel instead of
 * ARGB_8888's four.
 */
package com.jalrolix.cleaner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.model2.NamedFlag;

import java.util.List;

public final class SimilarImageAdapter extends PagerAdapter {
    /**
     * Overwritten by every instantiateItem, so it holds the last page created, which need not be
     * the visible one.
     */
    private View currentView;
    private Context context;
    private List<NamedFlag> paths;
    private DisplayImageOptions options;

    public SimilarImageAdapter(Context context, List<NamedFlag> imagePaths) {
        this.context = context;
        this.paths = imagePaths;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.empty_photo);
        builder.showImageForEmptyUri(R.drawable.empty_photo);
        builder.showImageOnFail(R.drawable.empty_photo);
        builder.displayer(new FadeInBitmapDisplayer(300));
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        this.options = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public final int getCount() {
        return this.paths.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        this.currentView = View.inflate(this.context, R.layout.image_detail_gralley_item, null);
        ImageView imageView = (ImageView) this.currentView.findViewById(R.id.iv);
        ImageLoader.getInstance().displayImage("file://" + paths.get(position).name, imageView, this.options);
        // The page view itself is returned as the key object, which is why isViewFromObject
        // compares by identity and destroyItem casts it back to a View.
        container.addView(this.currentView);
        return this.currentView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
