/*
 * Shows a grid of PhotoItem thumbnails, each with a selection toggle. getView binds each cell
 * through a cached ViewHolder and attaches two listeners. The check listener flips the item's
 * selected flag, redraws the mark and broadcasts the change with the adapter's title. The image
 * listener opens DetailSimilarImageActivity with a snapshot of every item's name and selected
 * flag, plus the tapped position. Both listeners read the shared items list that the adapter was
 * built with.
 */
package com.jalrolix.cleaner.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.activity.DetailSimilarImageActivity;
import com.jalrolix.cleaner.model2.NamedFlag;
import com.jalrolix.cleaner.model2.PhotoItem;
import com.jalrolix.cleaner.utils.BitmapUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：GridView的ImageAdapter
 */

public final class ImageGridAdapter extends BaseAdapter {
	/**
	 * Used for inflating cells and for sending the selection broadcast.
	 */
	Context context;
	int type;
	/**
	 * Sent with both the broadcast and the detail intent as "image_title_time".
	 */
	String title;
	List<PhotoItem> items;
	private DisplayImageOptions options;

	/**
	 * Builds one set of loader options that every cell shares. Loading, empty-URI and failure all
	 * show empty_photo, and results are cached in memory and on disk. RGB_565 uses 2 bytes per
	 * pixel instead of 4, and images fade in over 300 ms.
	 */
	public ImageGridAdapter(Context context, List<PhotoItem> items, int type, String title)
	{
		this.context = context;
		this.items = items;
		this.type = type;
		this.title = title;
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    	builder.showImageOnLoading(R.drawable.empty_photo);
    	builder.showImageForEmptyUri(R.drawable.empty_photo);
    	builder.showImageOnFail(R.drawable.empty_photo);
    	builder.cacheInMemory(true);
    	builder.cacheOnDisk(true);
    	builder.considerExifParams(true);
    	builder.displayer(new FadeInBitmapDisplayer(300));
    	options = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public PhotoItem getImageItem(int position) {
		return items.get(position);
	}

	/*
	 * 建议缓存使用holder方式
	 */
	static final class ViewHolder {
		ImageView image;
		TextView check;
		RelativeLayout checkLayout;
	}

	@Override
	public int getCount() {
		// A null list is treated as an empty grid instead of failing.
		if (items == null) {
			return 0;

		} else {
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return getImageItem(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		PhotoItem item = getImageItem(position);
		String resourcePath = item.name;
		// Inflates and stores the three child views only for a new cell; a recycled cell reuses
		// its holder from the tag.
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_image_layout, null);
			TextView check = (TextView) convertView.findViewById(R.id.check);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			RelativeLayout checkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_check);
			holder = new ViewHolder();
			holder.check = check;
			holder.image = image;
			holder.checkLayout = checkLayout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is stored on the check area because one CheckClickListener class serves
		// every cell and reads the position back from the tag on click.
		holder.checkLayout.setTag(position);
		holder.checkLayout.setOnClickListener(new CheckClickListener(this));
		// The path captured here is the item's name, not its path field; ImageClickListener checks
		// it with File.isFile.
		holder.image.setOnClickListener(new ImageClickListener(this, resourcePath, parent, position));
		
		// The check mark is reset on every bind, so a recycled cell never shows the previous
		// item's state.
		if(getImageItem(position).selected) {
			holder.check.setBackgroundResource(R.drawable.delete);
		} else {
			holder.check.setBackgroundResource(R.drawable.unchecked);
		}
		AQuery aQuery = new AQuery(convertView);
		// index holds the EXIF orientation; 3, 6 and 8 need rotating
		int oritation = getImageItem(position).index;
		// Rotated items show their in-memory thumbnail directly and skip ImageLoader. For example,
		// index 6 rotates the thumbnail by 90 degrees.
		if(oritation == 6 || oritation == 8 || oritation == 3) {
			Bitmap bitmap = getImageItem(position).thumbnail;
			Bitmap rotated = null;
			switch (oritation) {
			case 8:
				rotated = BitmapUtils.rotateBitmap(bitmap, 270);
				break;
			case 6:
				rotated = BitmapUtils.rotateBitmap(bitmap, 90);
				break;
			case 3:
				rotated = BitmapUtils.rotateBitmap(bitmap, 180);
				break;
			}
			aQuery.id(holder.image).image(rotated);
		}
		else {
			if (!TextUtils.isEmpty(getImageItem(position).path)) {
				ImageLoader.getInstance().displayImage("file://" + getImageItem(position).path,
						holder.image, options);
			} else {
				ImageLoader.getInstance().displayImage(
						"file://" + getImageItem(position).name,
						holder.image, options);

			}
		}

		return convertView;
	}
	
	final class CheckClickListener implements View.OnClickListener {
		ImageGridAdapter adapter;

		CheckClickListener(ImageGridAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onClick(View v) {
			// v is the check area, so the tag is the position that getView stored and the mark is
			// found within that area.
			int position = (Integer) v.getTag();
			TextView check = (TextView) v.findViewById(R.id.check);
			PhotoItem item = adapter.getImageItem(position);
			// Flips the model flag first, so both the drawable and the broadcast carry the new
			// state.
			item.selected = !item.selected;
			if ((item.selected)) {
				check.setBackgroundResource(R.drawable.delete);				
			} else {
				check.setBackgroundResource(R.drawable.unchecked);
			}
			Intent intent = new Intent();
			intent.setAction("com.visc.cleaner.similar.picture");
			// The receiver is told not to refresh the adapter, because this cell's mark is already
			// updated in place.
			intent.putExtra("isNotifyAdapter", false);
			intent.putExtra("image_title_time", title);
			intent.putExtra("image_intent", new NamedFlag(getImageItem(position).name, getImageItem(position).selected));
			context.sendBroadcast(intent);
		}
	}
	
    final class ImageClickListener implements View.OnClickListener {

    	final ImageGridAdapter adapter;
		final String path;
		final ViewGroup parent;
		final int position;
		ImageClickListener(ImageGridAdapter adapter, String resourcePath, ViewGroup parent, int position) {
			this.adapter = adapter;
			path = resourcePath;
			this.parent = parent;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			Log.d("AnonymousClass2", "onClick");
			// Nothing opens unless the name points to an existing regular file.
			if (new File(path).isFile()) {
				Intent onClickIntent = new Intent(v.getContext(),
						DetailSimilarImageActivity.class);
				// Sends a snapshot of every item, not just the tapped one, so the detail screen
				// can page through all of them with their current selection.
				List<NamedFlag> namedFlag = new ArrayList<NamedFlag>();
				for (PhotoItem item : adapter.items) {
					
					namedFlag.add(new NamedFlag(item.name, item.selected));
				}
				onClickIntent.putExtra("image_title_time", title);
				// An ArrayList is Serializable, so the list can travel as a single extra.
				onClickIntent.putExtra("image_data", (Serializable) namedFlag);
				onClickIntent.putExtra("image_position", position);
				onClickIntent.putExtra("image_language", "DEFAULT");
				v.getContext().startActivity(onClickIntent);
			}
		}
    	
    }
}
