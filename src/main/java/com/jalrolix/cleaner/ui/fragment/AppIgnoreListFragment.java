/*
 * Lists the packages stored in the pkg_whitelist table for user 1 and lets each be removed.
 * onViewCreated registers with EventBus, gives the adapter an empty list and starts a thread that
 * builds one row per package with its label and icon. That thread parks the rows in loaded and
 * posts an event while the fragment is alive. onEventMainThread then moves them into the shared
 * list, and refreshList updates the adapter. A row's delete button calls deletePkgWhitelist,
 * pauses cleanup on the application and drops the row.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ApplicationEx;
import com.jalrolix.cleaner.database.JunkDatabase;
import com.jalrolix.cleaner.model.ObjectHolder;
import com.jalrolix.cleaner.model2.BaseItem;
import com.jalrolix.cleaner.utils.PackageUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AppIgnoreListFragment extends BaseFragment {

    public static AppIgnoreListFragment newInstance() {
        return new AppIgnoreListFragment();
    }

    /**
     * The ViewBinder assigns this in bind and nulls it in unbind, so it must stay visible within
     * the package.
     */
    @Bind(R.id.toolbar) Toolbar toolbar;

    private List<BaseItem> ignoreList;
    ListView listView;
    ProgressBar progressBar;
    LinearLayout emptyLayout;
    private AppIgnoreAdapter adapter;
    /**
     * True from onViewCreated until onDestroy; the loader reads it before posting.
     */
    private boolean alive;
    /**
     * Written by the loader thread and taken on the main thread, hence volatile; null means no
     * rows are waiting.
     */
    private volatile List<BaseItem> loaded;

    /**
     * Runs after the load and after each delete; an empty adapter, for example once the last row
     * is removed, brings up the empty layout.
     */
    public final void refreshList() {
        adapter.notifyDataSetChanged();

        if (adapter.getCount() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ignore_list, null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the loader starts, so its post cannot arrive before this fragment
        // subscribes.
        EventBus.getDefault().register(this);

        // The adapter wraps this same list object, so rows that onEventMainThread adds from the
        // loader show up once notifyDataSetChanged runs.
        ignoreList = new ArrayList<>();
        adapter = new AppIgnoreAdapter(getActivity(), ignoreList);
        alive = true;

        // Toolbar
        setupToolbarFromRes(toolbar, R.string.setting_ignore_app_list);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        emptyLayout = (LinearLayout) view.findViewById(R.id.no_list_layout);
        emptyLayout.setVisibility(View.GONE);

        // The query and the per-package label and icon lookups run here, off the main thread.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                JunkDatabase db = JunkDatabase.getInstance(getContext());
                // Opened before the static database field is used for the query.
                JunkDatabase.openDatabase();

                String selection = "user=?";
                String[] args = new String[] { "1" };
                Cursor cursor = JunkDatabase.database.query("pkg_whitelist", null, selection, args, null, null, null);

                int colPkg = cursor.getColumnIndex("pkg");

                List<BaseItem> temp = new ArrayList<>();

                while (cursor.moveToNext()) {
                    String pkg = cursor.getString(colPkg);
                    // getView covers a null label with the package name and a null icon with a
                    // stock drawable.
                    String appName = PackageUtils.getAppLabel(db.context, pkg);
                    Drawable icon = PackageUtils.getAppIcon(db.context, pkg);

                    BaseItem item = new BaseItem();
                    item.title = appName;
                    // The package name doubles as the key the delete button passes to the
                    // database.
                    item.subtitle = pkg;
                    item.icon = icon;
                    temp.add(item);
                }

                cursor.close();

                // Set before posting, so the handler finds the rows when the event arrives.
                loaded = temp;

                // After onDestroy nothing is posted, so rows left in loaded go unused.
                if (alive) {
                    EventBus.getDefault().post(new ObjectHolder(temp));
                }
            }
        }).start();
    }

    /**
     * An inner class, so its row listeners can reach the fragment's getActivity and refreshList;
     * it reads the very list it was given.
     */
    public final class AppIgnoreAdapter extends BaseAdapter {
        private Context context;
        private List<BaseItem> items;
        private JunkDatabase dbHelper;

        public AppIgnoreAdapter(Context context, List<BaseItem> items) {
            this.context = context;
            this.items = items;
            dbHelper = JunkDatabase.getInstance(context);
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            AppIgnoreViewHolder holder;

            // A new row inflates item_ignore once and caches its views in a holder stored as the
            // tag; a recycled row reuses that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_ignore, parent, false);
                holder = new AppIgnoreViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.pathText = (TextView) convertView.findViewById(R.id.tv_path);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.ib_del);
                convertView.setTag(holder);
            } else {
                holder = (AppIgnoreViewHolder) convertView.getTag();
            }

            BaseItem item = items.get(position);

            if (item.title != null) {
                holder.nameText.setText(item.title);
            } else {
                holder.nameText.setText(item.subtitle);
            }

            holder.pathText.setText(item.subtitle);

            if (item.icon != null) {
                holder.icon.setImageDrawable(item.icon);
            } else {
                holder.icon.setImageResource(R.drawable.apk_type);
            }

            // Set on every bind because rows are recycled; the listener keeps the position from
            // this bind.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The package name is read before remove shifts the list. With rows A, B, C
                    // and position 1, B is passed to the database and then removed, leaving A, C.
                    JunkDatabase.deletePkgWhitelist(items.get(position).subtitle);
                    ((ApplicationEx) getActivity().getApplication()).setCleanupPaused(true);
                    items.remove(position);
                    refreshList();
                }
            });

            return convertView;
        }
    }

    static final class AppIgnoreViewHolder {
        ImageView icon;
        TextView nameText;
        TextView pathText;
        ImageButton deleteButton;
    }

    /**
     * alive is cleared so a loader finishing later does not post; the isRegistered check skips
     * unregistering when onViewCreated never registered.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        alive = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus calls this on the main thread. The payload is ignored: the rows the loader left in
     * loaded join the adapter's list here, on the main thread.
     */
    public void onEventMainThread(ObjectHolder holder) {
        // Taken once: the other ignore list's post reaches this screen too.
        if (loaded != null) {
            // Only the main thread adds to the list the adapter reads.
            ignoreList.addAll(loaded);
            loaded = null;
        }
        // Runs on every event, even when nothing was added.
        refreshList();
    }
}
