/*
 * Holds one comment record's ids, text, floor and height as set, except create_time, which
 * setCreate_time rewrites into a relative-age label against the server clock. getCreate_time
 * therefore returns that label, fixed when set, not the original timestamp.
 */
package com.melviro.orangediary.view.entity;

import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.SystemHelper;

import java.util.Date;

public class DWReviewEntity {
	private String comment_id;
	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}
	private String user_id;
	private String dw_diary_id;
	private String context;
	private String floor;
	private String create_time;
	private float cellHeight;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getDw_diary_id() {
		return dw_diary_id;
	}

	public void setDw_diary_id(String dw_diary_id) {
		this.dw_diary_id = dw_diary_id;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		Date date = DateFormatHelper.StrToDate(create_time);
		if (date != null) {
			// Whole seconds from the parsed time to SystemHelper.getServerDate(); integer division
			// truncates, so 119 s yields 1 minute below.
			long seconds = (SystemHelper.getServerDate().getTime() - date.getTime()) / 1000;
			// Also catches negative ages, a time ahead of the server clock, which show as 1分钟前.
			if (seconds <= 60) {
				this.create_time = "1分钟前";
			} else if (seconds > 60 && seconds <= 3600) {
				this.create_time = (int) (seconds / 60) + "分钟前";
			} else if (seconds > 3600 && seconds <= 86400) {
				this.create_time = (int) (seconds / 3600) + "小时前";
			} else {
				// Over a day: 90000 s gives 90000 / 86400 = 1, so 1天前.
				this.create_time = (int) (seconds / 86400) + "天前";
			}
		} else {
			// When StrToDate returns null, the input is stored unchanged.
			this.create_time = create_time;
		}
	}

	public float getCellHeight() {
		return cellHeight;
	}

	public void setCellHeight(float cellHeight) {
		this.cellHeight = cellHeight;
	}
}
