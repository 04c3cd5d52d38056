/*
 * Adapter that shows a list of TreeNode entries, each carrying an AppScanItem, as rows of the
 * apk_manager_item layout. The constructor copies the given list into items, and getView reads
 * each entry through getEntry. It picks the row icon by category first and then by type. That icon
 * comes from an APK archive, an installed package, a bitmap file, an AQuery image load, the item's
 * own bitmap or a fixed drawable. The row's name shows the item's path and its description shows
 * the formatted size, while the size and check views are always hidden.
 */
package com.jalrolix.cleaner.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.tree.AppScanItem;
import com.jalrolix.cleaner.tree.TreeNode;
import com.jalrolix.cleaner.utils.BitmapUtils;
import com.jalrolix.cleaner.utils.FileSizeFormatter;

import java.util.ArrayList;
import java.util.List;

public final class AppListAdapter extends BaseAdapter {
    /**
     * A copy of the list given to the constructor. Elements must be TreeNode, or getEntry catches
     * the ClassCastException and the row renders as an empty View.
     */
    public List items;
    private Context context;
    private Drawable placeholderIcon;

    public AppListAdapter(Context context, List folderList) {
        this.context = context;
        items = new ArrayList(folderList);
        // Transparent drawable that loadApkIcon returns when no icon can be read from the archive.
        placeholderIcon = this.context.getResources().getDrawable(android.R.color.transparent);
    }

    /**
     * Returns null for an empty path, otherwise always a drawable. This is the archive's icon, or
     * the placeholder when the archive can't be parsed or loading throws.
     */
    private Drawable loadApkIcon(String apkFilePath) {
        if (TextUtils.isEmpty(apkFilePath)) {
            return null;
        }
        Drawable drawable = null;
        try {
            PackageManager pm = this.context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_META_DATA);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Points the ApplicationInfo at the archive file so loadIcon reads resources
                    // from that file rather than from an installed location.
                    appInfo.sourceDir = apkFilePath;
                    appInfo.publicSourceDir = apkFilePath;
                }
                drawable = appInfo.loadIcon(this.context.getPackageManager());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (drawable == null) {
            drawable = this.placeholderIcon;
        }
        return drawable;
    }

    /**
     * Returns null when the name is empty, the package isn't installed (the exception is caught)
     * or loading fails, so the caller chooses the fallback.
     */
    private Drawable loadPackageIcon(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = this.context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (info != null) {
                    return info.loadIcon(pm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Any exception, such as an out-of-range index or a non-TreeNode element, yields null instead
     * of propagating.
     */
    public final TreeNode getEntry(int index) {
        try {
            return (TreeNode) this.items.get(index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TreeNode entry = getEntry(position);
        if (entry == null) {
            // A bare View, not the inflated layout, so nothing below runs for a missing entry.
            return new View(this.context);
        }
        // Unlike getEntry, a data object that isn't an AppScanItem throws here.
        AppScanItem treeNodeItem = (AppScanItem) entry.data;
        if (convertView == null) {
            // A recycled convertView is reused as-is, so every branch below must set the icon to
            // avoid showing a previous row's image.
            convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.apk_manager_item, null);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.package_icon);
        // Category is checked before type. For example, category 3 with type 1 shows the folder
        // icon and never opens the APK.
        if (treeNodeItem.category == 1 || treeNodeItem.category == 7) {
            iconView.setImageResource(R.drawable.system);
        } else if (treeNodeItem.category == 2 || treeNodeItem.category == 3 || treeNodeItem.category == 4 || treeNodeItem.category == 5 || treeNodeItem.category == 6) {
            iconView.setImageResource(R.drawable.folder);
        } else if (treeNodeItem.type == 23) {
            new AQuery(convertView).id(R.id.package_icon).image(treeNodeItem.sizeText);
        } else {
            if (treeNodeItem.type == 1) {
                Drawable pkgIcon = loadApkIcon(treeNodeItem.sizeText);
                iconView.setImageDrawable(pkgIcon);
            } else if (treeNodeItem.type == 22) {
                Bitmap bitmap = BitmapUtils.loadBitmap(treeNodeItem.sizeText);
                if (bitmap == null) {
                    iconView.setImageResource(R.drawable.garbage);
                } else {
                    iconView.setImageBitmap(bitmap);
                }
            } else if (treeNodeItem.type == 5) {
                iconView.setImageResource(R.drawable.residual_icon);
            } else if (treeNodeItem.type == 2 || treeNodeItem.type == 4) {
                if (treeNodeItem.isSelected) {
                    iconView.setImageResource(R.drawable.clipboard);
                } else {
                    Drawable d = loadPackageIcon(treeNodeItem.packageName);
                    if (d != null) {
                        iconView.setImageDrawable(d);
                    } else {
                        // Set explicitly so a recycled row doesn't keep the previous package's
                        // icon.
                        iconView.setImageResource(android.R.color.transparent);
                    }
                }
            } else if (treeNodeItem.iconBitmap != null) {
                iconView.setImageBitmap(treeNodeItem.iconBitmap);
            } else {
                iconView.setImageResource(android.R.color.transparent);
            }
        }
        TextView appNameText = (TextView) convertView.findViewById(R.id.apk_name);
        appNameText.setText(treeNodeItem.path);
        TextView appDescText = (TextView) convertView.findViewById(R.id.apk_desc);
        appDescText.setText(FileSizeFormatter.formatSizeWithUnit(treeNodeItem.size));
        convertView.findViewById(R.id.apk_size).setVisibility(View.GONE);
        convertView.findViewById(R.id.apk_check).setVisibility(View.GONE);
        return convertView;
    }
}
