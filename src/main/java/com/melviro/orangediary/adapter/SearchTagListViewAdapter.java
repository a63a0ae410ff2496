/*
 * Lists tags for search, one row per TagEntity, with a fixed tag icon, the tag's name, its count
 * text and an arrow. Rows are recycled by keeping a ViewHolder in each view's tag, and a null list
 * shows as empty.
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
import com.melviro.orangediary.view.entity.TagEntity;

import java.util.ArrayList;

/**
 * 功能：标签页适配器
 */
public class SearchTagListViewAdapter extends BaseAdapter {

	/**
	 * May be null; getCount and getItem both treat null as a list with no tags.
	 */
	private ArrayList<TagEntity> tagList = null;
	private LayoutInflater layoutInflater;
	
	/**
	 * 构造函数
	 */
	public SearchTagListViewAdapter(ArrayList<TagEntity> tagList, Context context){

		this.tagList = tagList;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return tagList == null ? 0 : tagList.size();
	}

	public Object getItem(int position) {
		return tagList == null ? null : tagList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The item is fetched before the recycling branch, so it is the same whether the view is
		// new or reused.
		TagEntity tagEntity = (TagEntity) getItem(position);
			
		// A fresh view is inflated with no parent; a recycled view already carries its holder from
		// the setTag call below.
		if (convertView == null) {
			
			convertView = layoutInflater.inflate(R.layout.search_tag_list_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.tagImage = (ImageView) convertView.findViewById(R.id.search_tag_list_item_icon);
			viewHolder.tagName = (TextView) convertView.findViewById(R.id.search_tag_list_item_name);
			viewHolder.tagNum = (TextView) convertView.findViewById(R.id.search_tag_list_item_num_text);
			viewHolder.arrow = (ImageView) convertView.findViewById(R.id.search_tag_list_item_arrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Icon and arrow are fixed images, but they are set again on every bind along with the
		// name and count.
		viewHolder.tagImage.setImageResource(R.mipmap.tag);
		viewHolder.tagName.setText(tagEntity.getTagName());
		viewHolder.tagNum.setText(tagEntity.getTagNum());
		viewHolder.arrow.setImageResource(R.mipmap.arrow);
		
		return convertView;
	}
	

	/**
	 * Caches the four row views, found once per inflation.
	 */
	static class ViewHolder {
		public ImageView tagImage;
		public TextView tagName;
		public TextView tagNum;
		public ImageView arrow;
	}
}
