/*
 * Reuses the search-results row layout and binding from its parent, passing a gray resource colour
 * and the theme colour, then adds one thing: a calendar picture on selected rows.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.view.entity.DiariesEntity;

import java.util.List;

/**
 * 功能：日记集适配器（月份标题行和日记行）: the rows as the search results show them, and the first diary of each
 * day shows its calendar picture.
 */
public class DiariesListViewAdapter extends SearchResultListViewAdapter {

    public DiariesListViewAdapter(Context context, int textViewResourceId, List<DiariesEntity> objects, int themeColor) {
        super(context, textViewResourceId, objects, context.getResources().getColor(R.color.gray_color), themeColor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        DiariesEntity diariesEntity = getItem(position);
        // Only rows whose isData is not "N" and whose isFirst is "Y" get the picture from
        // getCalendarInt; every other row keeps what the parent bound.
        if (!diariesEntity.getIsData().equals("N") && "Y".equals(diariesEntity.getIsFirst())) {
            ((ImageView) view.findViewById(R.id.diary_list_calendar_img)).setImageResource(diariesEntity.getCalendarInt());
        }
        return view;
    }
}
