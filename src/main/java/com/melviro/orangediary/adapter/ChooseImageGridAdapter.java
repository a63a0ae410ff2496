/*
 * Fills a photo-picking grid from a list of ImageItem. getView tags each cell's image view with
 * the item's imagePath and asks a per-adapter BitmapCache to display its thumbnail. Results come
 * back through the shared callback, which sets a bitmap only if the cell's tag still matches the
 * path. A selection mark is shown or cleared from isSelected.
 */
package com.melviro.orangediary.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.BitmapCache;
import com.melviro.orangediary.view.entity.ImageItem;

import java.util.List;

public class ChooseImageGridAdapter extends BaseAdapter{

	final String TAG = getClass().getSimpleName();
	Activity act;
	/**
	 * 图像的List
	 */
	List<ImageItem> dataList;
	BitmapCache cache;

	/**
	 * The callback treats params[0] as the image path. If a recycled cell has since been tagged
	 * with another item's path, the late bitmap is dropped rather than shown in the wrong cell.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {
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

	public interface TextCallback {
		public void onListen(int count);
	}

	public ChooseImageGridAdapter(Activity act, List<ImageItem> list) {
		this.act = act;
		dataList = list;
		// Each adapter builds its own BitmapCache, so cached bitmaps are not shared with other
		// adapters.
		cache = new BitmapCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {

			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_grid, null);
			holder.photoImage = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		// The tag must be set before displayBmp, because the callback compares against it when the
		// bitmap arrives.
		holder.photoImage.setTag(item.imagePath);
		cache.displayBmp(holder.photoImage, item.thumbnailPath, item.imagePath, callback);
		if (item.isSelected) {
			holder.selected.setImageResource(R.mipmap.icon_data_select);
		}else{
			// A resource id of 0 clears the mark, so a recycled cell does not keep the previous
			// item's selection.
			holder.selected.setImageResource(0);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// This always returns null, so code that needs an item has to read dataList itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder{
		private ImageView photoImage;
		private ImageView selected;
	}
}
