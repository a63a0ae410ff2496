/*
 * Builds the sticker grid from names alone: a position maps to a group name plus a 1-based index,
 * and that name is turned into a drawable id at bind time. Which cell shows the check mark depends
 * only on selectPaperName, which is public so callers can change it before the grid rebinds.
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

/**
 * Sticker grid of the diary weather screen: 8 groups of 18 stickers, in the order the screen's
 * click handler maps positions to names. Marks the one named selectPaperName.
 */
public class DiaryPaperGridViewAdapter extends BaseAdapter {

	private static final String[] GROUPS = {"one", "two", "three", "four", "five", "six",
			"women_face", "man_face"};
	private static final int GROUP_SIZE = 18;

	/**
	 * Compared with equals against the built name, so a null value marks no cell.
	 */
	public String selectPaperName;
	private LayoutInflater layoutInflater;

	public DiaryPaperGridViewAdapter(Context context, String paperName) {
		this.selectPaperName = paperName;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return GROUPS.length * GROUP_SIZE;
	}

	public Object getItem(int position) {
		// Example: position 37 is group 37 / 18 = 2 ("three") and index 37 % 18 + 1 = 2, giving
		// "three2"; position 0 gives "one1" and position 143 gives "man_face18".
		return GROUPS[position / GROUP_SIZE] + (position % GROUP_SIZE + 1);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_diary_paper, null);
			viewHolder = new ViewHolder();
			viewHolder.paperImage = convertView.findViewById(R.id.item_diary_paper_image);
			viewHolder.paperSelectImage = convertView.findViewById(R.id.item_diary_paper_check_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String name = (String) getItem(position);
		// The built name and the package name go to ImageNameUtil.getDrawableId to find the
		// sticker's drawable.
		viewHolder.paperImage.setBackgroundResource(
				ImageNameUtil.getDrawableId("com.melviro.orangediary", name));

		// Set on every bind, since a recycled cell may still show another cell's mark.
		if (name.equals(selectPaperName)) {
			viewHolder.paperSelectImage.setVisibility(View.VISIBLE);
			viewHolder.paperSelectImage.setBackgroundResource(R.mipmap.letterpaper_select);
		} else {
			viewHolder.paperSelectImage.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView paperImage;
		public ImageView paperSelectImage;
	}
}
