/*
 * Lists the photo folders in an AdapterView, reusing row views through Holder and loading each
 * cover off the main thread through a BitmapCache of its own. getView tags the cover ImageView
 * with the image path before asking the cache, and the callback compares that tag with the path
 * the bitmap was loaded for. A recycled row that has since moved to another folder therefore does
 * not get a stale picture.
 */
package com.melviro.orangediary.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.BitmapCache;
import com.melviro.orangediary.view.entity.ImageBucket;
import com.melviro.orangediary.view.entity.ImageItem;

import java.util.List;

/**
 * The device's photo folders: cover (first photo), folder name and photo count.
 */
public class ChooseImageAdapter extends BaseAdapter {

	final String TAG = getClass().getSimpleName();
	Activity act;
	List<ImageBucket> dataList;
	/**
	 * One cache per adapter, so loaded covers live only as long as this adapter and only while
	 * their soft references hold.
	 */
	BitmapCache cache;

	/**
	 * Applies a loaded cover only if the view still shows the path it was asked for.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {
				// params[0] is the source path that BitmapCache passes back with the bitmap.
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	public ChooseImageAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		dataList = list;
		cache = new BitmapCache();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflate and look up the three views only for a new row; a recycled row carries its
		// Holder as the view tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageBucket bucket = dataList.get(position);
		holder.name.setText(bucket.bucketName);
		holder.count.setText(String.valueOf(bucket.count));
		// A folder has at least one photo (AlbumHelper makes none without).
		ImageItem item = bucket.imageList.get(0);
		// The tag must be set before displayBmp so the callback can compare against it.
		holder.cover.setTag(item.imagePath);
		cache.displayBmp(holder.cover, item.thumbnailPath, item.imagePath, callback);
		return convertView;
	}

	class Holder {
		private ImageView cover;
		private TextView name;
		private TextView count;
	}
}
