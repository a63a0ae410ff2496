/*
 * Builds the settings ListView from SettingEntity rows of two kinds. Group headers, whose isData
 * is "N", show only a title. Setting rows show an icon, a title, a detail and a more arrow. Each
 * kind stores its ViewHolder under its own layout id as tag key, so a recycled view of the wrong
 * kind is replaced by a new inflation.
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
import com.melviro.orangediary.view.entity.SettingEntity;

import java.util.List;

/**
 * 功能：设置页适配器
 */
public class SettingListViewAdapter extends ArrayAdapter<SettingEntity> {

	public SettingListViewAdapter(Context context, int textViewResourceId, List<SettingEntity> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Lets the ListView check isEnabled per position; isEnabled is inherited and not
		// overridden here.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingEntity settingEntity = getItem(position);
		if (settingEntity.getIsData().equals("N")) {
			TagViewHolder tagViewHolder;
			// A view recycled from a setting row has no holder under the header key, so it falls
			// through to inflation. For example, a setting row scrolled into a header slot is
			// discarded and a header layout is inflated.
			if (convertView != null && convertView.getTag(R.layout.item_setting_header) != null) {
				tagViewHolder = (TagViewHolder) convertView.getTag(R.layout.item_setting_header);
			} else {
				tagViewHolder = new TagViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_header, null);
				tagViewHolder.titleHeaderText = convertView.findViewById(R.id.setting_header_title_text);
				
				convertView.setTag(R.layout.item_setting_header, tagViewHolder);
			}
			tagViewHolder.titleHeaderText.setText(settingEntity.getSettingName());
		} else {
			DataViewHolder dataViewHolder;
			// The mirror case: a recycled header view has no holder under item_setting, so a
			// setting row is inflated for it.
			if (convertView != null && convertView.getTag(R.layout.item_setting) != null) {
				dataViewHolder = (DataViewHolder) convertView.getTag(R.layout.item_setting);
			} else {
				dataViewHolder = new DataViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_setting, null);
				dataViewHolder.titleText = convertView.findViewById(R.id.setting_title_text);
				dataViewHolder.iconImage = convertView.findViewById(R.id.setting_icon_img);
				dataViewHolder.moreImage = convertView.findViewById(R.id.setting_more_img);
				dataViewHolder.detailText = convertView.findViewById(R.id.setting_detail_text);

				convertView.setTag(R.layout.item_setting, dataViewHolder);
			}
			// getIconName is used directly as a drawable resource id.
			dataViewHolder.iconImage.setImageResource(settingEntity.getIconName());
			dataViewHolder.titleText.setText(settingEntity.getSettingName());
			// The more arrow is drawn as a background and is set again on every bind.
			dataViewHolder.moreImage.setBackgroundResource(R.mipmap.setting_more);
			dataViewHolder.detailText.setText(settingEntity.getDetailName());
		}
		
		return convertView;
	}
	
	static class DataViewHolder {
		TextView titleText;
		ImageView iconImage;
		ImageView moreImage;
		TextView detailText;
	}
	
	static class TagViewHolder {
		TextView titleHeaderText;
	}
}
