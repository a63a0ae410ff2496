package com.melviro.orangediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.orangediary.R;
import com.melviro.orangediary.view.entity.DiariesEntity;

import java.util.List;

/**
 * 功能：日记集适配器（月份标题行和日记行）
 */
public class DiariesListViewAdapter extends ArrayAdapter<DiariesEntity> {

    private final int themeColor;
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_stub)       //加载图片时的图片
            .showImageForEmptyUri(R.mipmap.ic_empty)     //没有图片资源时的图片
            .showImageOnFail(R.mipmap.lost_photo)     //加载失败时的图片
            .cacheInMemory(false)                        //不使用内存缓存
            .cacheOnDisk(true)                          //启用外存缓存
            .build();
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public DiariesListViewAdapter(Context context, int textViewResourceId, List<DiariesEntity> objects, int themeColor) {
        super(context, textViewResourceId, objects);
        this.themeColor = themeColor;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Month header rows ("N") cannot be clicked.
        return !getItem(position).getIsData().equals("N");
    }

    /**
     * Month headers and diary rows share the list; each holder is stored under its layout id.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        DiariesEntity diariesEntity = getItem(position);
        if (diariesEntity.getIsData().equals("N")) {
            TagViewHolder tagViewHolder;
            if (convertView != null && convertView.getTag(R.layout.diary_list_item_tag) != null) {
                tagViewHolder = (TagViewHolder) convertView.getTag(R.layout.diary_list_item_tag);
            } else {
                tagViewHolder = new TagViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.diary_list_item_tag, null);
                tagViewHolder.dateView = convertView.findViewById(R.id.diary_list_tag_date);
                tagViewHolder.sumView = convertView.findViewById(R.id.diary_list_tag_sum);
                tagViewHolder.dateView.setTextColor(themeColor);
                tagViewHolder.sumView.setTextColor(themeColor);
                convertView.setTag(R.layout.diary_list_item_tag, tagViewHolder);
            }
            tagViewHolder.dateView.setText(diariesEntity.getShowYM());
            tagViewHolder.sumView.setText(diariesEntity.getSumInfo());
        } else {
            DataViewHolder dataViewHolder;
            if (convertView != null && convertView.getTag(R.layout.diary_list_item) != null) {
                dataViewHolder = (DataViewHolder) convertView.getTag(R.layout.diary_list_item);
            } else {
                dataViewHolder = new DataViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.diary_list_item, null);
                dataViewHolder.textView = convertView.findViewById(R.id.diary_list_data_text);
                dataViewHolder.weekView = convertView.findViewById(R.id.diary_list_calendar_week);
                dataViewHolder.dayView = convertView.findViewById(R.id.diary_list_calendar_day);
                dataViewHolder.calendarView = convertView.findViewById(R.id.diary_list_calendar_img);

                dataViewHolder.faceView = convertView.findViewById(R.id.diary_list_icons_face);
                dataViewHolder.stickerView = convertView.findViewById(R.id.diary_list_icons_sticker);
                dataViewHolder.soundView = convertView.findViewById(R.id.diary_list_icons_sound);
                dataViewHolder.tagView = convertView.findViewById(R.id.diary_list_icons_tag);

                dataViewHolder.weatherView = convertView.findViewById(R.id.diary_list_info_weather);
                dataViewHolder.weatherNameView = convertView.findViewById(R.id.diary_list_info_weather_text);
                dataViewHolder.timeView = convertView.findViewById(R.id.diary_list_info_time);
                dataViewHolder.imgView = convertView.findViewById(R.id.diary_list_img_item);

                dataViewHolder.dayView.setTextColor(themeColor);
                // Diaries carry no friend or address.
                convertView.findViewById(R.id.diary_list_icons_friend).setVisibility(View.GONE);
                convertView.findViewById(R.id.diary_list_icons_address).setVisibility(View.GONE);

                convertView.setTag(R.layout.diary_list_item, dataViewHolder);
            }
            dataViewHolder.textView.setText(diariesEntity.getContext());
            // face
            if (diariesEntity.getDiaryFace() == 0) {
                dataViewHolder.faceView.setImageResource(R.mipmap.diary_face_gray);
            } else {
                dataViewHolder.faceView.setImageResource(diariesEntity.getDiaryFace());
            }
            // sticker
            if (diariesEntity.getSticker() == 0) {
                dataViewHolder.stickerView.setImageResource(R.mipmap.diary_paper_gray);
            } else {
                dataViewHolder.stickerView.setImageResource(diariesEntity.getSticker());
            }
            // sound
            if (diariesEntity.getSoundPath() != null && !diariesEntity.getSoundPath().equals("")) {
                dataViewHolder.soundView.setImageResource(R.mipmap.diary_sound);
            } else {
                dataViewHolder.soundView.setImageResource(R.mipmap.diary_sound_gray);
            }
            // tag
            if (diariesEntity.getTagName() != null && !diariesEntity.getTagName().equals("")) {
                dataViewHolder.tagView.setImageResource(R.mipmap.diary_tag);
            } else {
                dataViewHolder.tagView.setImageResource(R.mipmap.diary_tag_gray);
            }
            // weather
            if (diariesEntity.getWeather() == 0) {
                dataViewHolder.weatherView.setImageResource(R.mipmap.newweather1);
                dataViewHolder.weatherNameView.setText("晴");
            } else {
                dataViewHolder.weatherView.setImageResource(diariesEntity.getWeather());
                dataViewHolder.weatherNameView.setText(diariesEntity.getWeatherName());
            }
            // time
            dataViewHolder.timeView.setText(diariesEntity.getShowTime());
            // 图片
            if (diariesEntity.getImagePath() != null && !diariesEntity.getImagePath().equals("")) {
                dataViewHolder.imgView.setVisibility(View.VISIBLE);
                dataViewHolder.imgView.setBackgroundResource(R.mipmap.diary_kuang);
                imageLoader.displayImage(diariesEntity.getImagePath(), dataViewHolder.imgView, options);
            } else {
                dataViewHolder.imgView.setVisibility(View.GONE);
            }
            // 日历条: only the first diary of a day shows the date
            if ("Y".equals(diariesEntity.getIsFirst())) {
                dataViewHolder.weekView.setVisibility(View.VISIBLE);
                dataViewHolder.dayView.setVisibility(View.VISIBLE);
                dataViewHolder.weekView.setText(diariesEntity.getShowWeek());
                dataViewHolder.dayView.setText(diariesEntity.getShowDay());
                dataViewHolder.calendarView.setImageResource(diariesEntity.getCalendarInt());
            } else {
                dataViewHolder.weekView.setVisibility(View.INVISIBLE);
                dataViewHolder.dayView.setVisibility(View.INVISIBLE);
                dataViewHolder.calendarView.setImageResource(R.mipmap.diary_list_no_calendar);
            }
        }
        return convertView;
    }

    static class DataViewHolder {
        public TextView textView;
        public ImageView imgView;

        public ImageView faceView;
        public ImageView stickerView;
        public ImageView soundView;
        public ImageView tagView;

        public TextView weekView;
        public ImageView calendarView;
        public TextView dayView;
        public TextView weatherNameView;
        public ImageView weatherView;
        public TextView timeView;
    }

    static class TagViewHolder {
        public TextView dateView;
        public TextView sumView;
    }
}
