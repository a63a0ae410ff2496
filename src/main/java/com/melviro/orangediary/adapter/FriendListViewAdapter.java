/*
 * Lists contact names, with the same icon on every row and a check box image on rows whose name
 * appears in friendNames. The adapter keeps both lists by reference and copies neither, so the
 * selection lives only in the list the caller passed.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.orangediary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact names; every name in friendNames is ticked. friendNames is the caller's own list, so its
 * changes show after notifyDataSetChanged.
 */
public class FriendListViewAdapter extends BaseAdapter {

	private List<String> friendList;
	private LayoutInflater layoutInflater;
	/**
	 * Matched with contains, that is by equals on the whole name, so two equal names in friendList
	 * are either both ticked or both not.
	 */
	private ArrayList<String> friendNames;

	public FriendListViewAdapter(List<String> friendList, Context context,
								 ArrayList<String> friendNames) {
		this.friendList = friendList;
		this.friendNames = friendNames;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return friendList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public ImageView friendImage;
		public ImageView friendSelectImage;
		public TextView friendName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		String data = (String) getItem(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.custom_menu_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.friendImage = (ImageView) convertView
					.findViewById(R.id.custom_menu_image);
			viewHolder.friendSelectImage = (ImageView) convertView
					.findViewById(R.id.custom_menu_select);
			viewHolder.friendName = (TextView) convertView
					.findViewById(R.id.custom_menu_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.friendImage.setImageResource(R.mipmap.diary_friend);
		viewHolder.friendName.setText(data);
		// Each lookup is a linear scan of friendNames, so binding a row costs time in proportion
		// to the number of ticked names.
		if (friendNames.contains(data)) {
			viewHolder.friendSelectImage.setVisibility(View.VISIBLE);
			viewHolder.friendSelectImage.setImageResource(R.mipmap.checkbox_yes);
		} else {
			// INVISIBLE rather than GONE keeps the row's layout the same whether ticked or not,
			// and resetting it here clears a mark a recycled row may still carry.
			viewHolder.friendSelectImage.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
