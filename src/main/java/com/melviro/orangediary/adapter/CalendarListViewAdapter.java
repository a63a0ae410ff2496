/*
 * Shows a fixed ten-row action menu for one day. getView fills each row from its position and the
 * shared currYearMonthDay string, not from menuList. Row 0 reads "写日记", row 1 reads "记点滴", and
 * rows 2 to 9 all read "十年今日" with the part of the day string after "年".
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

//记一年列表适配器类
public class CalendarListViewAdapter extends BaseAdapter {

    /**
     * The day label is appended after "于" in rows 0 and 1. Rows 2 to 9 split it on "年", so it must
     * contain that character.
     */
    public String currYearMonthDay;
    /**
     * Only the array's length (ten) and getItem use these strings; the titles getView shows come
     * from its own position checks.
     */
    private String menuList[] = new String[] { "写日记", "记点滴1", "记点滴2", "记点滴3",
            "记点滴4", "记点滴5", "记点滴6", "记点滴7", "记点滴8", "记点滴9" };

    private LayoutInflater layoutInflater;

    public CalendarListViewAdapter(Context context,String currYearMonthDay){
        this.currYearMonthDay = currYearMonthDay;
        this.layoutInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return menuList.length;
    }

    @Override
    public Object getItem(int position) {
        return menuList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row views are looked up once, when a row is inflated, and kept in a ViewHolder tag;
        // a recycled row reuses that holder.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.calendar_list_item,null);
            viewHolder = new ViewHolder();
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.icon_image);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.calendar_title_text);
            viewHolder.detailText = (TextView) convertView.findViewById(R.id.calendar_detail_text);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (position == 0){
            viewHolder.titleText.setText("写日记");
            viewHolder.detailText.setText("于"+this.currYearMonthDay);
        }else if (position == 1){
            viewHolder.titleText.setText("记点滴");
            viewHolder.detailText.setText("于"+this.currYearMonthDay);
        }else{
            viewHolder.titleText.setText("十年今日");
            // Without "年" the split gives one element and parts[1] throws.
            String parts[] = this.currYearMonthDay.split("年");
            // parts[1] is the text between the first and second "年". A label of the form "A年B"
            // shows "每年的B"; with a second "年", anything after it is dropped.
            viewHolder.detailText.setText("每年的"+parts[1]);
        }

        return convertView;
    }

    static class ViewHolder{
        public ImageView iconImage;
        public TextView titleText;
        public TextView detailText;
    }
}
