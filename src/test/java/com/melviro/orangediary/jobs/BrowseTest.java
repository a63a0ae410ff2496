/*
 * Drives the app's browsing screens end to end under Robolectric. Every test starts the app
 * through home(), which seeds the user and a sample moment for today and only then opens the
 * DBManager that rec, add, album and photo write through, so those helpers must run after home().
 * Screens are reached by clicking real rows (open, clickRow, clickCell); next checks and consumes
 * each started Intent, and build launches it and drains the main looper. Rows are compared as the
 * '|'-joined visible texts collected by rows and texts. The photo tests also set up a cloud
 * account over HTTP and poll background downloads with waitFor.
 */
package com.melviro.orangediary.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melviro.orangediary.AppStart;
import com.melviro.orangediary.R;
import com.melviro.orangediary.TestApp;
import com.melviro.orangediary.TestServer;
import com.melviro.orangediary.adapter.CalendarGridViewAdapter;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.commonDialog.PrivacyDialog;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.db.entity.Photo;
import com.melviro.orangediary.ui.activity.AlbumDetailActivity;
import com.melviro.orangediary.ui.activity.CalendarActivity;
import com.melviro.orangediary.ui.activity.DiariesActivity;
import com.melviro.orangediary.ui.activity.DiaryDetailActivity;
import com.melviro.orangediary.ui.activity.ImagePagerActivity;
import com.melviro.orangediary.ui.activity.MomentDetailActivity;
import com.melviro.orangediary.ui.activity.OrangeMainActivity;
import com.melviro.orangediary.ui.activity.SearchActivity;
import com.melviro.orangediary.ui.activity.SearchResultActivity;
import com.melviro.orangediary.ui.activity.TenYearsDiaryActivity;
import com.melviro.orangediary.ui.activity.TimelineActivity;
import com.melviro.orangediary.widget.photoView.HackyViewPager;
import com.melviro.orangediary.widget.xlist.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Timeline, one day's diaries, calendar, ten years today, diary collection, search, tags and
 * the photo viewer, each started from the home list (or the screen that opens it) on records written through
 * DBManager the way the write screens write them.
 */
