/*
 * Binds diary entries into a list grouped by day. Each row shows the entry's text, time, weather
 * and mood, plus coloured or grey icons for sound, tag, friend or sticker, address and photo. An
 * entry without text gets a placeholder line and hidden icons instead. A date header (week, day
 * and calendar image) appears on the first row and on any row whose createYmd differs from the
 * previous row's, so consecutive entries from one day share one header. Every visibility is set on
 * each bind because row views are recycled.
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

/**
 * 十年日记使用
 */

public class TenYearsDiaryListViewAdapter extends BaseAdapter {

	/**
	 * The caller's list is stored by reference, so changes to it show once the list is bound
	 * again.
	 */
	private final ArrayList<DiariesEntity> diariesList;
	private final LayoutInflater layoutInflater;
	// 图片初始化
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.ic_stub)
			.showImageForEmptyUri(R.mipmap.ic_empty)
			.showImageOnFail(R.mipmap.lost_photo).cacheInMemory(false)
			.cacheOnDisk(true).build();
	/**
	 * Shared process-wide loader. displayImage expects it to have been initialised with a
	 * configuration before the first bind.
	 */
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	public TenYearsDiaryListViewAdapter(ArrayList<DiariesEntity> diariesList,
			Context context) {
		super();
		this.diariesList = diariesList;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return null == this.diariesList ? 0 : this.diariesList.size();
	}

	@Override
	public Object getItem(int position) {
		// ListView only asks for positions below getCount, so with a null list this null result
		// never reaches getView.
		return null == this.diariesList ? null : this.diariesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches one inflated row's child views, so each lookup happens once per inflation and not on
	 * every bind.
	 */
	static class DataViewHolder {
		public TextView weekView = null;
		public TextView dayView = null;
		public ImageView calendarView = null;
		public ImageView photoImgView = null;
		public ImageView weatherImgView = null;
		public ImageView faceImgView = null;
		public TextView timeTextView = null;
		public TextView textView = null;
		public ImageView soundImgView = null;
		public ImageView tagImgView = null;
		public ImageView addressImgView = null;
		public ImageView friendStickerImgView = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataViewHolder viewHolder = null;
		DiariesEntity data = (DiariesEntity) getItem(position);
		// The holder is stored under the layout id as a tag key, not as the plain tag. A recycled
		// view that lacks this key is inflated fresh instead of being cast.
		if (convertView == null
				|| convertView.getTag(R.layout.ten_years_list_item) == null) {
			viewHolder = new DataViewHolder();
			convertView = layoutInflater.inflate(R.layout.ten_years_list_item,
					null);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.calendar_list_context);
			viewHolder.weekView = (TextView) convertView
					.findViewById(R.id.calendar_list_calendar_week);
			viewHolder.dayView = (TextView) convertView
					.findViewById(R.id.calendar_list_calendar_day);
			viewHolder.calendarView = (ImageView) convertView
					.findViewById(R.id.calendar_list_calendar_img);
			viewHolder.photoImgView = (ImageView) convertView
					.findViewById(R.id.calendar_list_img);
			viewHolder.weatherImgView = (ImageView) convertView
					.findViewById(R.id.calendar_list_weather);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.calendar_list_time);
			viewHolder.faceImgView = (ImageView) convertView
					.findViewById(R.id.calendar_list_face);
			viewHolder.soundImgView = (ImageView) convertView
					.findViewById(R.id.calendar_list_sound);
			viewHolder.tagImgView = (ImageView) convertView
					.findViewById(R.id.calendar_list_tag);
			viewHolder.friendStickerImgView = (ImageView) convertView
					.findViewById(R.id.calendar_list_friend_sticker);
			viewHolder.addressImgView = (ImageView) convertView
					.findViewById(R.id.calendar_list_address);
			convertView.setTag(R.layout.ten_years_list_item, viewHolder);
		} else {
			viewHolder = (DataViewHolder) convertView.getTag(R.layout.ten_years_list_item);
		}
		// Null and empty text both take the placeholder branch further down.
		if (data.getContext() != null && data.getContext().length() > 0) {
			viewHolder.textView.setText(data.getContext());
			viewHolder.timeTextView.setVisibility(View.VISIBLE);
			viewHolder.timeTextView.setText(data.getShowTime());
			viewHolder.weatherImgView.setVisibility(View.VISIBLE);
			viewHolder.weatherImgView.setBackgroundResource(data
					.getWeather());
			viewHolder.faceImgView.setVisibility(View.VISIBLE);
			viewHolder.faceImgView.setBackgroundResource(data
					.getDiaryFace());
			// 录音
			viewHolder.soundImgView.setVisibility(View.VISIBLE);
			// In this branch the sound, tag, friend and address icons are made visible first. Each
			// then only switches between its coloured and grey drawable, depending on whether its
			// field is non-empty.
			if (null != data.soundPath && data.soundPath.length() > 0) {
				viewHolder.soundImgView
						.setBackgroundResource(R.mipmap.diary_sound);
			} else {
				viewHolder.soundImgView
						.setBackgroundResource(R.mipmap.diary_sound_gray);
			}
			// 标签
			viewHolder.tagImgView.setVisibility(View.VISIBLE);
			if (data.tagName != null && data.tagName.length() > 0) {
				viewHolder.tagImgView.setBackgroundResource(R.mipmap.diary_tag);
			} else {
				viewHolder.tagImgView
						.setBackgroundResource(R.mipmap.diary_tag_gray);
			}
			// Both slots are made visible before the category check. The ten-year branch then
			// hides the address again and puts the entry's sticker in the friend slot.
			viewHolder.friendStickerImgView.setVisibility(View.VISIBLE);
			viewHolder.addressImgView.setVisibility(View.VISIBLE);
			// 如果是十年日记
			if (data.getCategoryId().equals("10")) {
				// 贴纸
				viewHolder.friendStickerImgView.setBackgroundResource(data
						.getSticker());
				// 地址
				viewHolder.addressImgView.setVisibility(View.INVISIBLE);
			} else {
				// 好友
				if (data.friend != null && data.friend.length() > 0) {
					viewHolder.friendStickerImgView
							.setBackgroundResource(R.mipmap.diary_friend);
				} else {
					viewHolder.friendStickerImgView
							.setBackgroundResource(R.mipmap.diary_friend_gray);
				}
				// 地址
				viewHolder.addressImgView.setVisibility(View.VISIBLE);
				if (data.addressName != null && data.addressName.length() > 0) {
					viewHolder.addressImgView
							.setBackgroundResource(R.mipmap.diary_address);
				} else {
					viewHolder.addressImgView
							.setBackgroundResource(R.mipmap.diary_address_gray);
				}
			}

			viewHolder.photoImgView.setVisibility(View.VISIBLE);
			// A null or empty path hides the photo with GONE, so it takes no space. Otherwise the
			// frame background is set first and the image loads asynchronously on top of it.
			if (data.getImagePath() != null && !data.getImagePath().equals("")) {
				viewHolder.photoImgView.setVisibility(View.VISIBLE);
				viewHolder.photoImgView
						.setBackgroundResource(R.mipmap.diary_kuang);
				imageLoader.displayImage(data.getImagePath(),
						viewHolder.photoImgView, options);
			} else {
				viewHolder.photoImgView.setVisibility(View.GONE);
			}

		} else {
			// The placeholder branch hides every icon with INVISIBLE, which keeps the row's
			// height. The date header below is still computed for this row.
			viewHolder.textView.setText("这一天没有记录哦，好像错过了什么！");
			viewHolder.photoImgView.setVisibility(View.INVISIBLE);
			viewHolder.friendStickerImgView.setVisibility(View.INVISIBLE);
			viewHolder.addressImgView.setVisibility(View.INVISIBLE);
			viewHolder.tagImgView.setVisibility(View.INVISIBLE);
			viewHolder.soundImgView.setVisibility(View.INVISIBLE);
			viewHolder.faceImgView.setVisibility(View.INVISIBLE);
			viewHolder.weatherImgView.setVisibility(View.INVISIBLE);
			viewHolder.timeTextView.setVisibility(View.INVISIBLE);
		}
		// The first row always shows the header, because it has no earlier row to compare against.
		if (position == 0) {
			viewHolder.weekView.setVisibility(View.VISIBLE);
			viewHolder.dayView.setVisibility(View.VISIBLE);
			viewHolder.weekView.setText(data.getShowWeek());
			viewHolder.dayView.setText(data.getShowDay());
			viewHolder.calendarView.setImageResource(R.mipmap.diary_list_calendar);
		} else {
			// position is at least 1 here, so the previous index is always in range.
			DiariesEntity previous = (DiariesEntity) getItem(position - 1);
			// Example: rows dated d1, d1, d2 show the header on rows 0 and 2 and hide it on row 1.
			// Grouping relies on same-day entries being adjacent in the list.
			if (previous.getCreateYmd().equals(data.getCreateYmd())) {
				viewHolder.weekView.setVisibility(View.INVISIBLE);
				viewHolder.dayView.setVisibility(View.INVISIBLE);
				viewHolder.calendarView
						.setImageResource(R.mipmap.diary_list_no_calendar);
			} else {
				viewHolder.weekView.setVisibility(View.VISIBLE);
				viewHolder.dayView.setVisibility(View.VISIBLE);
				viewHolder.weekView.setText(data.getShowWeek());
				viewHolder.dayView.setText(data.getShowDay());
				viewHolder.calendarView.setImageResource(R.mipmap.diary_list_calendar);
			}

		}
		return convertView;
	}

}
