/*
 * Four-row panel showing junk-scan progress for app cache, junk APKs, residual files and other
 * cache. The layout is inflated into this view, and the four spinner icons are exposed for callers
 * to animate. Each row's done method stops its RotateAnimation, sets its done flag, and swaps the
 * loading layout for the finished layout. addOtherCacheSize keeps a running total for the
 * other-cache row. Callers must assign each animation field before calling that row's done method,
 * because the method calls cancel on it.
 */
package com.jalrolix.cleaner.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.tree.AppScanItem;
import com.jalrolix.cleaner.utils.FileSizeFormatter;

public class JunkScanGroupList extends LinearLayout {

  /**
   * Spinner animations set by the caller; each is cancelled by the matching done method.
   */
  public RotateAnimation appCacheAnimation;
  public RotateAnimation apkAnimation;
  public RotateAnimation residualAnimation;
  public RotateAnimation otherCacheAnimation;
  /**
   * Set to true by the done methods and never reset here, so a reused panel keeps its finished
   * state.
   */
  public boolean appCacheDone;
  public boolean apkDone;
  public boolean residualDone;
  public boolean otherCacheDone;
  /**
   * Running byte total for other cache; the other totals are public fields the caller manages.
   */
  private long otherCacheSize = 0;
  public long appCacheSize = 0;
  public long apkSize = 0;
  public long residualSize = 0;
  
  public ImageView appCacheIcon;
  public ImageView apkIcon;
  public ImageView residualIcon;
  public ImageView otherCacheIcon;

  public JunkScanGroupList(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.junk_scan_group_list, this);
    appCacheIcon = (ImageView) findViewById(R.id.iv_loading_app_cache);
    apkIcon = (ImageView) findViewById(R.id.iv_loading_junk_apk);
    residualIcon = (ImageView) findViewById(R.id.iv_loading_residual);
    otherCacheIcon = (ImageView) findViewById(R.id.iv_loading_other_cache);
  }

  public final void onAppCacheDone() {
    appCacheAnimation.cancel();
    appCacheDone = true;
    findViewById(R.id.layout_loading_app_cache).setVisibility(View.GONE);
    findViewById(R.id.layout_loading_cache_ok).setVisibility(View.VISIBLE);
  }

  public final void addOtherCacheSize(AppScanItem appScanItem) {
    // Adds each item to the total and shows the new sum. For example, items of 1024 and 2048 give
    // 3072, formatted by FileSizeFormatter.
    otherCacheSize += appScanItem.size;
    final View parentView = findViewById(R.id.other_cache_layout);
    // The size label is looked up inside other_cache_layout on every call.
    TextView otherCacheSizeTV = (TextView) parentView.findViewById(R.id.junk_other_cache_group_size);
    otherCacheSizeTV.setText(FileSizeFormatter.formatSizeWithUnit(otherCacheSize));
  }

  public final void onApkDone() {
    apkAnimation.cancel();
    apkDone = true;
    findViewById(R.id.layout_loading_junk_apk).setVisibility(View.GONE);
    findViewById(R.id.layout_loading_apk_ok).setVisibility(View.VISIBLE);
  }

  public final void onResidualDone() {
    residualAnimation.cancel();
    residualDone = true;
    findViewById(R.id.layout_loading_residual).setVisibility(View.GONE);
    findViewById(R.id.layout_loading_residual_ok).setVisibility(View.VISIBLE);
  }

  public final void onOtherCacheDone() {
    otherCacheAnimation.cancel();
    otherCacheDone = true;
    findViewById(R.id.layout_loading_other_cache).setVisibility(View.GONE);
    findViewById(R.id.layout_loading_other_cache_ok).setVisibility(View.VISIBLE);
  }
}
