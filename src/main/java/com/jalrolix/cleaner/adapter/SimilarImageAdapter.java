package com.jalrolix.cleaner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.i.t;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.model2.NamedFlag;

import java.util.List;

/**
 * One view per NamedFlag entry. Each view is inflated when requested and removed from its
 * container when released.
 */
public final class SimilarImageAdapter extends t {
    private View currentView;
    private Context context;
    private List<NamedFlag> paths;
    private c_2 options;

    public SimilarImageAdapter(Context context, List imagePaths) {
        this.context = context;
        this.paths = imagePaths;
        c_2.a_2 builder = new c_2.a_2();
        // All three drawable fields use empty_photo, and bitmaps are decoded as RGB_565.
        builder.a = R.drawable.empty_photo;
        builder.b = R.drawable.empty_photo;
        builder.c = R.drawable.empty_photo;
        builder.q = new com.b.a.b.c.b(300);
        builder.h = true;
        builder.i = true;
        builder.m = true;
        this.options = builder.a(Bitmap.Config.RGB_565).a();
    }

    @Override
    public final int a() {
        return this.paths.size();
    }

    @Override
    public final Object a(ViewGroup container, int position) {
        // currentView keeps only the most recently created view.
        this.currentView = View.inflate(this.context, R.layout.image_detail_gralley_item, null);
        ImageView imageView = (ImageView) this.currentView.findViewById(R.id.iv);
        d_2.a().a("file://" + paths.get(position).name, imageView, this.options);
        container.addView(this.currentView);
        return this.currentView;
    }

    @Override
    public final void a(ViewGroup container, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean a(View arg0, Object arg1) {
        // Identity comparison works because the object returned for each position is the view
        // itself.
        return arg0 == arg1;
    }
}
