/*
 * Shows the two sync options as rows with a check image, where each list item is a flag string and
 * "Y" draws the checked image. Titles come from the position, not from the item: position 0 is
 * automatic sync and position 1 is Wi-Fi-only sync.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.orangediary.R;

import java.util.List;

/**
 * 功能：同步管理页适配器
 */
public class SyncManagerListViewAdapter extends ArrayAdapter<String> {

	public SyncManagerListViewAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String flag = getItem(position);
		DataViewHolder dataViewHolder;
		if (convertView != null) {
			// The holder is read back from the layout-id tag key that is set at inflation.
			dataViewHolder = (DataViewHolder) convertView.getTag(R.layout.item_sync_manager);
		} else {
			dataViewHolder = new DataViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sync_manager, null);
			dataViewHolder.syncTitleText = convertView.findViewById(R.id.sync_manager_title_text);
			dataViewHolder.syncImage = convertView.findViewById(R.id.sync_manager_image);
			
			convertView.setTag(R.layout.item_sync_manager, dataViewHolder);
		}
		// Positions past 1 get no title here, so their text comes from the layout or from the
		// recycled view.
		if (position == 0) {
			dataViewHolder.syncTitleText.setText("自动同步（建议开启）");
		} else if (position == 1) {
			dataViewHolder.syncTitleText.setText("仅在Wi-Fi下同步");
		}

		// Any flag other than "Y", "N" included, shows the unchecked image; a null flag throws
		// NullPointerException.
		if (flag.equals("Y")) {
			dataViewHolder.syncImage.setBackgroundResource(R.mipmap.setting_check_yes);
		} else {
			dataViewHolder.syncImage.setBackgroundResource(R.mipmap.setting_check_no);
		}

		return convertView;
	}

	static class DataViewHolder {
		public TextView syncTitleText;
		public ImageView syncImage;
	}
}
