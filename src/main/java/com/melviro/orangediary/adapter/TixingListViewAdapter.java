/*
 * Shows reminder settings as two-line rows. The title is a fixed label picked by position 0 or 1,
 * and the detail is the string at that position in the list. Row holders are stored under the
 * item_tixing layout id as the tag key.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melviro.orangediary.R;

import java.util.List;

public class TixingListViewAdapter extends ArrayAdapter<String> {

	public TixingListViewAdapter(Context context, int textViewResourceId,
                                 List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	static class DataViewHolder {
		public TextView titleText;
		public TextView detailText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 缓存View
		DataViewHolder viewHolder = null;
		String data = getItem(position);
		// Any non-null recycled view is taken to carry the holder under this key.
		if (convertView != null) {
			viewHolder = (DataViewHolder) convertView
					.getTag(R.layout.item_tixing);
		} else {
			viewHolder = new DataViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_tixing, null);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.tixing_title_text);
			viewHolder.detailText = (TextView) convertView
					.findViewById(R.id.tixing_detail_text);
			convertView.setTag(R.layout.item_tixing, viewHolder);
		}
		// Only positions 0 and 1 get a title here. Rows from index 2 on keep whatever title their
		// view already had.
		if(position==0){
			viewHolder.titleText.setText("是否提醒");
		} else if(position==1){
			viewHolder.titleText.setText("提醒时间");
		}
		// The detail always comes from the list. For example, a list of two strings fills the
		// enable row and then the time row.
		viewHolder.detailText.setText(data);

		return convertView;

	}

}
