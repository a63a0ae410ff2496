/*
 * Shows a list of letter-paper names as image rows and marks the one equal to the current
 * selection with a check image. Each name is turned into a drawable id at bind time. Row views are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.ImageNameUtil;

public class LetterPaperListViewAdapter extends BaseAdapter {

	public String[] letterpaperList;
	/**
	 * Name of the selected paper; a row shows the check image only when its name equals this
	 * exactly.
	 */
	public String letterpaperName;
	private LayoutInflater layoutInflater;

	/**
	 * 构造函数
	 */
	public LetterPaperListViewAdapter(String[] letterpaperList, Context context,
									  String letterpaperName) {

		this.letterpaperName = letterpaperName;
		this.letterpaperList = letterpaperList;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null array yields an empty list rather than an exception.
		return letterpaperList == null ? 0 : letterpaperList.length;
	}

	public Object getItem(int position) {
		return letterpaperList == null ? null : letterpaperList[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.item_letter_paper, null);
			viewHolder = new ViewHolder();

			viewHolder.letterpaperImage = convertView
					.findViewById(R.id.item_letter_paper_image);
			viewHolder.letterpaperSelectImage = convertView
					.findViewById(R.id.item_letter_paper_check_image);
			// The holder goes into the view's tag, so a recycled convertView skips the
			// findViewById lookups on later binds.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = ((ViewHolder) convertView.getTag());
		}

		// Resolves the paper name to a drawable id under the app package through ImageNameUtil,
		// then uses that id as the row's background.
		int resourceId = ImageNameUtil.getDrawableId("com.melviro.orangediary",
				letterpaperList[position]);
		viewHolder.letterpaperImage.setBackgroundResource(resourceId);

		// The check image's visibility is set in both branches, because a recycled row may still
		// show the check from an earlier position.
		if (letterpaperName.equals(letterpaperList[position])) {
			viewHolder.letterpaperSelectImage.setVisibility(View.VISIBLE);
			viewHolder.letterpaperSelectImage.setBackgroundResource(R.mipmap.letterpaper_select);
		} else {
			// 只有选中时才显示，否则隐藏选中图标，要不会有点问题
			viewHolder.letterpaperSelectImage.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	static class ViewHolder {
		public ImageView letterpaperImage;
		public ImageView letterpaperSelectImage;
	}
}
