/*
 * Binds scanned junk to a three-level grouped list. The levels are SizeAwareGroup sections,
 * TreeNode children within them, and ItemInfo details under AppGroupNode children. Each level's
 * view carries an item_type tag (0, 1 or 2), so a recycled view of another level is inflated
 * again. Row clicks are forwarded to the list's HeaderClickListener, while checkbox and check-all
 * clicks go to listener2. Check state is held in the nodes' expanded flags: selectChild and
 * deselectChild keep each group's flag consistent with its items, and the size methods add up the
 * groups' SizeStats.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.tree.AppGroupNode;
import com.jalrolix.cleaner.tree.AppScanItem;
import com.jalrolix.cleaner.tree.ItemInfo;
import com.jalrolix.cleaner.tree.SizeAwareGroup;
import com.jalrolix.cleaner.tree.SizeStats;
import com.jalrolix.cleaner.tree.TreeNode;
import com.jalrolix.cleaner.utils.BitmapCache;
import com.jalrolix.cleaner.utils.BitmapCallback;
import com.jalrolix.cleaner.utils.BitmapUtils;
import com.jalrolix.cleaner.utils.FileSizeFormatter;
import com.jalrolix.cleaner.utils.PackageUtils;

import java.util.List;

public final class JunkListAdapter extends GroupedListAdapter {
    /**
     * Receives check-all and checkbox clicks, so it must be set before the user can click either.
     */
    public JunkCheckListener listener2;
    /**
     * Index in this list is the section number; getGroupView picks the group icon from it.
     */
    public List<SizeAwareGroup> groups;

    private Context context;

    public JunkListAdapter(Context context, List groups) {
        this.groups = groups;
        this.context = context;
    }

    /**
     * Reads the icon of an uninstalled archive file. Pointing sourceDir and publicSourceDir at the
     * file lets loadIcon resolve resources from the archive. It falls back to the system default
     * app icon, so it returns null only for an empty name.
     */
    private Drawable getArchiveIcon(String fileName) {
        if (TextUtils.isEmpty(fileName)) return null;
        Drawable drawable = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageArchiveInfo(fileName, PackageManager.GET_META_DATA);
            if (pkgInfo != null) {
                ApplicationInfo appInfo = pkgInfo.applicationInfo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    appInfo.sourceDir = fileName;
                    appInfo.publicSourceDir = fileName;
                }
                drawable = appInfo.loadIcon(pm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (drawable == null) {
            return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        return drawable;
    }

    /**
     * Returns null for an empty name, a package that is not installed, or any other failure, so
     * callers supply their own fallback.
     */
    private Drawable getPackageIcon(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    return appInfo.loadIcon(pm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Counts third-level rows under a child; only AppGroupNode children have any.
     */
    @Override
    public int getItemCount(int section, int position) {
        TreeNode item = groups.get(section).items.get(position);
        if (item instanceof AppGroupNode){
            return ((AppGroupNode)item).children.size();
        }
        return 0;
    }

    @Override
    public int getChildCount(int section) {
        List<TreeNode> children = groups.get(section).items;
        return children.size();
    }

    @Override
    public View getGroupView(int section, View convertView, ViewGroup parent) {
        // Indices of -1 for row and detail select the group object itself.
        final Object _item = getItemData(section, -1, -1);
        if(_item ==null){
            return new View(context);
        }
        int type = 0;
        // Every view this method returns is tagged as type 0 just before it is returned, so the
        // unboxing compares against a tag that is present on reused group views.
        if (convertView == null || (int)convertView.getTag(R.id.item_type) != type) {
            int viewId = R.layout.junk_list_item;
            convertView = ((LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(viewId, null);
        }
        View group_bar = convertView.findViewById(R.id.group_bar);
        // The section travels in the tag so the shared click handler knows which group to report.
        group_bar.setTag(Integer.valueOf(section));
        group_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeaderClickListener listener = (HeaderClickListener) getListView().getOnItemClickListener();
                if (listener != null) {
                    listener.onGroupClick((Integer)v.getTag());
                }
            }
        });
        final SizeAwareGroup group = (SizeAwareGroup)_item;
        ImageView groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
        // Only sections 0 to 3 set an icon; other sections keep whatever the inflated or recycled
        // view already shows.
        switch (section) {
            case 0:
                groupIcon.setImageResource(R.drawable.ic_cache_junk);
                break;
            case 1:
                groupIcon.setImageResource(R.drawable.ic_obsolete_apk);
                break;
            case 2:
                groupIcon.setImageResource(R.drawable.ic_residual_junk_files);
                break;
            case 3:
                groupIcon.setImageResource(R.drawable.ic_memory_boost);
                break;
        }
        ((TextView) convertView.findViewById(R.id.junk_group_name)).setText(((SizeStats)group.data).count);
        TextView groupSize = (TextView) convertView.findViewById(R.id.junk_group_size);
        groupSize.setVisibility(View.VISIBLE);
        groupSize.setText(FileSizeFormatter.formatSizeWithUnit(((SizeStats)group.data).size));
        ImageView openFlag = (ImageView) convertView.findViewById(R.id.junk_group_collaspe);
        // The shadow shows only for an open group that has items; a closed or empty group hides
        // it.
        if (group.open) {
            if (group.items.size() > 0)
                convertView.findViewById(R.id.item_shadow).setVisibility(View.VISIBLE);
            else convertView.findViewById(R.id.item_shadow).setVisibility(View.INVISIBLE);
            openFlag.setImageResource(R.drawable.junk_group_arrow_up);
        } else {
            convertView.findViewById(R.id.item_shadow).setVisibility(View.INVISIBLE);
            openFlag.setImageResource(R.drawable.junk_group_arrow_down);
        }

        ImageView checkAllImg = (ImageView) convertView.findViewById(R.id.junk_group_check_all);
        checkAllImg.setVisibility(View.VISIBLE);
        // A position of -1 means the whole group, the same convention that selectChild and
        // deselectChild use.
        checkAllImg.setTag(new int[]{section, -1});
        // depth selects among three images: unchecked for 0 or an empty group, other_check for 1,
        // and checked for any other value.
        if (group.depth == 0 || group.items.size() == 0) {
            checkAllImg.setImageDrawable(context.getResources().getDrawable(R.drawable.unchecked));
        } else if (group.depth == 1) {
            checkAllImg.setImageDrawable(context.getResources().getDrawable(R.drawable.other_check));
        } else {
            checkAllImg.setImageDrawable(context.getResources().getDrawable(R.drawable.checked));
        }
        checkAllImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] index = (int[]) v.getTag();
                JunkListAdapter.this.listener2.onChildSelected(JunkListAdapter.this, index[0], index[1]);
            }
        });

        convertView.setTag(R.id.item_type, type);
        return convertView;
    }

    @Override
    public View getChildView(int section, int position, View convertView, ViewGroup parent) {

        int type = 1;
        final Object _item = getItemData(section, position, -1);
        if(_item ==null){
            return new View(context);
        }
        final TreeNode item = (TreeNode)_item;
        if (convertView == null || (int)convertView.getTag(R.id.item_type) != type) {
            int viewId = R.layout.junk_list_item_view;
            convertView = ((LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(viewId, null);
        }
        // Children are assumed to carry an AppScanItem as data; any other type would fail this
        // cast.
        final AppScanItem appItem = (AppScanItem)item.data;
        View content = convertView.findViewById(R.id.content_item);
        content.setTag(new int[]{section, position});
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] indexs = (int[]) v.getTag();
                HeaderClickListener listener = (HeaderClickListener) getListView().getOnItemClickListener();
                if (listener != null){
                    listener.onChildClick(indexs[0], indexs[1]);
                }
            }
        });

        TextView name = (TextView) content.findViewById(R.id.package_name);
        name.setText(appItem.path);
        ImageView icon = (ImageView) content.findViewById(R.id.package_icon);

        // category is tested before type, so an item with a listed category never reaches the type
        // branches. Categories 1, 7 and 9 also replace the path text with a fixed string.
        if (appItem.category == 1) {
            icon.setImageResource(R.drawable.system);
            name.setText(R.string.system_cache);
        } else if (appItem.category == 41) {
            icon.setImageResource(R.drawable.userjunk);
        } else if (appItem.category == 7) {
            icon.setImageResource(R.drawable.system);
            name.setText(R.string.system_cache);
        } else if (appItem.category == 2
                || appItem.category == 3
                || appItem.category == 4
                || appItem.category == 5
                || appItem.category == 6) {
            icon.setImageResource(R.drawable.folder);
        } else if (appItem.category == 9) {
            icon.setImageResource(R.drawable.history_browser);
            name.setText(R.string.browserhistroy);
        } else if (appItem.type == 23) {
            // For type 23, sizeText holds the image source, and AQuery loads it into the icon
            // asynchronously.
            new AQuery(convertView).id(R.id.package_icon).image(appItem.sizeText);
        } else if (appItem.type == 1) {
            // sizeText holds the archive path here
            if (appItem.icon == null) {
                // The archive icon is stored on the item, so the package archive is parsed only on
                // the first bind.
                appItem.icon = getArchiveIcon(appItem.sizeText);
            }
            if (appItem.icon == null) {
                icon.setImageResource(android.R.drawable.sym_def_app_icon);
            } else {
                icon.setImageDrawable(appItem.icon);
            }
        } else if (appItem.type == 22) {
            // The thumbnail is not stored on the item, so it is loaded again on every bind.
            Bitmap thumbnail = BitmapUtils.loadThumbnail(appItem.sizeText);
            if (thumbnail == null) {
                icon.setImageResource(R.drawable.garbage);
            } else {
                icon.setImageBitmap(thumbnail);
            }
        } else if(appItem.type == 5){
            icon.setImageResource(R.drawable.residual_icon);
        } else if (appItem.type == 2) {
            // A selected type-2 item shows the clipboard image in place of its app icon.
            if (!appItem.isSelected) {
                if (appItem.icon == null) {
                    appItem.icon = getPackageIcon(appItem.packageName);
                }
                if (appItem.icon != null) {
                    icon.setImageDrawable(appItem.icon);
                } else {
                    icon.setImageResource(android.R.drawable.sym_def_app_icon);
                }
            } else {
                icon.setImageResource(R.drawable.clipboard);
            }
        } else if (appItem.type != 4) {
            if (appItem.icon == null) {
                if(appItem.iconBitmap==null){
                    String packageName = appItem.packageName;
                    // the tag lets the async callback skip recycled views
                    icon.setTag(packageName);
                    // If the package is not installed, getPackageInfo throws and the catch leaves
                    // the icon as it was.
                    try {
                        BitmapCache cache = BitmapCache.getInstance();
                        int width = PackageUtils.dpToPx(context, 40);
                        int height = PackageUtils.dpToPx(context, 40);
                        PackageManager pm = context.getPackageManager();
                        IconLoadCallback callback = new IconLoadCallback(this, icon, packageName);
                        Bitmap bitmap = cache.get(packageName);
                        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                        BitmapCache.ResultHandler wrapper = cache.new ResultHandler(cache, callback, packageName);
                        if (bitmap == null) {
                            cache.executor.execute(cache.new IconLoadTask(cache, packageInfo, pm, width, height,
                                    wrapper, packageName));
                        }
                        // On a cache miss this sets a null bitmap, which clears any icon left over
                        // from a recycled row until the background task delivers one.
                        icon.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    icon.setImageBitmap(appItem.iconBitmap);
                }
            } else {
                icon.setImageDrawable(appItem.icon);
            }
        } else if (appItem.isSelected) {
            icon.setImageResource(R.drawable.clipboard);
        } else  if (appItem.icon != null) {
            icon.setImageDrawable(appItem.icon);
        } else {
            Drawable iconDra = getPackageIcon(appItem.packageName);
            if (iconDra == null) {
                icon.setImageResource(android.R.drawable.sym_def_app_icon);
            } else {
                appItem.icon = iconDra;
                icon.setImageDrawable(iconDra);
            }
        }
        TextView size = (TextView) content.findViewById(R.id.package_data_size);
        size.setText(FileSizeFormatter.formatSizeWithUnit(appItem.size));

        CheckBox selected = (CheckBox) content.findViewById(R.id.package_selected);
        selected.setVisibility(View.VISIBLE);
        selected.setTag(new int[]{section, position});
        // The checkbox mirrors the node's expanded flag, which selectChild and deselectChild use
        // as the checked state.
        if (item.expanded) {
            selected.setChecked(true);
        } else {
            selected.setChecked(false);
        }

        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox check = (CheckBox) v;
                int[] index = (int[]) v.getTag();
                // This handler only reports the new state; it does not change item.expanded
                // itself.
                listener2.onChildCheckChanged(JunkListAdapter.this, index[0], index[1], check.isChecked());
            }
        });

        View expandableLabel = convertView.findViewById(R.id.expandable_label);
        // The label and shadow are hidden first so that a recycled view never keeps them for a
        // plain TreeNode.
        expandableLabel.setVisibility(View.INVISIBLE);
        convertView.findViewById(R.id.item_shadow).setVisibility(View.INVISIBLE);
        if (item instanceof AppGroupNode){
            // For AppGroupNode, exactly one of the shadow and the expandable label is visible,
            // depending on shadowVisible.
            if (((AppGroupNode)item).shadowVisible) {
                convertView.findViewById(R.id.item_shadow).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.expandable_label).setVisibility(View.INVISIBLE);
            } else {
                convertView.findViewById(R.id.item_shadow).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.expandable_label).setVisibility(View.VISIBLE);
            }
        }
        convertView.setTag(R.id.item_type, type);
        return convertView;
    }

    @Override
    public View getItemView(int section, int row, int subPosition, View convertView,
                            ViewGroup parent) {
        final Object _item = getItemData(section, row, subPosition);
        // Reaching here with no data means a detail index was requested under a child that is not
        // an AppGroupNode.
        if(_item ==null) {
            throw new NullPointerException("JunkListDetail item is null, position is " + row
                    + "section is " + section +
                    "subPosition is " + subPosition + ", please check it.");
        }
        int type = 2;
        ItemInfo item = (ItemInfo)_item;
        if (convertView == null || (int)convertView.getTag(R.id.item_type) != type) {
            int viewId = R.layout.junk_detail;
            convertView = ((LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(viewId, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.junk_detail_icon);
        // The item's path is passed to getPackageIcon as a package name when no drawable is
        // stored; if that lookup returns null, the icon is left empty.
        if (item.path != null) {
            icon.setImageDrawable(item.drawable != null ? item.drawable : getPackageIcon(item.path));
        } else {
            icon.setImageResource(R.drawable.garbage);
        }
        ((TextView) convertView.findViewById(R.id.junk_detail_desc)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.junk_detail_size)).setText(FileSizeFormatter.formatSizeWithUnit(item.size));
        convertView.setTag(R.id.item_type, type);
        return convertView;
    }

    @Override
    public Object getItemData(int section, int position, int subPosition) {
        // A row of -1 returns the group, and a detail of -1 returns the child. Otherwise the
        // detail is returned only when the child is an AppGroupNode, and null in every other case.
        if (position == -1) return groups.get(section);
        else if (subPosition == -1) return groups.get(section).items.get(position);
        else {
            TreeNode group =groups.get(section).items.get(position);
            if(group instanceof AppGroupNode) {
                return ((AppGroupNode) groups.get(section).items.get(position)).children.get(subPosition);
            }
        }

        return null;
    }

    @Override
    public OnGroupItemClickListener getListener() {
        return this.listener;
    }

    /**
     * A row of -1 checks the group and all of its items. Otherwise one item is checked, and the
     * group becomes checked only if every item now is. For example, with 3 items of which 2 are
     * already checked, checking the third sets the group flag to true.
     */
    public void selectChild(int section, int position) {
        SizeAwareGroup group = (SizeAwareGroup) getItemData(section, -1, -1);
        if (position == -1) {
            group.expanded = true;
            for (TreeNode item : group.items) {
                item.expanded = true;
            }
        } else {
            group.items.get(position).expanded = true;
            boolean checked = true;
            for (TreeNode item : group.items) {
               if (!item.expanded) {
                   checked = false;
                   break;
               }
            }
            group.expanded = checked;
        }
    }

    /**
     * Unchecking a single item always clears the group flag, because the group can no longer be
     * fully checked.
     */
    public void deselectChild(int section, int position) {
        SizeAwareGroup group = (SizeAwareGroup) getItemData(section, -1, -1);
        if (position == -1) {
            group.expanded = false;
            for (TreeNode item : group.items) {
                item.expanded = false;
            }
        } else {
            group.items.get(position).expanded = false;
            group.expanded = false;
        }
    }

    /**
     * Section 0 contributes its totalSize and every other section its size. For example, totalSize
     * 500 in section 0 and size 200 in section 1 give 700.
     */
    public long getCleanableSize() {
        long cleanableSize = 0;
        for (int i = 0; i < groups.size(); i++) {
            cleanableSize += (i == 0) ? ((SizeStats)groups.get(i).data).totalSize :
                    ((SizeStats)groups.get(i).data).size;
        }
        return cleanableSize;
    }

    /**
     * Adds up what each group reports as its selected size.
     */
    public long getTotalSize() {
        long totalSize = 0;
        for (SizeAwareGroup group : groups) {
            totalSize += group.getSelectedSize();
        }
        return totalSize;
    }

    /**
     * Removes the node from every section, since the caller need not know which one holds it. The
     * list is refreshed once per section.
     */
    public void applyToGroups(TreeNode item) {
        for (int sectionIndex = 0; sectionIndex < groups.size(); sectionIndex++) {
            SizeAwareGroup tree = groups.get(sectionIndex);
            tree.removeItem(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Counts second-level rows only, so a list whose groups all have no items reports empty even
     * though group headers exist.
     */
    @Override
    public boolean isEmpty() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += getChildCount(i);
        }
        return count == 0;
    }

    /**
     * Delivers a background-loaded icon for a package to the row that requested it.
     */
    final class IconLoadCallback implements BitmapCallback {
        final JunkListAdapter adapterCopy;
        final ImageView icon;
        final String path;

        IconLoadCallback(JunkListAdapter adapter, ImageView icon, String path) {
            this.adapterCopy = adapter;
            this.icon = icon;
            this.path = path;
        }

        @Override
        public final void onBitmapLoaded(Bitmap bitmap) {
            ImageView view = this.icon;
            if (!(bitmap == null || view == null)) {
                // String.valueOf turns a missing tag into "null", so the compare cannot throw, and
                // a view that has since been rebound to another package ignores the late bitmap.
                if (String.valueOf(view.getTag()).equals(this.path)) {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }
}
