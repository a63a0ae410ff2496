/*
 * Lists tag strings as menu rows, each with the same tag icon and its text, and shows a checked
 * image only on the row whose text equals tagName. Rows are recycled through a ViewHolder kept as
 * the view's plain tag, so every bind sets the checkbox state one way or the other.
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

import java.util.List;

public class TagListViewAdapter extends BaseAdapter {

	private List<String> tagList = null;
	private LayoutInflater layoutInflater;
	/**
	 * getView reads this on every bind, so a new value shows on rows as they are bound again.
	 */
	public String tagName = null;

	public TagListViewAdapter(List<String> tagList, Context context,
                              String tagName) {
		super();
		this.tagName = tagName;
		this.tagList = tagList;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are never reached for it.
		return tagList == null ? 0 : tagList.size();
	}

	@Override
	public Object getItem(int position) {
		return tagList == null ? null : tagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds one inflated row's child views, so findViewById runs once per inflation and not on
	 * every bind.
	 */
	static class ViewHolder {
		public ImageView tagImage;
		public ImageView tagSelectImage;
		public TextView tagName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		String data = (String) getItem(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.custom_menu_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tagImage = (ImageView) convertView
					.findViewById(R.id.custom_menu_image);
			viewHolder.tagSelectImage = (ImageView) convertView
					.findViewById(R.id.custom_menu_select);
			viewHolder.tagName = (TextView) convertView
					.findViewById(R.id.custom_menu_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tagImage.setImageResource(R.mipmap.tag);
		viewHolder.tagName.setText(data);
		// tagName must not be null because equals is called on it. The match is exact and
		// case-sensitive, so "Work" does not select "work".
		if (this.tagName.equals(data)) {
			viewHolder.tagSelectImage.setVisibility(View.VISIBLE);
			viewHolder.tagSelectImage.setImageResource(R.mipmap.checkbox_yes);
		} else {
			// The checkbox has to be hidden here because a recycled view may come from the row
			// that was checked. INVISIBLE keeps its layout space.
			viewHolder.tagSelectImage.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
