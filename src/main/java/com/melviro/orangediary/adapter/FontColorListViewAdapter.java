/*
 * Shows one swatch per colour string and a check mark on the cell whose string equals the public
 * fontColorName, so assigning that field changes the selection once the grid rebinds.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melviro.orangediary.R;

/**
 * Font colour swatches ("#rrggbb"); marks the ones equal to fontColorName.
 */
public class FontColorListViewAdapter extends BaseAdapter {

	private String[] fontColorList;
	public String fontColorName;
	private LayoutInflater layoutInflater;

	public FontColorListViewAdapter(String[] fontColorList, Context context,
									String fontColorName) {
		this.fontColorName = fontColorName;
		this.fontColorList = fontColorList;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return fontColorList.length;
	}

	public Object getItem(int position) {
		return fontColorList[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_font_color, null);
			viewHolder = new ViewHolder();
			viewHolder.colorImage = convertView.findViewById(R.id.item_font_color_image);
			viewHolder.colorSelectImage = convertView.findViewById(R.id.item_font_color_check_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String color = fontColorList[position];
		// Color.parseColor throws IllegalArgumentException for a string it cannot read, so every
		// entry must be a colour such as "#rrggbb".
		viewHolder.colorImage.setBackgroundColor(Color.parseColor(color));

		// The match is exact and case-sensitive: "#FF0000" does not mark "#ff0000".
		if (color.equals(fontColorName)) {
			viewHolder.colorSelectImage.setVisibility(View.VISIBLE);
			viewHolder.colorSelectImage.setBackgroundResource(R.mipmap.letterpaper_select);
		} else {
			// Hidden on every other bind, because a recycled cell may still show the mark of the
			// cell it held before.
			viewHolder.colorSelectImage.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView colorImage;
		public ImageView colorSelectImage;
	}
}
