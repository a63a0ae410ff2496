/*
 * Serves as the app's home screen, where each button opens another screen. Every button gets a
 * numeric tag from 1001 to 1009, and one of two click listeners reads that tag back to pick the
 * target activity. The two writing screens and the settings screen are opened for a result.
 * onActivityResult then requests auto-sync after a successful write, shows or hides the diary wall
 * button, or rebuilds the layout when the theme changes. initPage must run after every
 * setContentView, because each inflation creates new views that the button fields and listeners
 * must be bound to again.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;

import java.util.Calendar;

public class MainActivity extends BaseActivity {
    private Button writeMoment;
    private Button writeDiary;
    private ImageButton diaryWallButton;
    private ImageButton timelineButton;
    private ImageButton albumButton;
    private ImageButton calendarButton;
    private ImageButton diariesButton;
    private ImageButton searchButton;
    private ImageButton settingButton;
    /**
     * Stays 0 until settings reports a theme switch, then becomes 1. It is handed to setResult on
     * back, so the caller gets RESULT_CANCELED (0) or RESULT_FIRST_USER (1) and can tell whether
     * the theme changed.
     */
    private int reloadFlag = 0;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // The image loader is set up with the application context before any page content is
        // bound.
        SystemHelper.initImageLoader(getApplicationContext());
        // Style 0 matches neither branch at the end of initPage, so only the buttons are wired,
        // with no custom font and no header date.
        initPage(0);
    }

    /**
     * Each setTag stores an Integer, and the listeners turn it back into an int with toString()
     * and parseInt. Every tag must stay a plain number or parseInt throws.
     */
    private void initPage(int pageStyle) {
        //默认样式
        writeMoment = (Button) findViewById(R.id.write_moment_button);
        writeMoment.setTag(1001);
        // The two text buttons use writeButtonListener, which casts to Button, and the image
        // buttons use listener, which casts to ImageButton. Swapping them throws ClassCastException.
        writeMoment.setOnClickListener(writeButtonListener);
        writeDiary = (Button) findViewById(R.id.write_diary_button);
        writeDiary.setTag(1002);
        writeDiary.setOnClickListener(writeButtonListener);
        diaryWallButton = (ImageButton) findViewById(R.id.diary_wall_button);
        diaryWallButton.setTag(1003);
        diaryWallButton.setOnClickListener(listener);
        timelineButton = (ImageButton) findViewById(R.id.timeline_button);
        timelineButton.setTag(1004);
        timelineButton.setOnClickListener(listener);
        albumButton =  (ImageButton) findViewById(R.id.photo_button);
        albumButton.setTag(1005);
        albumButton.setOnClickListener(listener);
        calendarButton =  (ImageButton) findViewById(R.id.calendar_button);
        calendarButton.setTag(1006);
        calendarButton.setOnClickListener(listener);
        diariesButton =  (ImageButton) findViewById(R.id.diarylist_button);
        diariesButton.setTag(1007);
        diariesButton.setOnClickListener(listener);
        searchButton =  (ImageButton) findViewById(R.id.search_button);
        searchButton.setTag(1008);
        searchButton.setOnClickListener(listener);
        settingButton =  (ImageButton) findViewById(R.id.setting_button);
        settingButton.setTag(1009);
        settingButton.setOnClickListener(listener);

        // Style 1 applies the asset font to the two write buttons. Styles 2 and 3 fill the header
        // week and day views, which must exist in those layouts or the setText calls fail. Styles
        // 4 to 6 get no extra setup.
        if(pageStyle==1) {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/cf1.ttf");
            writeMoment.setTypeface(typeface);
            writeDiary.setTypeface(typeface);
        }else if(pageStyle==2 || pageStyle==3) {
            TextView weekTextView = (TextView) findViewById(R.id.up_week_text);
            TextView dayTextView = (TextView) findViewById(R.id.up_day_text);
            //设置日期
            Calendar c = Calendar.getInstance();
            String weekText = DateFormatHelper.getWeek(c);
            int day = c.get(Calendar.DAY_OF_MONTH);
            weekTextView.setText(weekText);
            // Adding "" turns the day into a String. TextView.setText(int) would treat a bare int
            // such as 15 as a resource id.
            dayTextView.setText(day+"");
        }
    }

    //按钮点击监听
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            int tag = Integer.parseInt(((ImageButton) v).getTag().toString());
            // The diary wall tag is matched only so that it does nothing; this screen already is
            // the diary wall.
            if (tag == 1003) {
                //日记墙按钮在此不跳转
            } else if (tag == 1004) {
                Intent intent = new Intent(MainActivity.this, TimelineActivity.class);
                MainActivity.this.startActivity(intent);
            } else if (tag == 1005) {
                Intent intent = new Intent(MainActivity.this, AlbumMainActivity.class);
                MainActivity.this.startActivity(intent);
            } else if (tag == 1006) {
                Intent intent = new Intent(MainActivity.this, CalendarActivity.class);
                MainActivity.this.startActivity(intent);
            } else if (tag == 1007) {
                Intent intent = new Intent();
                // DiariesActivity receives the extra "pageType" = "Diaries".
                intent.putExtra("pageType", "Diaries");
                intent.setClass(MainActivity.this, DiariesActivity.class);
                MainActivity.this.startActivity(intent);
            } else if (tag == 1008) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                MainActivity.this.startActivity(intent);
            } else if (tag == 1009) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                // Request code 107 lets onActivityResult act on the custom result codes 10001 and
                // 10002 that come back from settings.
                MainActivity.this.startActivityForResult(intent, 107);
            }
        }
    };

    private View.OnClickListener writeButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = Integer.parseInt(((Button) v).getTag().toString());
            if (id == 1001) {
                Intent intent = new Intent(MainActivity.this, WriteMomentActivity.class);
                // Request codes 101 and 102 tell onActivityResult which writing screen has
                // returned.
                MainActivity.this.startActivityForResult(intent, 101);
            } else if (id == 1002) {
                Intent intent = new Intent(MainActivity.this, WriteDiaryActivity.class);
                MainActivity.this.startActivityForResult(intent, 102);
            }
        }
    };

    /**
     * Dispatches on request code first, then on result code. A cancelled or unknown result changes
     * nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == 101) {
            if(resultCode == RESULT_OK) {

                // Auto-sync is requested only when the writing screen returns RESULT_OK.
                SystemHelper.canAutosync(this);
            }
        }else if(requestCode == 102) {
            if(resultCode == RESULT_OK) {
                SystemHelper.canAutosync(this);
            }
        }else if(requestCode == 107) {
            if(resultCode == 10001) { //日记墙显示状态变化
                // A stored value of "Y" shows the diary wall button, and any other value hides it
                // with GONE, so it takes no layout space.
                if(PreferencesUtils.getString(this, "diarywallFlag").equals("Y")) {
                    diaryWallButton.setVisibility(View.VISIBLE);
                } else {
                    diaryWallButton.setVisibility(View.GONE);
                }
            }else if(resultCode == 10002) { //主题切换
                // A theme switch always rebuilds with style 1 (activity_main plus the asset font)
                // and records the change for the back-key result.
                reloadPage(1);
                reloadFlag = 1;
            }
        }
    }

    /**
     * Maps styles 1 to 6 to their layouts and rebinds the views. Any other value leaves the
     * current content in place.
     */
    private void reloadPage(int pageStyle) {
        if(pageStyle==1) {
            setContentView(R.layout.activity_main);
            initPage(pageStyle);
        }else if(pageStyle==2) {
            setContentView(R.layout.activity_main2);
            initPage(pageStyle);
        }else if(pageStyle==3) {
            setContentView(R.layout.activity_main3);
            initPage(pageStyle);
        }else if(pageStyle==4) {
            setContentView(R.layout.activity_main4);
            initPage(pageStyle);
        }else if(pageStyle==5) {
            setContentView(R.layout.activity_main5);
            initPage(pageStyle);
        }else if(pageStyle==6) {
            setContentView(R.layout.activity_main6);
            initPage(pageStyle);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(reloadFlag);
            MainActivity.this.finish();
            // Returning true consumes the back key, so the default handling does not run after the
            // explicit setResult and finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //活动界面显示时调用
    public void onResume() {
        super.onResume();
    }

    //活动界面失去焦点时调用
    public void onPause() {
        super.onPause();
    }
}
