/*
 * Adapter that lists the AppInfo records of one file group in item_file_layout rows, reusing
 * AppInfo fields for file data. packageName is the name, versionName the time, path the size text,
 * label the file path and isSystem the checked state. A checkbox click writes the new state back
 * into isSystem and broadcasts the group position, row position, group title and a NamedFlag of
 * label and state. A row click opens a CustomViewDialog with the file's details, and OK passes
 * that one file to the fragment's startDeletion. Icons load through ImageLoader with
 * displayOptions, a public field this class never sets.
 */
package com.jalrolix.cleaner.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.model2.AppInfo;
import com.jalrolix.cleaner.model2.NamedFlag;
import com.jalrolix.cleaner.ui.dialog.CustomViewDialog;
import com.jalrolix.cleaner.ui.fragment.DuplicateFileFragment;

import java.util.ArrayList;
import java.util.List;

public final class DuplicateFileAdapter extends BaseAdapter {
    public DisplayImageOptions displayOptions;
    Context context;
    /**
     * groupPosition and groupTitle are only used to identify this group in the checkbox broadcast.
     */
    int groupPosition;
    String groupTitle;
    DuplicateFileFragment fragment;
    List<AppInfo> files;
    /**
     * One listener shared by all rows; it finds its row from the position tag set in getView.
     */
    private CheckBoxListener checkListener;

    public DuplicateFileAdapter(DuplicateFileFragment fragment, List<AppInfo> data, int groupPosition, String groupTitle) {
        this.fragment = fragment;
        // The fragment must be attached when this runs, since getActivity() returns null otherwise
        // and inflation would then fail.
        this.context = fragment.getActivity();
        // Held by reference, not copied, so changes the caller makes to the list show up after a
        // data-set change notification.
        this.files = data;
        this.groupPosition = groupPosition;
        this.groupTitle = groupTitle;
        this.checkListener = new CheckBoxListener(this);
    }

    /**
     * No bounds check; an out-of-range index throws IndexOutOfBoundsException.
     */
    public final AppInfo getFile(int index) {
        return files.get(index);
    }

    @Override
    public final int getCount() {
        if (files != null) {
            return files.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int index) {
        return getFile(index);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        final AppInfo file = getFile(position);
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_file_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.package_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(file.packageName);
        viewHolder.timeView.setText(file.versionName);
        viewHolder.sizeView.setText(file.path);
        // Re-tagged on every bind because a recycled view may now represent a different position.
        viewHolder.checkBox.setTag(position);
        viewHolder.checkBox.setChecked(file.isSystem);
        viewHolder.checkBox.setOnClickListener(this.checkListener);
        // A new listener per bind captures the file currently shown, so a recycled row never acts
        // on its old file.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                View view = ((LayoutInflater) DuplicateFileAdapter.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_inform_dialog, null);
                final TextView header = (TextView) view.findViewById(R.id.header_text);
                TextView tv1 = (TextView) view.findViewById(R.id.tv_text1);
                TextView tv2 = (TextView) view.findViewById(R.id.tv_text2);
                TextView tv3 = (TextView) view.findViewById(R.id.tv_text3);
                header.setText(R.string.file_information);
                tv1.setText(Html.fromHtml(context.getString(R.string.file_name,
                        file.packageName)));
                // The path line shows label and the size line shows path, matching how this
                // adapter uses those fields.
                tv2.setText(Html.fromHtml(context.getString(R.string.file_path,
                        file.label)));
                tv3.setText(Html.fromHtml(context.getString(R.string.file_size,
                        file.path)));
                final CustomViewDialog dialog = new CustomViewDialog(context, view);
                dialog.cancelListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialog.dismiss();
                    }
                };
                dialog.okListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // startDeletion takes a list, so the single file is wrapped in a
                        // one-element list.
                        List<AppInfo> deleteFiles = new ArrayList<>();
                        deleteFiles.add(file);
                        fragment.startDeletion(fragment, deleteFiles);
                        dialog.dismiss();
                    }
                };
                dialog.show();
            }
        });
        // Type -1 means the record already carries a ready icon drawable.
        if (file.type == -1) {
            viewHolder.iconView.setImageDrawable(file.icon);
        } else {
            if (file.type != 0 || file.sourceDir == null || file.sourceDir.indexOf("image") != 0) {
                ImageLoader.getInstance().displayImage("drawable://" + file.type, viewHolder.iconView, displayOptions);
            } else {
                ImageLoader.getInstance().displayImage("file://" + file.label, viewHolder.iconView, displayOptions);
            }
        }
        return convertView;
    }

    static final class ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView sizeView;
        CheckBox checkBox;
        ImageView iconView;
    }

    /**
     * An inner class, so it also reads the enclosing adapter's groupPosition, groupTitle and
     * context.
     */
    final class CheckBoxListener implements View.OnClickListener {
        DuplicateFileAdapter adapter;

        CheckBoxListener(DuplicateFileAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            int position = ((Integer) v.getTag()).intValue();
            // The record is updated before the broadcast so the NamedFlag carries the new checked
            // state.
            this.adapter.getFile(position).isSystem = checkBox.isChecked();
            Intent intent = new Intent();
            intent.setAction("com.visc.cleaner.similar.file");
            intent.putExtra("group_position", groupPosition);
            intent.putExtra("position", position);
            intent.putExtra("image_title_time", groupTitle);
            intent.putExtra("image_intent", new NamedFlag(getFile(position).label, getFile(position).isSystem));
            context.sendBroadcast(intent);
        }
    }
}
