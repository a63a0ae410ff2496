/*
 * Binds HomepageEntity items into rows of a ListView: each getView call inflates
 * item_homepage_list and fills its icon, title and detail from the item, and the entry at position
 * 5 uses the setting text instead. Title and detail are tinted with one theme colour that is fixed
 * when the adapter is built.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.view.entity.HomepageEntity;

import java.util.List;

/**
 * 功能：个人页适配器
 */
public class HomepageListViewAdapter extends ArrayAdapter<HomepageEntity> {

    /**
     * Packed ARGB colour produced by Color.parseColor and applied to the title and detail texts of
     * every row, including the blanked ones at position 5.
     */
    public int themeColor;

    public HomepageListViewAdapter(Context context, int textViewResourceId, List<HomepageEntity> objects, String color) {
        super(context, textViewResourceId, objects);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; for
        // example "#FF8800" gives 0xFFFF8800, with alpha set to full.
        themeColor = Color.parseColor(color);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the ListView that not every row is enabled, so it asks isEnabled for each
        // position; isEnabled itself is inherited, not overridden here.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomepageEntity homepageEntity = getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_homepage_list, null);
        ImageView homepageImage = view.findViewById(R.id.homepage_icon_image);
        TextView titleText = view.findViewById(R.id.homepage_title_text);
        TextView detailText = view.findViewById(R.id.homepage_detail_text);
        TextView settingText = view.findViewById(R.id.homepage_setting_text);

        // The settings entry at index 5 is laid out differently. Its title goes into the setting
        // text, and the title and detail texts are blanked.
        if (position == 5) {
            homepageImage.setImageResource(homepageEntity.getIconName());
            settingText.setText(homepageEntity.getTitleName());
            titleText.setText("");
            detailText.setText("");
        } else {

            settingText.setText("");

            homepageImage.setImageResource(homepageEntity.getIconName());
            titleText.setText(homepageEntity.getTitleName());
            detailText.setText(homepageEntity.getDetailName());
        }

        titleText.setTextColor(themeColor);
        detailText.setTextColor(themeColor);

        return view;
    }
}
