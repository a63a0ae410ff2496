/*
 * Month calendar grid adapter. Each cell takes one Date from titles and shows its day number with
 * the text from CalendarUtil below it. Cells in iMonthViewCurrentMonth are coloured by whether the
 * day is in diaryDays and whether it is the selected date, and today's cell is labelled "今天".
 * Cells from other months are always light grey. Callers set calSelect, iMonthViewCurrentMonth and
 * diaryDays on the adapter; diaryDays has to be set before the grid is drawn.
 */
package com.melviro.orangediary.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarGridViewAdapter extends BaseAdapter {

  /**
   * Fixed when the adapter is created, so "today" does not move if the adapter outlives the day.
   */
  private final Calendar calToday = Calendar.getInstance();
  private final Activity activity;
  /**
   * Selected day, compared by day, month and year only. It is public so callers can move the
   * selection.
   */
  public Calendar calSelect = Calendar.getInstance();
  /**
   * Zero-based Calendar.MONTH value compared with each cell's month. For example, 2 means March.
   */
  public int iMonthViewCurrentMonth;

  /**
   * Day-of-month numbers to highlight. getView calls contains on it, so it must be assigned before
   * the grid draws.
   */
  public List<Integer> diaryDays;
  /**
   * One date per cell, which may include days from neighbouring months. Its size is the cell
   * count.
   */
  public ArrayList<Date> titles;

  public CalendarGridViewAdapter(Activity a, ArrayList<Date> dayArray, int month) {
    activity = a;
    titles = dayArray;
    iMonthViewCurrentMonth = month;
  }


  @Override
  public int getCount() {
    return titles.size();
  }

  @Override
  public Object getItem(int position) {
    return titles.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(activity).inflate(
              R.layout.calendar_grid_item, null);
      viewHolder = new ViewHolder();
      viewHolder.calendarItemImage = (ImageView) convertView
              .findViewById(R.id.item_bg_image);
      viewHolder.calendarDayText = (TextView) convertView
              .findViewById(R.id.calendar_day_text);
      viewHolder.calendarChineseDayText = (TextView) convertView
              .findViewById(R.id.calendar_chinese_day_text);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    final Date date = (Date) getItem(position);
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // Example: a cell dated 5 March gives iDay 5, shown as "5" unless it is today.
    int iDay = cal.get(Calendar.DAY_OF_MONTH);

    viewHolder.calendarDayText.setText(String.valueOf(iDay));
    //农历
    CalendarUtil cv = new CalendarUtil(cal);
    viewHolder.calendarChineseDayText.setText(cv.toString());

    //获取日历对象中的月
    int iMonth = cal.get(Calendar.MONTH);
    // Diary days are matched by day number alone. This check keeps a neighbouring month's day, for
    // example 28 February in a March view, from being highlighted when 28 is in diaryDays; such
    // cells fall to the grey branch.
    if (iMonth == iMonthViewCurrentMonth) {
      if (equalDate(cal)) {
        // Only the label changes for today. Its colours and background are still decided by the
        // diary and selection checks below.
        viewHolder.calendarDayText.setText("今天");
      }

      // Every branch sets both text colours and the background. A recycled cell would otherwise
      // keep the previous date's styling. On a highlighted day, the selected date gets black
      // instead of the orange theme colour.
      if (diaryDays.contains(iDay)) {
        viewHolder.calendarChineseDayText.setTextColor(Color.parseColor("#FFFFFF"));
        viewHolder.calendarDayText.setTextColor(Color.parseColor("#FFFFFF"));
        if (equalSelectDate(cal)) {
          viewHolder.calendarItemImage.setBackgroundResource(R.color.colorBlack);
        } else {
          viewHolder.calendarItemImage.setBackgroundResource(R.color.orange_theme_color);
        }
      } else {
        if (equalSelectDate(cal)) {
          viewHolder.calendarChineseDayText.setTextColor(Color.parseColor("#FFFFFF"));
          viewHolder.calendarDayText.setTextColor(Color.parseColor("#FFFFFF"));
          viewHolder.calendarItemImage.setBackgroundResource(R.color.colorBlack);
        } else {
          viewHolder.calendarChineseDayText.setTextColor(Color.parseColor("#808080"));
          viewHolder.calendarDayText.setTextColor(Color.parseColor("#808080"));
          viewHolder.calendarItemImage.setBackgroundResource(0);
        }
      }
    } else {
      viewHolder.calendarChineseDayText.setTextColor(Color.parseColor("#DCDCDC"));
      viewHolder.calendarDayText.setTextColor(Color.parseColor("#DCDCDC"));
      viewHolder.calendarItemImage.setBackgroundResource(0);
    }
    return convertView;
  }

  //判断与当天日期一样呢
  private boolean equalDate(Calendar cl) {
    return calToday.get(Calendar.DAY_OF_MONTH) == cl
            .get(Calendar.DAY_OF_MONTH)
            && calToday.get(Calendar.MONTH) == cl.get(Calendar.MONTH)
            && calToday.get(Calendar.YEAR) == cl.get(Calendar.YEAR);
  }

  //判断与选择日期一样不
  private boolean equalSelectDate(Calendar cl) {
    return calSelect.get(Calendar.DAY_OF_MONTH) == cl
            .get(Calendar.DAY_OF_MONTH)
            && calSelect.get(Calendar.MONTH) == cl.get(Calendar.MONTH)
            && calSelect.get(Calendar.YEAR) == cl.get(Calendar.YEAR);
  }

  //利用ViewHolder静态类来保存子项控件的实体，对控件的加载加以优化
  static class ViewHolder {
    public ImageView calendarItemImage;
    public TextView calendarDayText;
    public TextView calendarChineseDayText;
  }

}