// real image decoding, as MediaStore.insertImage needs it (one mode for the class: one sandbox, one server)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Weekday names indexed from Monday, so DayOfWeek.getValue() - 1 picks the entry; Sunday has
     * value 7 and maps to index 6.
     */
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /**
     * Set before every test and used for permissions, broadcast checks and the stored user id.
     */
    private Application app;
    /**
     * Null until home() runs, and every record helper writes through it, so a test must call
     * home() before adding data.
     */
    private DBManager db;

    @Before
    public void setUp() {
        // Runs before the application is fetched, so each test starts from the state TestApp.reset
        // leaves.
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void timelineShowsDaysNewestFirstAndPagesOnFooter() {
        // Records go in after home(), because home() opens db; the sample moment seeded for today
        // is counted in the assertions below.
        OrangeMainActivity home = home();
        // Category "10" is counted as a diary ("篇日记") and "1" as a moment ("生活点滴") in the rows
        // asserted here.
        add("10", daysAgo(0), "今天的日记");
        Diary walk = rec("1", daysAgo(1), "昨天散步");
        walk.friend = "小明";
        walk.imagePath = "cloud_walk.jpg";
        db.addDiary(walk);
        album(daysAgo(1), "S1", "海边");
        // Days 2..24 get one moment each, 23 more records, enough to spill past the first page.
        for (int i = 2; i <= 24; i++) {
            add("1", daysAgo(i), "点滴" + i);
        }

        TimelineActivity timeline = open(home, 0, TimelineActivity.class);
        ListView list = timeline.findViewById(R.id.list);
        List<String> rows = rows(list);
        // page 1: today..17 days ago (20 records, the diary has no row of its own): 18 headers + 19 rows
        assertEquals(37, rows.size());
        // Row 0 is today's header. It counts the sample moment and the diary, and carries the
        // diary's "×  1" mark and text itself.
        assertTrue(rows.get(0), rows.get(0).contains(header(daysAgo(0)) + "1则生活点滴|1篇日记|×  1|今天的日记|"));
        assertTrue(rows.get(1).contains("青橙日记是一款"));
        assertTrue(rows.get(2), rows.get(2).contains(header(daysAgo(1)) + "2则生活点滴|0篇日记|"));
        assertFalse(rows.get(2).contains("×"));
        // The album and the walk share yesterday and their order is not fixed. If the album is row
        // 3, the walk is row 4 (7 - 3), and the other way round.
        int albumRow = rows.get(3).contains("创建相册【海边】") ? 3 : 4;
        int walkRow = 7 - albumRow;
        assertTrue(rows.get(walkRow), rows.get(walkRow).contains("昨天散步|我和：小明|"));
        // Row 36 closes page 1 with the moment written 17 days ago.
        assertTrue(rows.get(36).contains("点滴17"));
        assertEquals("查看更多", footer(list).getText().toString());

        // The footer click loads days 18..24: 7 headers plus 7 rows make 14 more, and the footer
        // hides once nothing is left.
        footer(list).performClick();
        rows = rows(list);
        assertEquals(37 + 14, rows.size());
        assertTrue(rows.get(37).contains(header(daysAgo(18))));
        assertTrue(rows.get(50).contains("点滴24"));
        assertEquals(View.GONE, footer(list).getVisibility());

        // taps: moment, album, a day with diaries, a day without
        clickRow(list, walkRow);
        Intent moment = next(timeline, MomentDetailActivity.class);
        assertEquals("昨天散步", db.queryMomentById(moment.getIntExtra("momentId", 0)).context);
        clickRow(list, albumRow);
        Intent albumIntent = next(timeline, AlbumDetailActivity.class);
        assertEquals("海边", albumIntent.getStringExtra("albumName"));
        assertEquals("S1", albumIntent.getStringExtra("serId"));
        // Row 0 is a day header with a diary, so it opens that day's diary list. Row 2 is
        // yesterday's header, which has no diary and starts nothing.
        clickRow(list, 0);
        Intent day = next(timeline, DiariesActivity.class);
        assertEquals("TodayDiaries", day.getStringExtra("pageType"));
        assertEquals(ymd(daysAgo(0)), day.getStringExtra("todayYmd"));
        clickRow(list, 2);
        assertNull(shadowOf(timeline).getNextStartedActivity());

        // the moment's photo is not on the phone: the viewer gets its cloud address
        View walkView = list.getAdapter().getView(walkRow + 1, null, list);
        walkView.findViewById(R.id.timeline_list_data_mommet_img).performClick();
        Intent viewer = next(timeline, ImagePagerActivity.class);
        // The expected address is the ossUserPath system property, then "0/" and the photo name,
        // then the photoFull375 style suffix.
        assertEquals(System.getProperty("orangediary.ossUserPath") + "0/cloud_walk.jpg?x-oss-process=style/photoFull375",
                viewer.getStringArrayExtra("image_urls")[0]);
    }

    @Test
    public void dayHeaderOpensThatDaysDiaries() {
        OrangeMainActivity home = home();
        // A diary with the rain weather icon and a sound file, to check the weather label and the
        // sound icon in the day list.
        Diary rain = rec("10", at(2024, 3, 17, 9, 30), "早晨跑步");
        rain.weather = "newweather4.png";
        rain.soundPath = "rain.amr";
        db.addDiary(rain);
        add("10", at(2024, 3, 17, 21, 0), "晚上读书");
        // A diary on the 16th and a moment on the 17th: the first must stay out of the 17th's
        // list, and the second counts in the header but gets no row in the diary list.
        add("10", at(2024, 3, 16, 20, 0), "前一天");
        add("1", at(2024, 3, 17, 12, 0), "午饭");

        TimelineActivity timeline = open(home, 0, TimelineActivity.class);
        ListView list = timeline.findViewById(R.id.list);
        // today's sample moment (header + row), then March 17
        assertTrue(rows(list).get(2).contains("3月|17|1则生活点滴|2篇日记|×  2|晚上读书|"));
        // Row 2 is the March 17 header; a header whose day has diaries opens DiariesActivity for
        // that day.
        clickRow(list, 2);
        DiariesActivity diaries = build(next(timeline, DiariesActivity.class), DiariesActivity.class);
        ListView dayList = diaries.findViewById(R.id.list);
        List<String> rows = rows(dayList);
        // Only the two March 17 diaries appear: one month header and two rows.
        assertEquals(3, rows.size());
        assertEquals("2024年3月|3篇日记|", rows.get(0));
        // The newest diary leads and carries the day number and the weekday.
        assertTrue(rows.get(1), rows.get(1).contains("17|星期日|晚上读书|"));
        assertTrue(rows.get(2), rows.get(2).contains("早晨跑步|03月17日  09:30|雨|"));
        // A second diary on the same day repeats no weekday.
        assertFalse(rows.get(2).contains("星期日"));
        // Position 3 is data row 2 plus the list's header view.
        ImageView sound = dayList.getAdapter().getView(3, null, dayList).findViewById(R.id.diary_list_icons_sound);
        assertEquals(R.mipmap.diary_sound, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // A diary row passes its database id as "diaryId" to DiaryDetailActivity.
        clickRow(dayList, 2);
        Intent detail = next(diaries, DiaryDetailActivity.class);
        assertEquals("早晨跑步", db.queryDiaryById(detail.getIntExtra("diaryId", 0)).context);
    }

    @Test
    public void calendarMarksDaysListsRecordsAndTurnsMonths() {
        OrangeMainActivity home = home();
        Calendar lastMonth = Calendar.getInstance();
        // Day 10 of the month before, at the current time of day; Calendar.add moves the year back
        // when run in January.
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.DAY_OF_MONTH, 10);
        add("10", lastMonth, "上月日记");
        add("1", daysAgo(0), "今天的点滴");

        // Home row 2 opens the calendar on the current month.
        CalendarActivity calendar = open(home, 2, CalendarActivity.class);
        Calendar now = Calendar.getInstance();
        TextView month = calendar.findViewById(R.id.day_message);
        assertEquals(ym(now), month.getText().toString());
        GridView grid = calendar.findViewById(R.id.calendar_gridview);
        // Today's cell reads "今天" instead of its number and is white, as today has the new moment
        // and the seeded one.
        TextView todayCell = cellDay(grid, now);
        assertEquals("今天", todayCell.getText().toString());
        assertEquals(Color.WHITE, todayCell.getCurrentTextColor());
        Calendar other = (Calendar) now.clone();
        // A day of this month without records, day 1 or day 2 when today is the 1st, is drawn in
        // #808080.
        other.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        assertEquals(Color.parseColor("#808080"), cellDay(grid, other).getCurrentTextColor());
        ListView dayList = calendar.findViewById(R.id.calendar_listview);
        // The list under the grid starts on today, so it holds today's moment and the seeded
        // sample moment.
        String today = String.join("", rows(dayList));
        assertTrue(today.contains("今天的点滴") && today.contains("青橙日记是一款"));

        // ◀ moves the grid back one month, where the 10th has a record and turns white.
        calendar.findViewById(R.id.left_img).performClick();
        assertEquals(ym(lastMonth), month.getText().toString());
        assertEquals(Color.WHITE, cellDay(grid, lastMonth).getCurrentTextColor());
        // Choosing a day sets the date label and reloads the list with that day's records.
        clickCell(grid, lastMonth);
        assertEquals(ym(lastMonth) + "10日", ((TextView) calendar.findViewById(R.id.ten_year_ymd_text)).getText().toString());
        List<String> rows = rows(dayList);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("上月日记"));
        clickRow(dayList, 0);
        Intent detail = next(calendar, DiaryDetailActivity.class);
        assertEquals("上月日记", db.queryDiaryById(detail.getIntExtra("diaryId", 0)).context);

        // ▶ returns to this month while the chosen day stays the 10th of last month.
        calendar.findViewById(R.id.right_img).performClick();
        assertEquals(ym(now), month.getText().toString());
        // back from the detail with a change, the list reloads the chosen day, not that day of the shown month
        shadowOf(calendar).receiveResult(detail, 10002, null);
        assertTrue(rows(dayList).get(0).contains("上月日记"));
        // deleted there: the list drops it
        db.deleteDiaryById(detail.getIntExtra("diaryId", 0));
        // Code 10001, after the record was deleted, reloads the chosen day and finds nothing.
        shadowOf(calendar).receiveResult(detail, 10001, null);
        assertEquals(0, rows(dayList).size());
    }

    @Test
    public void calendarShowsLunarDaysAcrossYearsAndIgnoresOtherMonths() {
        OrangeMainActivity home = home();
        // February 10, 2024 shows the lunar month name 正月 in its cell, where other days show a
        // lunar day number.
        add("1", at(2024, 2, 10, 8, 0), "春节");
        CalendarActivity calendar = open(home, 2, CalendarActivity.class);
        // showMonth steps back with ◀ from the current month, so the click count grows as the
        // clock moves on.
        showMonth(calendar, 2024, 2);
        assertEquals("2024年2月", ((TextView) calendar.findViewById(R.id.day_message)).getText().toString());
        GridView grid = calendar.findViewById(R.id.calendar_gridview);
        assertEquals("正月", cellLunar(grid, at(2024, 2, 10, 0, 0)));
        assertEquals("十五", cellLunar(grid, at(2024, 2, 24, 0, 0)));
        // The 24th shows lunar day 十五 and the 9th, the day before the month name, shows 三十.
        assertEquals("三十", cellLunar(grid, at(2024, 2, 9, 0, 0)));
        assertEquals(Color.WHITE, cellDay(grid, at(2024, 2, 10, 0, 0)).getCurrentTextColor());
        // the grid starts on the Sunday before the 1st: January cells are grey and ignore taps
        assertEquals(Color.parseColor("#DCDCDC"), cellDay(grid, at(2024, 1, 28, 0, 0)).getCurrentTextColor());
        TextView chosen = calendar.findViewById(R.id.ten_year_ymd_text);
        String before = chosen.getText().toString();
        // A tap on a January cell leaves the chosen date unchanged.
        clickCell(grid, at(2024, 1, 28, 0, 0));
        assertEquals(before, chosen.getText().toString());
        clickCell(grid, at(2024, 2, 10, 0, 0));
        assertEquals("2024年2月10日", chosen.getText().toString());
        ListView dayList = calendar.findViewById(R.id.calendar_listview);
        // February 10, 2024 is a Saturday.
        assertTrue(rows(dayList).get(0).contains("10|星期六|春节|"));

        // Eleven ◀ steps from February 2024 land on March 2023, where the 22nd shows 闰二月.
        for (int i = 0; i < 11; i++) {
            calendar.findViewById(R.id.left_img).performClick();
        }
        assertEquals("2023年3月", ((TextView) calendar.findViewById(R.id.day_message)).getText().toString());
        assertEquals("闰二月", cellLunar(grid, at(2023, 3, 22, 0, 0)));
    }

    @Test
    public void tenYearsTodayListsTheChosenDayInTenYears() {
        OrangeMainActivity home = home();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // not today: today's sample moment would add a row
        int dom = now.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15;
        Calendar day = (Calendar) now.clone();
        // Hour 8 makes the row for this year show a time that starts with "08:".
        day.set(Calendar.DAY_OF_MONTH, dom);
        day.set(Calendar.HOUR_OF_DAY, 8);
        add("1", day, "今年的点滴");
        Calendar three = (Calendar) day.clone();
        three.add(Calendar.YEAR, -3);
        // Three years back falls inside the ten rows. Ten years back falls outside them, because
        // the list covers this year and the nine before it.
        add("10", three, "三年前的日记");
        Calendar ten = (Calendar) day.clone();
        ten.add(Calendar.YEAR, -10);
        add("10", ten, "十年前的日记");
        Calendar one = (Calendar) day.clone();
        one.add(Calendar.YEAR, -1);
        // An album a year back: row 1 still shows the empty notice, so albums do not fill this
        // list.
        album(one, "S4", "去年相册");

        CalendarActivity calendar = open(home, 2, CalendarActivity.class);
        clickCell((GridView) calendar.findViewById(R.id.calendar_gridview), day);
        // The go image beside the chosen date opens TenYearsDiaryActivity for that month and day.
        calendar.findViewById(R.id.ten_year_go_img).performClick();
        TenYearsDiaryActivity tenYears = build(next(calendar, TenYearsDiaryActivity.class), TenYearsDiaryActivity.class);
        String mm = String.format("%02d", day.get(Calendar.MONTH) + 1);
        // The title is the zero-padded month and the unpadded day, for example "03月15日".
        assertEquals(mm + "月" + dom + "日", ((TextView) tenYears.findViewById(R.id.header_title_text)).getText().toString());
        ListView list = tenYears.findViewById(R.id.ten_years_diary_list);
        List<String> rows = rows(list);
        assertEquals(10, rows.size());
        String empty = "这一天没有记录哦，好像错过了什么！";
        // Row i is year - i. It starts with that year and the weekday the date falls on in that
        // year, and only rows 0 and 3 hold records.
        for (int i = 0; i < 10; i++) {
            int y = year - i;
            String week = WEEK[LocalDate.of(y, day.get(Calendar.MONTH) + 1, dom).getDayOfWeek().getValue() - 1];
            assertTrue(rows.get(i), rows.get(i).startsWith(y + "|" + week + "|"));
            assertEquals(rows.get(i), i != 0 && i != 3, rows.get(i).contains(empty));
        }
        assertTrue(rows.get(0).contains("今年的点滴|08:"));
        assertTrue(rows.get(3).contains("三年前的日记"));

        clickRow(list, 3);
        Intent detail = next(tenYears, DiaryDetailActivity.class);
        assertEquals("三年前的日记", db.queryDiaryById(detail.getIntExtra("diaryId", 0)).context);
        // The moment row opens MomentDetailActivity, and the empty row 1 starts nothing.
        clickRow(list, 0);
        assertEquals(MomentDetailActivity.class.getName(), shadowOf(tenYears).getNextStartedActivity().getComponent().getClassName());
        clickRow(list, 1);
        assertNull(shadowOf(tenYears).getNextStartedActivity());
        // a change made in the detail screen is reported to the calendar when Back leaves the list
        shadowOf(tenYears).receiveResult(detail, 10002, null);
        tenYears.onBackPressed();
        // The list passes the code from the detail screen on as its own result, so the calendar
        // can reload.
        assertEquals(10002, shadowOf(tenYears).getResultCode());
    }

    @Test
    public void tenYearsFromALeapDayOpensForEveryYear() {
        OrangeMainActivity home = home();
        // A diary on February 29, 2020, reachable only through a leap day.
        add("10", at(2020, 2, 29, 10, 0), "闰日日记");
        CalendarActivity calendar = open(home, 2, CalendarActivity.class);
        showMonth(calendar, 2024, 2);
        clickCell((GridView) calendar.findViewById(R.id.calendar_gridview), at(2024, 2, 29, 0, 0));
        // A tap on the date label opens the ten-year list as well.
        calendar.findViewById(R.id.ten_year_ymd_text).performClick();
        TenYearsDiaryActivity tenYears = build(next(calendar, TenYearsDiaryActivity.class), TenYearsDiaryActivity.class);
        List<String> rows = rows(tenYears.findViewById(R.id.ten_years_diary_list));
        assertEquals(10, rows.size());
        // February 29, 2024 is a Thursday. The 2020 diary sits in row 4 (2024 - 4) and 2016 in row
        // 8, so every year in between keeps its row, leap year or not.
        assertTrue(rows.get(0).startsWith("2024|星期四|"));
        assertTrue(rows.get(4), rows.get(4).startsWith("2020|星期六|闰日日记|"));
        assertTrue(rows.get(8).startsWith("2016|星期一|"));
    }

    @Test
    public void diaryCollectionGroupsByMonthWithWeekdayAndWeather() {
        OrangeMainActivity home = home();
        Diary rain = rec("10", at(2024, 3, 15, 10, 5), "周五下雨");
        // newweather4.png shows as 雨, while rec's default newweather1.png shows as 晴.
        rain.weather = "newweather4.png";
        rain.tagName = "旅行";
        db.addDiary(rain);
        add("10", at(2024, 3, 16, 9, 0), "周六");
        add("10", at(2024, 2, 10, 9, 0), "春节");
        // A moment in the same month stays out of the diary collection and its counts.
        add("1", at(2024, 3, 14, 9, 0), "不是日记的点滴");

        DiariesActivity diaries = open(home, 3, DiariesActivity.class);
        // With diaries present, the second empty notice stays invisible.
        assertEquals(View.INVISIBLE, diaries.findViewById(R.id.diarylist_warning2).getVisibility());
        ListView list = diaries.findViewById(R.id.list);
        List<String> rows = rows(list);
        assertEquals(5, rows.size());
        assertEquals("2024年3月|2篇日记|", rows.get(0));
        // Newest first within a month. Each row gives the day, weekday, text, "MM月dd日  HH:mm" and
        // weather.
        assertTrue(rows.get(1), rows.get(1).contains("16|星期六|周六|03月16日  09:00|晴|"));
        assertTrue(rows.get(2), rows.get(2).contains("15|星期五|周五下雨|03月15日  10:05|雨|"));
        assertEquals("2024年2月|1篇日记|", rows.get(3));
        assertTrue(rows.get(4).contains("10|星期六|春节|"));
        // Three diaries fit on one page, so the footer is gone.
        assertEquals(View.GONE, footer(list).getVisibility());

        clickRow(list, 2);
        Intent detail = next(diaries, DiaryDetailActivity.class);
        Diary edited = db.queryDiaryById(detail.getIntExtra("diaryId", 0));
        assertEquals("周五下雨", edited.context);
        // edited there to the 14th: the row shows the new day
        edited.updateTime = DateFormatHelper.getYMDHMS(at(2024, 3, 14, 10, 5).getTime());
        db.updateDiaryById(edited._id, edited);
        // The row takes its day from updateTime: now the 14th, a Thursday.
        shadowOf(diaries).receiveResult(detail, 10002, null);
        assertTrue(rows(list).get(2), rows(list).get(2).contains("14|星期四|周五下雨|03月14日  10:05|"));
    }

    @Test
    public void diaryCollectionPagesPastTwentyDiaries() {
        OrangeMainActivity home = home();
        for (int i = 0; i < 23; i++) {
            // With i from 0 to 22, the year is 2020 + i / 12 and the month is i % 12 + 1. Each
            // diary gets its own month, from January 2020 (i = 0) to November 2021 (i = 22).
            add("10", at(2020 + i / 12, i % 12 + 1, 5, 9, 0), "月记" + i);
        }
        DiariesActivity diaries = open(home, 3, DiariesActivity.class);
        ListView list = diaries.findViewById(R.id.list);
        List<String> rows = rows(list);
        // The first page is 20 diaries, i = 22 down to 3: 20 month headers plus 20 rows make 40,
        // ending with 月记3.
        assertEquals(40, rows.size());
        assertEquals("2021年11月|1篇日记|", rows.get(0));
        assertTrue(rows.get(39).contains("月记3|"));
        // The footer click loads i = 2..0: 3 headers and 3 rows bring 46, starting with March
        // 2020.
        footer(list).performClick();
        rows = rows(list);
        assertEquals(46, rows.size());
        assertEquals("2020年3月|1篇日记|", rows.get(40));
        assertTrue(rows.get(45).contains("月记0|"));
        assertEquals(View.GONE, footer(list).getVisibility());
    }

    @Test
    public void keywordSearchFindsRecordsByMonth() {
        OrangeMainActivity home = home();
        add("10", at(2024, 5, 1, 6, 0), "去海边看日出");
        // 爬山 lacks 海, and the album 海岛相册 stays out too: only two May records and one April record
        // match.
        add("1", at(2024, 5, 2, 19, 0), "海鲜大餐");
        add("1", at(2024, 5, 3, 9, 0), "爬山");
        Diary wind = rec("10", at(2024, 4, 10, 22, 0), "海风");
        wind.imagePath = "wind.jpg";
        db.addDiary(wind);
        album(at(2024, 5, 4, 9, 0), "S6", "海岛相册");

        SearchActivity search = open(home, 4, SearchActivity.class);
        ((TextView) search.findViewById(R.id.search_keyword)).setText("海");
        search.findViewById(R.id.search_page_search_button).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals("KeywordSearch", intent.getStringExtra("pageType"));
        SearchResultActivity result = build(intent, SearchResultActivity.class);
        assertEquals("海", ((TextView) result.findViewById(R.id.header_title_text)).getText().toString());
        ListView list = result.findViewById(R.id.list);
        List<String> rows = rows(list);
        assertEquals(5, rows.size());
        // Search headers count records of both kinds as "条记录".
        assertEquals("2024年5月|2条记录|", rows.get(0));
        assertTrue(rows.get(1).contains("2|星期四|海鲜大餐|"));
        assertTrue(rows.get(2).contains("1|星期三|去海边看日出|"));
        assertEquals("2024年4月|1条记录|", rows.get(3));
        assertTrue(rows.get(4).contains("海风"));
        // Position 2 is data row 1, the moment, after the header view.
        ImageView calendar = list.getAdapter().getView(2, null, list).findViewById(R.id.diary_list_calendar_img);
        assertEquals(R.mipmap.diary_list_calendar, shadowOf(calendar.getDrawable()).getCreatedFromResId());

        clickRow(list, 1);
        assertEquals("海鲜大餐", db.queryMomentById(next(result, MomentDetailActivity.class).getIntExtra("momentId", 0)).context);
        clickRow(list, 4);
        Intent detail = next(result, DiaryDetailActivity.class);
        wind = db.queryDiaryById(detail.getIntExtra("diaryId", 0));
        assertEquals("海风", wind.context);
        // edited there without its photo and moved to the 12th: the row drops the picture and shows the new day
        wind.imagePath = "";
        wind.updateTime = DateFormatHelper.getYMDHMS(at(2024, 4, 12, 22, 0).getTime());
        db.updateDiaryById(wind._id, wind);
        shadowOf(result).receiveResult(detail, 10002, null);
        // Position 5 is data row 4, the edited diary.
        assertEquals(View.GONE, list.getAdapter().getView(5, null, list).findViewById(R.id.diary_list_img_item).getVisibility());
        assertTrue(rows(list).get(4), rows(list).get(4).contains("12|星期五|海风|"));
    }

    @Test
    public void keywordSearchPagesPastTwentyRecords() {
        OrangeMainActivity home = home();
        for (int i = 0; i < 22; i++) {
            // Even i are diaries and odd i are moments, each in month i % 12 + 1 of year 2021 + i
            // / 12. That gives one record per month from January 2021 to October 2022, all
            // matching "关键词".
            add(i % 2 == 0 ? "10" : "1", at(2021 + i / 12, i % 12 + 1, 8, 9, 0), "关键词" + i);
        }
        SearchActivity search = open(home, 4, SearchActivity.class);
        ((TextView) search.findViewById(R.id.search_keyword)).setText("关键词");
        search.findViewById(R.id.search_page_search_button).performClick();
        SearchResultActivity result = build(shadowOf(search).getNextStartedActivity(), SearchResultActivity.class);
        XListView list = result.findViewById(R.id.list);
        // The first page holds i = 21 down to 2: 20 records in 40 rows.
        assertEquals(40, rows(list).size());
        // a scroll that stops short of the footer loads nothing; one that stops with it in view loads the next page
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(40, rows(list).size());
        // Selecting the last item brings the footer into view once the looper has run the layout.
        list.setSelection(list.getCount() - 1);
        idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        List<String> rows = rows(list);
        // The second page adds i = 1 and 0: two headers and two rows.
        assertEquals(44, rows.size());
        assertEquals("2021年2月|1条记录|", rows.get(40));
        assertTrue(rows.get(43).contains("关键词0|"));
        assertEquals(View.GONE, footer(list).getVisibility());
    }

    @Test
    public void tagsListTheirCountsAndOpenTheirRecords() {
        OrangeMainActivity home = home();
        // Three records tagged 旅行 (two diaries and a moment) and one tagged 美食, on June 1..4.
        String[][] records = {{"10", "旅行"}, {"10", "旅行"}, {"1", "旅行"}, {"10", "美食"}};
        for (int i = 0; i < records.length; i++) {
            Diary d = rec(records[i][0], at(2024, 6, i + 1, 9, 0), records[i][1] + "记录" + i);
            d.tagName = records[i][1];
            db.addDiary(d);
        }
        SearchActivity search = open(home, 4, SearchActivity.class);
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_tag_warning2).getVisibility());
        ListView tags = search.findViewById(R.id.list);
        List<String> rows = rows(tags);
        assertEquals(2, rows.size());
        // The test does not fix the tag order, so it finds 旅行 first.
        int travel = rows.get(0).startsWith("旅行") ? 0 : 1;
        // A tag's count includes diaries and moments alike.
        assertEquals("旅行|3|", rows.get(travel));
        assertEquals("美食|1|", rows.get(1 - travel));

        clickRow(tags, travel);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals("TagSearch", intent.getStringExtra("pageType"));
        SearchResultActivity result = build(intent, SearchResultActivity.class);
        assertEquals("旅行", ((TextView) result.findViewById(R.id.header_title_text)).getText().toString());
        rows = rows(result.findViewById(R.id.list));
        // One month header, then the three 旅行 records.
        assertEquals(4, rows.size());
        assertEquals("2024年6月|3条记录|", rows.get(0));
        assertFalse(String.join("", rows).contains("美食"));
    }

    @Test
    public void emptyListsShowTheirNoticesAndAnEmptyKeywordIsRefused() {
        OrangeMainActivity home = home();
        // home() seeds only a moment, so the diary collection is empty and both notices show.
        DiariesActivity diaries = open(home, 3, DiariesActivity.class);
        assertEquals(View.VISIBLE, diaries.findViewById(R.id.diarylist_warning1).getVisibility());
        assertEquals(View.VISIBLE, diaries.findViewById(R.id.diarylist_warning2).getVisibility());
        assertEquals(0, rows(diaries.findViewById(R.id.list)).size());

        SearchActivity search = open(home, 4, SearchActivity.class);
        // No tags were written, so the tag notice shows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_tag_warning2).getVisibility());
        // The keyword field is left empty.
        search.findViewById(R.id.search_page_search_button).performClick();
        assertEquals("关键词不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void photoViewerShowsCaptionsAndSavesLocalAndCloudPhotos() throws Exception {
        // Granted up front, so the first two saves do not ask for permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OrangeMainActivity home = home();
        byte[] jpeg = jpeg();
        // Only S8_1.jpg is stored in the cloud; S8_0.jpg is written to the phone below.
        String userId = cloudUser("S8_1.jpg", jpeg);
        // The app user becomes the cloud account, so downloads use that account's storage path.
        SystemHelper.setUserId(app, userId);
        album(daysAgo(0), "S8", "旅行相册");
        // Positions "0" and "1"; as photo() notes, "1" marks the photo kept in the cloud.
        photo("S8", "S8_0.jpg", "日出", "0");
        photo("S8", "S8_1.jpg", "山顶", "1");
        // The local photo goes to the path the app resolves for S8_0.jpg, so the viewer finds it
        // on the phone.
        File local = new File(SystemHelper.getFileExistsPathByName("S8_0.jpg"));
        write(local, jpeg);

        ImagePagerActivity viewer = viewerFromAlbum(home, 0);
        TextView indicator = viewer.findViewById(R.id.indicator);
        TextView caption = viewer.findViewById(R.id.image_detail);
        TextView message = viewer.findViewById(R.id.errorMessage);
        assertEquals("1/2", indicator.getText().toString());
        assertEquals("日出", caption.getText().toString());

        // Saving the local photo reports success and broadcasts a media scan of the existing file;
        // maydiary/locals ends up holding only the later cloud file.
        viewer.findViewById(R.id.download_button).performClick();
        assertEquals("保存成功", message.getText().toString());
        assertTrue(scanned(Uri.fromFile(local)));

        ((HackyViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", indicator.getText().toString());
        assertEquals("山顶", caption.getText().toString());
        View download = viewer.findViewById(R.id.download_button);
        download.performClick();
        // the button stays disabled until the download ends
        assertFalse(download.isClickable());
        waitFor(() -> download.isClickable());
        assertEquals("保存成功", message.getText().toString());
        // Only the cloud photo lands in maydiary/locals.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "maydiary/locals").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertTrue(scanned(Uri.fromFile(saved[0])));
    }

    @Test
    public void photoViewerReportsLostFilesFailedDownloadsAndRefusedPermission() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // TestServer.get() is called, but no cloud account holds these photos.
        TestServer.get();
        OrangeMainActivity home = home();
        album(daysAgo(0), "S9", "丢失相册");
        // Neither photo exists on the phone.
        photo("S9", "S9_0.jpg", "", "0");
        photo("S9", "S9_1.jpg", "", "1");

        ImagePagerActivity viewer = viewerFromAlbum(home, 0);
        TextView message = viewer.findViewById(R.id.errorMessage);
        // Photo 0 is marked local, and its file is missing.
        viewer.findViewById(R.id.download_button).performClick();
        assertEquals("文件丢失，保存失败", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        // The error message hides after two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.GONE, message.getVisibility());

        ((HackyViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        viewer.findViewById(R.id.download_button).performClick();
        // The download of photo 1 fails, and the downloads folder stays empty or is never created.
        waitFor(() -> "保存失败，请稍后再试".equals(message.getText().toString()));
        String[] saved = new File(Environment.getExternalStorageDirectory(), "maydiary/locals").list();
        assertTrue(saved == null || saved.length == 0);

        // Once the permission is denied, the download button asks for it instead of saving.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.download_button).performClick();
        String[] asked = shadowOf(viewer).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Answering the request as denied shows the no-permission toast.
        viewer.onRequestPermissionsResult(900, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您尚未授予访问相册的权限", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /**
     * The app started as a user starts it (AppStart, one second, home) with the privacy notice accepted, which
     * seeds the user, the menus and a sample moment today.
     */
    private OrangeMainActivity home() {
        // setup() creates, starts and resumes AppStart.
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        // One second of looper time lets AppStart go on to the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        OrangeMainActivity home = build(next(start, OrangeMainActivity.class), OrangeMainActivity.class);
        // Accepting the notice runs the seeding, and idle() lets it finish before db is opened.
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_enter).performClick();
        idle();
        db = new DBManager(app);
        return home;
    }

    /**
     * position is the home list row: in these tests 0 is the timeline, 2 the calendar, 3 the diary
     * collection and 4 search.
     */
    private <T extends Activity> T open(OrangeMainActivity home, int position, Class<T> screen) {
        clickRow(home.findViewById(R.id.homepage_listview), position);
        return build(next(home, screen), screen);
    }

    private ImagePagerActivity viewerFromAlbum(OrangeMainActivity home, int photo) {
        // Expects row 1 of the timeline to be the album written today; photo is the index of the
        // grid cell that gets clicked.
        TimelineActivity timeline = open(home, 0, TimelineActivity.class);
        ListView list = timeline.findViewById(R.id.list);
        clickRow(list, 1);
        AlbumDetailActivity album = build(next(timeline, AlbumDetailActivity.class), AlbumDetailActivity.class);
        GridView grid = album.findViewById(R.id.album_detail_gridview);
        grid.performItemClick(grid.getAdapter().getView(photo, null, grid), photo, photo);
        idle();
        return build(next(album, ImagePagerActivity.class), ImagePagerActivity.class);
    }

    private static <T extends Activity> T build(Intent intent, Class<T> screen) {
        // setup() takes the activity through create, start and resume; idle() then runs what those
        // steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent next(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent, so each started screen is checked exactly
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Fills every column of a Diary the way the write screens do. All date columns come from one
     * instant, so a record's day, month, sort key and times agree.
     */
    private Diary rec(String category, Calendar when, String text) {
        Date t = when.getTime();
        Diary d = new Diary();
        d.userId = SystemHelper.getUserId(app);
        d.deleteFlag = "0";
        d.synStatus = "0";
        d.version = "";
        d.remoteId = "0";
        d.context = text;
        d.categoryId = category;
        // Only category "10" gets no scene image.
        d.sceneImg = category.equals("10") ? null : "custom-menu-idear.png";
        d.lat = "0.0";
        d.lon = "0.0";
        d.city = "";
        d.byteLength = "";
        d.imagePath = "";
        d.weather = "newweather1.png";
        d.diaryFace = "diary-mood1.png";
        d.sticker = "";
        d.tagName = "";
        d.letterPaper = "letter-paper1.jpg";
        d.fontSize = "16";
        d.beikao1 = DateFormatHelper.getRetryFlag(t);
        d.beikao2 = "0";
        d.beikao3 = "";
        d.createYmd = DateFormatHelper.getYYYYMMDD(t);
        d.createYm = DateFormatHelper.getYYYYMM(t);
        d.createMd = DateFormatHelper.getMMDD(t);
        d.sortTime = DateFormatHelper.getSortTime(t);
        d.createTime = DateFormatHelper.getYMDHMS(t);
        d.updateTime = DateFormatHelper.getYMDHMS(t);
        return d;
    }

    private void add(String category, Calendar when, String text) {
        // Needs the db that home() opens.
        db.addDiary(rec(category, when, text));
    }

    /** An album row as AddAlbumActivity writes it. */
    private void album(Calendar when, String serId, String name) {
        // Category "11"; the series id goes into sceneImg, and the cover is the first photo's
        // name, serId + "_0.jpg".
        Diary d = rec("11", when, name);
        d.sceneImg = serId;
        d.sceneName = "";
        d.imagePath = serId + "_0.jpg";
        d.weather = null;
        d.diaryFace = null;
        d.letterPaper = null;
        db.addDiary(d);
    }

    /** A photo row as AddPhotoTextActivity writes it; beikao2 "1" marks a photo kept in the cloud. */
    private void photo(String serId, String name, String caption, String position) {
        Date t = new Date();
        Photo p = new Photo();
        p.serId = serId;
        p.userId = SystemHelper.getUserId(app);
        p.remoteId = "0";
        p.syncFlag = "0";
        p.version = "0";
        p.photoName = name;
        p.photoDetail = caption;
        p.photoAddress = "";
        p.createYmd = DateFormatHelper.getYYYYMMDD(t);
        p.byteLength = "";
        p.deleteFlag = "0";
        p.beikao1 = DateFormatHelper.getRetryFlag(t);
        // The position string is stored in beikao2.
        p.beikao2 = position;
        p.beikao3 = "";
        p.createTime = DateFormatHelper.getYMDHMS(t);
        p.updateTime = DateFormatHelper.getYMDHMS(t);
        db.addPhoto(p);
    }

    /**
     * A paid account on the server stand-in with one photo in its cloud storage, put there with the storage key
     * the server hands out. Returns the account's user id.
     */
    private static String cloudUser(String photoName, byte[] data) throws Exception {
        // Loopback address at the port the test server listens on.
        String base = "http://127.0.0.1:" + TestServer.get().getPort() + "/";
        // A suffix from nanoTime mod 10,000,000 gives each call its own email within a run.
        String account = "email=1390" + System.nanoTime() % 10000000L + "&password=pw123456";
        // The eventId field of the reply is the new user's id.
        String userId = call(base, "addUserCommon", account).get("eventId").getAsString();
        String order = "B" + System.nanoTime();
        // An order is prepaid, marked paid on the server and then used to upgrade the account to
        // cloud storage; the token request comes after, and its key signs the upload.
        call(base, "c/pay/alipay/prepay", "orderNum=" + order + "&orderType=1");
        TestServer.get().markOrderPaid(order);
        call(base, "u/trade/upgradeCloud", account + "&orderNum=" + order);
        String key = call(base, "u/datasyn/getAliyunToken", account).get("AccessKeyId").getAsString();
        // The upload path is diaryoss/diary/<userId>/<photoName>.
        HttpURLConnection put = (HttpURLConnection) new URL(base + "diaryoss/diary/" + userId + "/" + photoName).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Authorization", "OSS " + key + ":test");
        try (OutputStream out = put.getOutputStream()) {
            out.write(data);
        }
        // getResponseCode sends the request and waits for the reply; the status itself is not
        // checked.
        put.getResponseCode();
        return userId;
    }

    private static JsonObject call(String base, String path, String form) throws Exception {
        // Every call POSTs a UTF-8 form to MayDiaryOnLine/<path>.
        HttpURLConnection c = (HttpURLConnection) new URL(base + "MayDiaryOnLine/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The whole reply is parsed as one JSON object; getInputStream throws on an error status,
        // which fails the test.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static byte[] jpeg() throws Exception {
        // An 8x8 image with one coloured pixel, encoded by ImageIO as JPEG, so the app has real
        // bytes to decode.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xFF8800);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws Exception {
        // Creates any missing folders first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private boolean scanned(Uri uri) {
        // Looks for the media-scan request among all broadcasts the application has sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && uri.equals(i.getData())) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 s), running the main looper each time so
        // results that background work posts back get handled; the last assert fails if the
        // condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        // Runs everything already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar daysAgo(int days) {
        // Keeps the current time of day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return c;
    }

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so equal arguments give equal instants;
        // month is 1-based here.
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c;
    }

    private static String ymd(Calendar c) {
        return DateFormatHelper.getYYYYMMDD(c.getTime());
    }

    private static String ym(Calendar c) {
        // No zero padding, for example "2024年2月".
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
    }

    /** The start of a timeline day header: month and day. */
    private static String header(Calendar c) {
        // March 17 gives "3月|17|".
        return (c.get(Calendar.MONTH) + 1) + "月|" + c.get(Calendar.DAY_OF_MONTH) + "|";
    }

    /** The visible texts of each data row of a list (headers and footers of an XListView left out). */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Walks adapter positions from the header count up to the count minus the footers; getView
        // with a null convertView builds a fresh row each time.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(adapter.getView(i, null, list), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder sb) {
        // A hidden or gone view adds nothing, nor do its children, so a hidden "×" or picture
        // leaves no trace in the string.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Depth first, each TextView's text followed by '|'.
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static void clickRow(ListView list, int row) {
        // row counts data rows only; adding the header count gives the adapter position.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The XListView's load-more text. */
    private static TextView footer(ListView list) {
        // The last adapter position is the XListView footer, and its first child is the text.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return (TextView) footer.getChildAt(0);
    }

    /** Goes back with ◀ from this month to the given one. */
    private static void showMonth(CalendarActivity calendar, int year, int month) {
        Calendar now = Calendar.getInstance();
        // The number of months between now and the target. With the clock in May 2024 (MONTH 4)
        // and target February 2024: 0 * 12 + 4 + 1 - 2 = 3 clicks. Zero or less means no clicks.
        int back = (now.get(Calendar.YEAR) - year) * 12 + now.get(Calendar.MONTH) + 1 - month;
        for (int i = 0; i < back; i++) {
            calendar.findViewById(R.id.left_img).performClick();
        }
    }

    private static int cell(GridView grid, Calendar day) {
        // titles holds the grid's dates in cell order, including the days before the 1st.
        List<Date> titles = ((CalendarGridViewAdapter) grid.getAdapter()).titles;
        for (int i = 0; i < titles.size(); i++) {
            if (DateFormatHelper.getYYYYMMDD(titles.get(i)).equals(ymd(day))) {
                return i;
            }
        }
        // Fails the test when the day is not on the shown grid.
        throw new AssertionError("no cell for " + ymd(day));
    }

    private static TextView cellDay(GridView grid, Calendar day) {
        // calendar_day_text holds the day number, or "今天" for today.
        return grid.getAdapter().getView(cell(grid, day), null, grid).findViewById(R.id.calendar_day_text);
    }

    private static String cellLunar(GridView grid, Calendar day) {
        View view = grid.getAdapter().getView(cell(grid, day), null, grid);
        return ((TextView) view.findViewById(R.id.calendar_chinese_day_text)).getText().toString();
    }

    private static void clickCell(GridView grid, Calendar day) {
        int position = cell(grid, day);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }
}
