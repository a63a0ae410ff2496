/*
 * Lets the user pick at most one weather icon and at most one mood icon for a diary moment, then
 * hands the chosen image file names back to the calling screen. onCreate reads the current names
 * from the launching intent, tags each button with a group code and highlights the button whose
 * name matches. The shared click listener keeps one selected button per group in
 * selectWeatherButton and selectFaceButton and rewrites weatherName and faceName as taps arrive.
 * save returns both names with RESULT_OK, while the back button and the home menu item close
 * without setting a result.
 */
package com.melviro.orangediary.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.common.SystemHelper;

/**
 * 心情天气选择界面
 */
public class MomentWeatherActivity extends BaseActivity {

    /**
     * Currently highlighted weather button, or null when no weather is chosen; the listener reads
     * its tag to restore the plain image before moving the highlight.
     */
    private Button selectWeatherButton;
    private Button selectFaceButton;
    /**
     * Chosen weather image file name such as moment_weather3.png, or empty after a repeat tap
     * clears the choice; this is the value save sends back.
     */
    private String weatherName = "";
    /**
     * Chosen mood image file name such as moment_mood5.png, kept in step with selectFaceButton in
     * the same way.
     */
    private String faceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.moment_weather);

        TextView textView = findViewById(R.id.header_title_text);
        textView.setText(R.string.custom_weather_title);

        ImageView bg_image = findViewById(R.id.header_bg_image);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // header tint depends on SystemHelper returning a form like #RRGGBB.
        bg_image.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));

        // 绑定返回事件
        Button goback = findViewById(R.id.header_goback_button);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });

        // 绑定保存事件
        Button save = findViewById(R.id.header_confirm_button);
        // The confirm button is relabeled with the save text and calls save, which is the only
        // path in this screen that returns data.
        save.setText(R.string.saveBtnText);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // These overwrite the field defaults with the names the caller sent; a name that matches
        // no button below leaves that group with no highlighted button.
        weatherName = getIntent().getStringExtra("weatherName");
        faceName = getIntent().getStringExtra("faceName");

        Button button1 = findViewById(R.id.weather_button1);
        // Weather tags run 101 to 107 and face tags 201 to 210. The listener splits the groups on
        // tag > 200 and gets the icon number by subtracting the group base, so any new button must
        // follow this scheme and its number must match its image names.
        button1.setTag(101);
        button1.setOnClickListener(listener);
        // Only the button whose image file name equals the incoming name gets the _select image
        // and becomes the remembered selection; every other button gets the plain image.
        if (weatherName.equals("moment_weather1.png")) {
            button1.setBackgroundResource(R.mipmap.moment_weather1_select);
            selectWeatherButton = button1;
        } else {
            button1.setBackgroundResource(R.mipmap.moment_weather1);
        }

        Button button2 = findViewById(R.id.weather_button2);
        button2.setTag(102);
        button2.setOnClickListener(listener);
        if (weatherName.equals("moment_weather2.png")) {
            button2.setBackgroundResource(R.mipmap.moment_weather2_select);
            selectWeatherButton = button2;
        } else {
            button2.setBackgroundResource(R.mipmap.moment_weather2);
        }

        Button button3 = findViewById(R.id.weather_button3);
        button3.setTag(103);
        button3.setOnClickListener(listener);
        if (weatherName.equals("moment_weather3.png")) {
            button3.setBackgroundResource(R.mipmap.moment_weather3_select);
            selectWeatherButton = button3;
        } else {
            button3.setBackgroundResource(R.mipmap.moment_weather3);
        }

        Button button4 = findViewById(R.id.weather_button4);
        button4.setTag(104);
        button4.setOnClickListener(listener);
        if (weatherName.equals("moment_weather4.png")) {
            button4.setBackgroundResource(R.mipmap.moment_weather4_select);
            selectWeatherButton = button4;
        } else {
            button4.setBackgroundResource(R.mipmap.moment_weather4);
        }

        Button button5 = findViewById(R.id.weather_button5);
        button5.setTag(105);
        button5.setOnClickListener(listener);
        if (weatherName.equals("moment_weather5.png")) {
            button5.setBackgroundResource(R.mipmap.moment_weather5_select);
            selectWeatherButton = button5;
        } else {
            button5.setBackgroundResource(R.mipmap.moment_weather5);
        }

        Button button6 = findViewById(R.id.weather_button6);
        button6.setTag(106);
        button6.setOnClickListener(listener);
        if (weatherName.equals("moment_weather6.png")) {
            button6.setBackgroundResource(R.mipmap.moment_weather6_select);
            selectWeatherButton = button6;
        } else {
            button6.setBackgroundResource(R.mipmap.moment_weather6);
        }

        Button button7 = findViewById(R.id.weather_button7);
        button7.setTag(107);
        button7.setOnClickListener(listener);
        if (weatherName.equals("moment_weather7.png")) {
            button7.setBackgroundResource(R.mipmap.moment_weather7_select);
            selectWeatherButton = button7;
        } else {
            button7.setBackgroundResource(R.mipmap.moment_weather7);
        }

        // Face buttons repeat the weather pattern with moment_mood names and record the match in
        // selectFaceButton.
        Button face1 = findViewById(R.id.face_button1);
        face1.setTag(201);
        face1.setOnClickListener(listener);
        if (faceName.equals("moment_mood1.png")) {
            face1.setBackgroundResource(R.mipmap.moment_mood1_select);
            selectFaceButton = face1;
        } else {
            face1.setBackgroundResource(R.mipmap.moment_mood1);
        }

        Button face2 = findViewById(R.id.face_button2);
        face2.setTag(202);
        face2.setOnClickListener(listener);
        if (faceName.equals("moment_mood2.png")) {
            face2.setBackgroundResource(R.mipmap.moment_mood2_select);
            selectFaceButton = face2;
        } else {
            face2.setBackgroundResource(R.mipmap.moment_mood2);
        }

        Button face3 = findViewById(R.id.face_button3);
        face3.setTag(203);
        face3.setOnClickListener(listener);
        if (faceName.equals("moment_mood3.png")) {
            face3.setBackgroundResource(R.mipmap.moment_mood3_select);
            selectFaceButton = face3;
        } else {
            face3.setBackgroundResource(R.mipmap.moment_mood3);
        }

        Button face4 = findViewById(R.id.face_button4);
        face4.setTag(204);
        face4.setOnClickListener(listener);
        if (faceName.equals("moment_mood4.png")) {
            face4.setBackgroundResource(R.mipmap.moment_mood4_select);
            selectFaceButton = face4;
        } else {
            face4.setBackgroundResource(R.mipmap.moment_mood4);
        }

        Button face5 = findViewById(R.id.face_button5);
        face5.setTag(205);
        face5.setOnClickListener(listener);
        if (faceName.equals("moment_mood5.png")) {
            face5.setBackgroundResource(R.mipmap.moment_mood5_select);
            selectFaceButton = face5;
        } else {
            face5.setBackgroundResource(R.mipmap.moment_mood5);
        }

        Button face6 = findViewById(R.id.face_button6);
        face6.setTag(206);
        face6.setOnClickListener(listener);
        if (faceName.equals("moment_mood6.png")) {
            face6.setBackgroundResource(R.mipmap.moment_mood6_select);
            selectFaceButton = face6;
        } else {
            face6.setBackgroundResource(R.mipmap.moment_mood6);
        }

        Button face7 = findViewById(R.id.face_button7);
        face7.setTag(207);
        face7.setOnClickListener(listener);
        if (faceName.equals("moment_mood7.png")) {
            face7.setBackgroundResource(R.mipmap.moment_mood7_select);
            selectFaceButton = face7;
        } else {
            face7.setBackgroundResource(R.mipmap.moment_mood7);
        }

        Button face8 = findViewById(R.id.face_button8);
        face8.setTag(208);
        face8.setOnClickListener(listener);
        if (faceName.equals("moment_mood8.png")) {
            face8.setBackgroundResource(R.mipmap.moment_mood8_select);
            selectFaceButton = face8;
        } else {
            face8.setBackgroundResource(R.mipmap.moment_mood8);
        }

        Button face9 = findViewById(R.id.face_button9);
        face9.setTag(209);
        face9.setOnClickListener(listener);
        if (faceName.equals("moment_mood9.png")) {
            face9.setBackgroundResource(R.mipmap.moment_mood9_select);
            selectFaceButton = face9;
        } else {
            face9.setBackgroundResource(R.mipmap.moment_mood9);
        }

        Button face10 = findViewById(R.id.face_button10);
        face10.setTag(210);
        face10.setOnClickListener(listener);
        if (faceName.equals("moment_mood10.png")) {
            face10.setBackgroundResource(R.mipmap.moment_mood10_select);
            selectFaceButton = face10;
        } else {
            face10.setBackgroundResource(R.mipmap.moment_mood10);
        }
    }

    /**
     * Serves every weather and face button. Images are found by building the resource name from
     * the icon number, so the mipmap names must follow moment_weatherN and moment_moodN, each with
     * a _select variant.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button btn = (Button) v;
            // The tag was stored as an Integer, so toString and parseInt recover the number, for
            // example 205.
            int tag = Integer.parseInt(btn.getTag().toString());
            if (tag > 200) {
                // For tag 205, pos is 5 and the tapped button switches to moment_mood5_select
                // before the old selection is examined.
                int pos = tag - 200;
                btn.setBackgroundResource(ImageNameUtil.getDrawableId("com.melviro.orangediary", "moment_mood" + pos + "_select"));
                if (selectFaceButton != null) {
                    int oldTag = Integer.parseInt(selectFaceButton.getTag().toString());
                    int oldPos = oldTag - 200;
                    // The old button is reset after the new one was highlighted; when both are the
                    // same button this reset comes last, so a repeat tap leaves it showing the
                    // plain image.
                    int resId = ImageNameUtil.getDrawableId("com.melviro.orangediary", "moment_mood" + oldPos);
                    selectFaceButton.setBackgroundResource(resId);
                    selectFaceButton = btn;
                    // The same position means the current face was tapped again, so an empty name
                    // is returned and no face stays recorded; the next tap selects it again.
                    if (pos == oldPos) {
                        faceName = "";
                        selectFaceButton = null;
                    } else {
                        faceName = "moment_mood" + pos + ".png";
                    }
                } else {
                    // No face was chosen yet, so the tapped button simply becomes the selection;
                    // tag 203 gives faceName moment_mood3.png.
                    selectFaceButton = btn;
                    faceName = "moment_mood" + pos + ".png";
                }
            } else {
                // Weather tags use base 100, so tag 104 gives pos 4 and the image
                // moment_weather4_select; the rest mirrors the face branch, including clearing on
                // a repeat tap.
                int pos = tag - 100;
                btn.setBackgroundResource(ImageNameUtil.getDrawableId("com.melviro.orangediary", "moment_weather" + pos + "_select"));
                if (selectWeatherButton != null) {
                    int oldTag = Integer.parseInt(selectWeatherButton.getTag().toString());
                    int oldPos = oldTag - 100;
                    int resId = ImageNameUtil.getDrawableId("com.melviro.orangediary", "moment_weather" + oldPos);
                    selectWeatherButton.setBackgroundResource(resId);
                    selectWeatherButton = btn;
                    if (pos == oldPos) {
                        weatherName = "";
                        selectWeatherButton = null;
                    } else {
                        weatherName = "moment_weather" + pos + ".png";
                    }
                } else {
                    selectWeatherButton = btn;
                    weatherName = "moment_weather" + pos + ".png";
                }
            }
        }
    };

    /**
     * 保存是返回数据
     */
    public void save() {
        Intent intent = new Intent();
        // Sends the current names as they stand, so a group cleared by a repeat tap is sent as an
        // empty string.
        intent.putExtra("weatherName", weatherName);
        intent.putExtra("faceName", faceName);
        // RESULT_OK together with these extras is what the launching activity receives once finish
        // closes this screen.
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 返回前不返回数据
     */
    private void goback() {
        // No setResult call is made here, so the launching activity receives RESULT_CANCELED and
        // none of the chosen names.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home item acts like goback: it closes without a result and returns true
        // to mark the event as handled, while other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * These lifecycle overrides only call through to the superclass and add no behavior of their
     * own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
