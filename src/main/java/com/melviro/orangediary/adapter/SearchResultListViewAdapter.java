/*
 * Renders search results as a ListView of two row kinds. Header rows, whose isData is "N", show a
 * month label and a summary. Diary rows show the text, mood, sticker, indicator icons, weather,
 * time, an optional picture and a calendar strip. Headers cannot be clicked because of isEnabled.
 * Each kind keeps its ViewHolder under its own layout id as tag key, so a recycled view of the
 * other kind is detected and replaced by a fresh inflation. The two colours are fixed at
 * construction and applied only when a row is inflated.
 */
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
import java.util.Objects;

/**
 * 功能：搜索结果日记适配器
 */
public class SearchResultListViewAdapter extends ArrayAdapter<DiariesEntity> {

    /**
     * Colour for the time and weather-name texts of diary rows.
     */
    private final int detailColor;
    /**
     * Colour for both header texts and for the day number of diary rows.
     */
    private final int contextColor;
    /**
     * One options object is built per adapter and shared by every row's image load.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_stub)       //加载图片时的图片
            .showImageForEmptyUri(R.mipmap.ic_empty)     //没有图片资源时的图片
            .showImageOnFail(R.mipmap.lost_photo)     //加载失败时的图片
            .cacheInMemory(false)                        //不使用内存缓存
            .cacheOnDisk(true)                          //启用外存缓存
            .build();
    /**
     * Universal Image Loader singleton; displayImage needs the loader to have been initialised
     * with a configuration first.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public SearchResultListViewAdapter(Context context, int textViewResourceId, List<DiariesEntity> objects, int detailColor, int contextColor) {
        super(context, textViewResourceId, objects);
        this.detailColor = detailColor;
        this.contextColor = contextColor;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the ListView that some rows are disabled, so it asks isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        DiariesEntity entity = getItem(position);
        // Header rows (isData "N") are not clickable, and any other value enables the row. A null
        // item makes requireNonNull throw NullPointerException here instead of failing later.
        return !Objects.requireNonNull(entity).getIsData().equals("N");
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DiariesEntity diariesEntity = getItem(position);
        if (diariesEntity.getIsData().equals("N")) {
            TagViewHolder tagViewHolder;
            // The holder is stored with the layout id as key (View.setTag(int, Object) needs a
            // resource id as key). A recycled diary row therefore returns null here, and a header
            // view is inflated in its place.
            if (convertView != null && convertView.getTag(R.layout.diary_list_item_tag) != null) {
                tagViewHolder = (TagViewHolder) convertView.getTag(R.layout.diary_list_item_tag);
            } else {
                tagViewHolder = new TagViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.diary_list_item_tag, null);
                tagViewHolder.dateView = convertView.findViewById(R.id.diary_list_tag_date);
                tagViewHolder.sumView = convertView.findViewById(R.id.diary_list_tag_sum);

                // Colours are set only on inflation because they never change for this adapter;
                // recycled header views keep them.
                tagViewHolder.dateView.setTextColor(contextColor);
                tagViewHolder.sumView.setTextColor(contextColor);

                convertView.setTag(R.layout.diary_list_item_tag, tagViewHolder);
            }
            tagViewHolder.dateView.setText(diariesEntity.getShowYM());
            tagViewHolder.sumView.setText(diariesEntity.getSumInfo());
        } else {
            DataViewHolder dataViewHolder;
            // This is the same keyed-tag check as for headers: a recycled header view has no
            // holder under this key, which forces a new diary-row inflation.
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
                dataViewHolder.friendView = convertView.findViewById(R.id.diary_list_icons_friend);
                dataViewHolder.addressView = convertView.findViewById(R.id.diary_list_icons_address);

                dataViewHolder.weatherView = convertView.findViewById(R.id.diary_list_info_weather);
                dataViewHolder.weatherNameView = convertView.findViewById(R.id.diary_list_info_weather_text);
                dataViewHolder.timeView = convertView.findViewById(R.id.diary_list_info_time);
                dataViewHolder.imgView = convertView.findViewById(R.id.diary_list_img_item);

                dataViewHolder.dayView.setTextColor(contextColor);
                dataViewHolder.timeView.setTextColor(detailColor);
                dataViewHolder.weatherNameView.setTextColor(detailColor);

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
            if (diariesEntity.getCategoryId() != null && diariesEntity.getCategoryId().equals("10")) {
                dataViewHolder.stickerView.setVisibility(View.VISIBLE);
                if (diariesEntity.getSticker() == 0) {
                    dataViewHolder.stickerView.setImageResource(R.mipmap.diary_paper_gray);
                } else {
                    dataViewHolder.stickerView.setImageResource(diariesEntity.getSticker());
                }
            } else {
                dataViewHolder.stickerView.setVisibility(View.GONE);
            }
            // Friend and address icons show only for a non-null category other than "10". A null
            // category therefore hides both the sticker and these two icons.
            if (diariesEntity.getCategoryId() != null && !diariesEntity.getCategoryId().equals("10")) {
                dataViewHolder.friendView.setVisibility(View.VISIBLE);
                dataViewHolder.addressView.setVisibility(View.VISIBLE);
                // friend
                if (diariesEntity.getFriend() != null && !diariesEntity.getFriend().equals("")) {
                    dataViewHolder.friendView.setImageResource(R.mipmap.diary_friend);
                } else {
                    dataViewHolder.friendView.setImageResource(R.mipmap.diary_friend_gray);
                }
                // address
                if (diariesEntity.getAddressName() != null && !diariesEntity.getAddressName().equals("")) {
                    dataViewHolder.addressView.setImageResource(R.mipmap.diary_address);
                } else {
                    dataViewHolder.addressView.setImageResource(R.mipmap.diary_address_gray);
                }
            } else {
                dataViewHolder.friendView.setVisibility(View.GONE);
                dataViewHolder.addressView.setVisibility(View.GONE);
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
                // The load is asynchronous: ic_stub shows meanwhile, ic_empty for an empty URI and
                // lost_photo on failure, with disk caching only.
                imageLoader.displayImage(diariesEntity.getImagePath(), dataViewHolder.imgView, options);
            } else {
                dataViewHolder.imgView.setVisibility(View.GONE);
            }
            // 日历条
            if (diariesEntity.getIsFirst().equals("Y")) {
                dataViewHolder.weekView.setVisibility(View.VISIBLE);
                dataViewHolder.dayView.setVisibility(View.VISIBLE);

                dataViewHolder.weekView.setText(diariesEntity.getShowWeek());
                dataViewHolder.dayView.setText(diariesEntity.getShowDay());
                dataViewHolder.calendarView.setImageResource(R.mipmap.diary_list_calendar);
            } else {
                dataViewHolder.weekView.setVisibility(View.INVISIBLE);
                dataViewHolder.dayView.setVisibility(View.INVISIBLE);
                dataViewHolder.calendarView.setImageResource(R.mipmap.diary_list_no_calendar);
            }
        }
        // Returns either the reused view or a freshly inflated view of the kind this item needs.
        return convertView;
    }

    /**
     * Caches the views of a diary row so rebinding needs no findViewById. Visibility is set in
     * both branches of each choice above, so a recycled row does not keep another diary's shown or
     * hidden state.
     */
    static class DataViewHolder {
        public TextView textView;
        public ImageView imgView;

        public ImageView faceView;
        public ImageView stickerView;
        public ImageView soundView;
        public ImageView tagView;
        public ImageView friendView;
        public ImageView addressView;

        public TextView weekView;
        public ImageView calendarView;
        public TextView dayView;
        public TextView weatherNameView;
        public ImageView weatherView;
        public TextView timeView;
    }

    /**
     * Caches the month label and summary texts of a header row.
     */
    static class TagViewHolder {
        public TextView dateView;
        public TextView sumView;
    }
}
