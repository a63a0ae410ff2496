/*
 * Lists DiariesEntity records as diary rows. getView takes each entity through getItem and sets
 * the row's text, time, weather and mood icons. It picks coloured or grey icons for sound, tag,
 * friend and address, depending on whether those strings are non-empty. Category "10" rows show a
 * sticker in place of the friend and address icons. Photos load through the shared Universal Image
 * Loader instance with the options field. Only position 0 shows the week and day header.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.orangediary.R;
import com.melviro.orangediary.view.entity.DiariesEntity;

import java.util.ArrayList;

//写日记列表适配器类
public class CalendarRecodeListViewAdapter extends BaseAdapter{

    /**
     * The list is held by reference. A null list counts as empty in getCount and getItem.
     */
    private final ArrayList<DiariesEntity> diariesList;
    private final LayoutInflater layoutInflater;

    //加载器设置
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_stub)
            .showImageForEmptyUri(R.mipmap.ic_empty)
            .showImageOnFail(R.mipmap.lost_photo)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();

    /**
     * This is the library's process-wide singleton, and the library needs init with a
     * configuration before displayImage can run.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public CalendarRecodeListViewAdapter(ArrayList<DiariesEntity> diariesList,Context context){
        this.diariesList = diariesList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so getView is never asked for a row and never sees the
        // null from getItem.
        return (this.diariesList == null ? 0 : this.diariesList.size());
    }

    @Override
    public Object getItem(int position) {
        return (this.diariesList == null ? null : this.diariesList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This cast assumes a non-null entity, which holds while the list is non-null, since
        // getCount returns 0 otherwise.
        DiariesEntity diaries = (DiariesEntity)getItem(position);
        View view;
        DataViewHolder dataViewHolder;
        // A new row is inflated when nothing is offered for recycling, or when the offered view
        // has no tag under the calendar_recode_list_item key.
        if (convertView == null || convertView.getTag(R.layout.calendar_recode_list_item) == null){
            dataViewHolder = new DataViewHolder();
            view = this.layoutInflater.inflate(R.layout.calendar_recode_list_item,null);

            dataViewHolder.textView = (TextView) view.findViewById(R.id.calendar_list_context);
            dataViewHolder.weekView = (TextView) view.findViewById(R.id.calendar_list_calendar_week);
            dataViewHolder.dayView = (TextView) view.findViewById(R.id.calendar_list_calendar_day);
            dataViewHolder.calendarView = (ImageView) view.findViewById(R.id.calendar_list_calendar_img);
            dataViewHolder.photoImgView = (ImageView) view.findViewById(R.id.calendar_list_img);
            dataViewHolder.weatherImgView = (ImageView) view.findViewById(R.id.calendar_list_weather);
            dataViewHolder.timeTextView = (TextView) view.findViewById(R.id.calendar_list_time);
            dataViewHolder.faceImgView = (ImageView) view.findViewById(R.id.calendar_list_face);
            dataViewHolder.soundImgView = (ImageView) view.findViewById(R.id.calendar_list_sound);
            dataViewHolder.tagImgView = (ImageView) view.findViewById(R.id.calendar_list_tag);
            dataViewHolder.friendStickerImgView = (ImageView) view.findViewById(R.id.calendar_list_friend_sticker);
            dataViewHolder.addressImgView = (ImageView)view.findViewById(R.id.calendar_list_address);

            view.setTag(R.layout.diary_list_item, dataViewHolder);
        }else{
            view = convertView;
            dataViewHolder = (DataViewHolder) convertView.getTag();
        }


        //日记内容
        dataViewHolder.textView.setText(diaries.getContext());
        //时间
        dataViewHolder.timeTextView.setText(diaries.getShowTime());
        //天气
        dataViewHolder.weatherImgView.setBackgroundResource(diaries.getWeather());
        //心情
        dataViewHolder.faceImgView.setBackgroundResource(diaries.getDiaryFace());
        //语音
        if (diaries.soundPath != null && diaries.soundPath.length() > 0)
            dataViewHolder.soundImgView.setBackgroundResource(R.mipmap.diary_sound);
        else
            dataViewHolder.soundImgView.setBackgroundResource(R.mipmap.diary_sound_gray);

        //标签
        if (diaries.tagName != null && diaries.tagName.length() > 0)
            dataViewHolder.tagImgView.setBackgroundResource(R.mipmap.diary_tag);
        else
            dataViewHolder.tagImgView.setBackgroundResource(R.mipmap.diary_tag_gray);

        //贴纸或好友、地点
        if (diaries.getCategoryId().equals("10")) {
            // The friend/sticker slot shows the entity's sticker resource. The address icon is
            // made INVISIBLE, so it keeps its space and the row does not shift. getCategoryId must
            // be non-null for equals to be called.
            dataViewHolder.friendStickerImgView.setBackgroundResource(diaries.getSticker());
            dataViewHolder.addressImgView.setVisibility(View.INVISIBLE);
        }else{
            // A null or empty friend string shows the grey icon, and any other value shows the
            // coloured one.
            if (diaries.friend != null && diaries.friend.length() > 0)
                dataViewHolder.friendStickerImgView.setBackgroundResource(R.mipmap.diary_friend);
            else
                dataViewHolder.friendStickerImgView.setBackgroundResource(R.mipmap.diary_friend_gray);

            // Visibility is set again here because a recycled row may come from a category "10"
            // row whose address icon was hidden.
            dataViewHolder.addressImgView.setVisibility(View.VISIBLE);
            if (diaries.addressName != null && diaries.addressName.length() > 0)
                dataViewHolder.addressImgView.setBackgroundResource(R.mipmap.diary_address);
            else
                dataViewHolder.addressImgView.setBackgroundResource(R.mipmap.diary_address_gray);
        }

        //图片
        if (diaries.getImagePath() == null || diaries.getImagePath().equals("")) {
            // GONE removes the photo's space, so a diary without a picture collapses to its text.
            dataViewHolder.photoImgView.setVisibility(View.GONE);
        }else{
            dataViewHolder.photoImgView.setVisibility(View.VISIBLE);
            // The frame drawable sits behind the image. displayImage loads the image
            // asynchronously. It shows ic_stub while loading and lost_photo on failure, and it
            // caches on disk but not in memory.
            dataViewHolder.photoImgView.setBackgroundResource(R.mipmap.diary_kuang);
            imageLoader.displayImage(diaries.getImagePath(), dataViewHolder.photoImgView, options);
        }

        // Rows are recycled, so both branches set visibility and the calendar image; otherwise a
        // later row could keep the header from row 0.
        if (position == 0) {
            dataViewHolder.weekView.setVisibility(View.VISIBLE);
            dataViewHolder.dayView.setVisibility(View.VISIBLE);
            dataViewHolder.weekView.setText(diaries.getShowWeek());
            dataViewHolder.dayView.setText(diaries.getShowDay());
            dataViewHolder.calendarView.setImageResource(R.mipmap.diary_list_calendar);
        }  else {
            // INVISIBLE keeps the header's space, so every row lines up with the first.
            dataViewHolder.weekView.setVisibility(View.INVISIBLE);
            dataViewHolder.dayView.setVisibility(View.INVISIBLE);
            dataViewHolder.calendarView.setImageResource(R.mipmap.diary_list_no_calendar);
        }

        return view;
    }

    /**
     * Holds the views found once at inflation, so binding a row needs no further findViewById
     * calls.
     */
    static class DataViewHolder{
        public  TextView textView;
        public TextView weekView;
        public TextView dayView;
        public ImageView calendarView;
        public ImageView photoImgView;
        public ImageView weatherImgView;
        public TextView timeTextView;
        public ImageView faceImgView;
        public ImageView soundImgView;
        public ImageView tagImgView;
        public ImageView friendStickerImgView;
        public ImageView addressImgView;
    }
}
