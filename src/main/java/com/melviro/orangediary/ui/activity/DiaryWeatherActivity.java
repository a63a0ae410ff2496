/*
 * Lets the user pick one weather icon, one face icon and an optional paper background, then hands
 * those choices back to the calling activity as a result intent. onCreate reads the three incoming
 * names, rewrites their prefixes into a shared "moment_" form, strips the paper suffix, and
 * highlights whichever buttons and grid cell match. Taps on the seventeen icon buttons go through
 * one shared listener that tells weather from face by the button's numeric tag, while grid taps
 * toggle a paper name that is kept both here and in the adapter. save converts the names back to
 * the caller's prefixes and finishes; the back button and home item finish without setting a
 * result.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.DiaryPaperGridViewAdapter;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.common.SystemHelper;

import java.util.Objects;

/**
 * 心情 界面 Activity
 */
public class DiaryWeatherActivity extends BaseActivity {

	// 按钮控件组
	private Button selectWeatherButton, selectFaceButton;
	// 选取信息
	private String weatherName = "", faceName = "";
	/**
	 * While the screen is open this holds the paper name without its ".png" suffix, in the same
	 * form the grid listener builds, so the two can be compared directly; save appends the suffix
	 * again only when the name is non-empty.
	 */
	public String paperName = "";// 不选中时值为空
	// 信纸选择器
	public GridView diaryPaperGridView;
	/**
	 * Its selectPaperName field is overwritten on every grid tap, so the grid's highlight always
	 * follows this activity's paperName.
	 */
	public DiaryPaperGridViewAdapter diaryPaperGridViewAdapter ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws, so this call has to stay above the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 控件加载
		setContentView(R.layout.diary_weather);

		// 加载界面顶部控制栏
		TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
		headerTitleText.setText(R.string.diary_weather_title);
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		// Color.parseColor throws IllegalArgumentException if the theme color string is not a form
		// it can parse.
		headerImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));

		Button headerBackBtn = (Button) findViewById(R.id.header_goback_button);
		headerBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				goback();
			}
		});

		Button saveButton = (Button) findViewById(R.id.header_confirm_button);
		saveButton.setText(R.string.diaryWeatherConfirmBtnText);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				save();
			}
		});

		// 接收活动传值
		weatherName = Objects.requireNonNull(getIntent().getStringExtra("weatherName")).replace("write_", "moment_");
		// For example "diary_mood4.png" becomes "moment_mood4.png", which the fourth face button
		// matches.
		faceName = Objects.requireNonNull(getIntent().getStringExtra("faceName")).replace("diary_", "moment_");
		// For example "one5.png" becomes "one5"; an empty extra stays empty, meaning no paper is
		// selected.
		paperName = Objects.requireNonNull(getIntent().getStringExtra("paperName")).replace(".png","");

		// 设置天气和表情按钮
		Button weatherButton1 = (Button) findViewById(R.id.weather_button1);
		// Weather buttons carry tag 100 plus their number, so the listener treats any tag up to
		// 200 as weather and subtracts 100 to rebuild the image name.
		weatherButton1.setTag(101);
		weatherButton1.setOnClickListener(listener);
		// Only a button whose name matches the incoming one starts highlighted and is remembered.
		// If no name matches, selectWeatherButton stays unset until a button is tapped.
		if (weatherName.equals("moment_weather1.png")) {
			weatherButton1.setBackgroundResource(R.mipmap.look_weather1_select);
            selectWeatherButton = weatherButton1;
		} else {
			weatherButton1.setBackgroundResource(R.mipmap.look_weather1);
		}
		Button weatherButton2 = (Button) findViewById(R.id.weather_button2);
        weatherButton2.setTag(102);
        weatherButton2.setOnClickListener(listener);
		if (weatherName.equals("moment_weather2.png")) {
			weatherButton2.setBackgroundResource(R.mipmap.look_weather2_select);
            selectWeatherButton = weatherButton2;
		} else {
			weatherButton2.setBackgroundResource(R.mipmap.look_weather2);
		}
		Button weatherButton3 = (Button) findViewById(R.id.weather_button3);
        weatherButton3.setTag(103);
        weatherButton3.setOnClickListener(listener);
		if (weatherName.equals("moment_weather3.png")) {
			weatherButton3.setBackgroundResource(R.mipmap.look_weather3_select);
            selectWeatherButton = weatherButton3;
		} else {
			weatherButton3.setBackgroundResource(R.mipmap.look_weather3);
		}
		Button weatherButton4 = (Button) findViewById(R.id.weather_button4);
        weatherButton4.setTag(104);
        weatherButton4.setOnClickListener(listener);
		if (weatherName.equals("moment_weather4.png")) {
			weatherButton4.setBackgroundResource(R.mipmap.look_weather4_select);
            selectWeatherButton = weatherButton4;
		} else {
			weatherButton4.setBackgroundResource(R.mipmap.look_weather4);
		}
		Button weatherButton5 = (Button) findViewById(R.id.weather_button5);
        weatherButton5.setTag(105);
        weatherButton5.setOnClickListener(listener);
		if (weatherName.equals("moment_weather5.png")) {
			weatherButton5.setBackgroundResource(R.mipmap.look_weather5_select);
            selectWeatherButton = weatherButton5;
		} else {
			weatherButton5.setBackgroundResource(R.mipmap.look_weather5);
		}
		Button weatherButton6 = (Button) findViewById(R.id.weather_button6);
        weatherButton6.setTag(106);
        weatherButton6.setOnClickListener(listener);
		if (weatherName.equals("moment_weather6.png")) {
			weatherButton6.setBackgroundResource(R.mipmap.look_weather6_select);
            selectWeatherButton = weatherButton6;
		} else {
			weatherButton6.setBackgroundResource(R.mipmap.look_weather6);
		}
		Button weatherButton7 = (Button) findViewById(R.id.weather_button7);
        weatherButton7.setTag(107);
        weatherButton7.setOnClickListener(listener);
		if (weatherName.equals("moment_weather7.png")) {
			weatherButton7.setBackgroundResource(R.mipmap.look_weather7_select);
            selectWeatherButton = weatherButton7;
		} else {
			weatherButton7.setBackgroundResource(R.mipmap.look_weather7);
		}

		Button faceButton1 = (Button) findViewById(R.id.face_button1);
        // Face buttons carry tag 200 plus their number; the listener takes any tag above 200 as a
        // face and subtracts 200.
        faceButton1.setTag(201);
        faceButton1.setOnClickListener(listener);
		if (faceName.equals("moment_mood1.png")) {
			faceButton1.setBackgroundResource(R.mipmap.diary_face1_select);
            selectFaceButton = faceButton1;
		} else {
			faceButton1.setBackgroundResource(R.mipmap.diary_face1);
		}
		Button faceButton2 = (Button) findViewById(R.id.face_button2);
        faceButton2.setTag(202);
        faceButton2.setOnClickListener(listener);
		if (faceName.equals("moment_mood2.png")) {
			faceButton2.setBackgroundResource(R.mipmap.diary_face2_select);
            selectFaceButton = faceButton2;
		} else {
			faceButton2.setBackgroundResource(R.mipmap.diary_face2);
		}
		Button faceButton3 = (Button) findViewById(R.id.face_button3);
        faceButton3.setTag(203);
        faceButton3.setOnClickListener(listener);
		if (faceName.equals("moment_mood3.png")) {
			faceButton3.setBackgroundResource(R.mipmap.diary_face3_select);
            selectFaceButton = faceButton3;
		} else {
			faceButton3.setBackgroundResource(R.mipmap.diary_face3);
		}
		Button faceButton4 = (Button) findViewById(R.id.face_button4);
        faceButton4.setTag(204);
        faceButton4.setOnClickListener(listener);
		if (faceName.equals("moment_mood4.png")) {
			faceButton4.setBackgroundResource(R.mipmap.diary_face4_select);
            selectFaceButton = faceButton4;
		} else {
			faceButton4.setBackgroundResource(R.mipmap.diary_face4);
		}
		Button faceButton5 = (Button) findViewById(R.id.face_button5);
        faceButton5.setTag(205);
        faceButton5.setOnClickListener(listener);
		if (faceName.equals("moment_mood5.png")) {
			faceButton5.setBackgroundResource(R.mipmap.diary_face5_select);
            selectFaceButton = faceButton5;
		} else {
			faceButton5.setBackgroundResource(R.mipmap.diary_face5);
		}
		Button faceButton6 = (Button) findViewById(R.id.face_button6);
        faceButton6.setTag(206);
        faceButton6.setOnClickListener(listener);
		if (faceName.equals("moment_mood6.png")) {
			faceButton6.setBackgroundResource(R.mipmap.diary_face6_select);
            selectFaceButton = faceButton6;
		} else {
			faceButton6.setBackgroundResource(R.mipmap.diary_face6);
		}
		Button faceButton7 = (Button) findViewById(R.id.face_button7);
        faceButton7.setTag(207);
        faceButton7.setOnClickListener(listener);
		if (faceName.equals("moment_mood7.png")) {
			faceButton7.setBackgroundResource(R.mipmap.diary_face7_select);
            selectFaceButton = faceButton7;
		} else {
			faceButton7.setBackgroundResource(R.mipmap.diary_face7);
		}
		Button faceButton8 = (Button) findViewById(R.id.face_button8);
        faceButton8.setTag(208);
        faceButton8.setOnClickListener(listener);
		if (faceName.equals("moment_mood8.png")) {
			faceButton8.setBackgroundResource(R.mipmap.diary_face8_select);
            selectFaceButton = faceButton8;
		} else {
			faceButton8.setBackgroundResource(R.mipmap.diary_face8);
		}
		Button faceButton9 = (Button) findViewById(R.id.face_button9);
        faceButton9.setTag(209);
        faceButton9.setOnClickListener(listener);
		if (faceName.equals("moment_mood9.png")) {
			faceButton9.setBackgroundResource(R.mipmap.diary_face9_select);
            selectFaceButton = faceButton9;
		} else {
			faceButton9.setBackgroundResource(R.mipmap.diary_face9);
		}
		Button faceButton10 = (Button) findViewById(R.id.face_button10);
        faceButton10.setTag(210);
        faceButton10.setOnClickListener(listener);
		if (faceName.equals("moment_mood10.png")) {
			faceButton10.setBackgroundResource(R.mipmap.diary_face10_select);
            selectFaceButton = faceButton10;
		} else {
			faceButton10.setBackgroundResource(R.mipmap.diary_face10);
		}

		// 设置信纸选择器
		diaryPaperGridView = (GridView) findViewById(R.id.diary_paper_gridview);
		// The adapter receives the suffix-free paper name so it can mark the initially selected
		// cell.
		diaryPaperGridViewAdapter= new DiaryPaperGridViewAdapter(this, paperName);
		diaryPaperGridView.setAdapter(diaryPaperGridViewAdapter);
		diaryPaperGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid is read as eight runs of 18 cells, each mapped to a prefix and a
				// 1-based index. Position 20 is below 36, giving "two" + (20 - 17) = "two3";
				// position 125 gives "women_face18" and 126 gives "man_face1". A position of 144
				// or more leaves the name empty, which clears the selection whether or not one was
				// set.
				String temPaperName="";
				if(position<18){
					temPaperName="one"+(position+1);
				}
				else if(position<36){
					temPaperName="two"+(position-17);
				}
				else if(position<54){
					temPaperName="three"+(position-35);
				}
				else if(position<72){
					temPaperName="four"+(position-53);
				}
				else if(position<90){
					temPaperName="five"+(position-71);
				}
				else if(position<108){
					temPaperName="six"+(position-89);
				}
				else if(position<126){
					temPaperName="women_face"+(position-107);
				}
				else if(position<144){
					temPaperName="man_face"+(position-125);
				}
				// 再次点击已选信纸则取消选择
				if (temPaperName.equals(paperName)) {
					paperName = "";
				} else {
					paperName = temPaperName;
				}
				// Assigning the field alone does not redraw anything; notifyDataSetChanged makes
				// the grid rebind its cells so the old highlight disappears and the new one shows.
				diaryPaperGridViewAdapter.selectPaperName= paperName;
				diaryPaperGridViewAdapter.notifyDataSetChanged();
				
			}
		});
		
	}

	/**
	 * 按钮相应
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button button = (Button) v;
			// 修改天气或表情图片
            int i = Integer.parseInt(v.getTag().toString());
			if (i > 200) {
                // The previous selection is reset to its plain image before the clicked button is
                // highlighted. Because of this order, clicking the already selected button leaves
                // it selected; unlike paper, a face or weather choice cannot be cleared. With no
                // incoming match there is no previous selection to reset.
                if (selectFaceButton != null) {
                    // The plain image name is rebuilt from the previous button's tag, e.g. tag 203
                    // gives "diary_face3", looked up as a drawable in the app's package.
                    int id = ImageNameUtil.getDrawableId("com.melviro.orangediary",
                            "diary_face" + (Integer.parseInt(selectFaceButton.getTag().toString())-200));
                    selectFaceButton.setBackgroundResource(id);
                }

                // Tapping tag 205 gives i = 5, the "diary_face5_select" image and faceName
                // "moment_mood5.png"; save turns that into "diary_mood5.png", which onCreate maps
                // back to the same button on the next launch.
                i -= 200;
                int id = ImageNameUtil.getDrawableId("com.melviro.orangediary",
                        "diary_face" + i + "_select");
				button.setBackgroundResource(id);
				selectFaceButton = button;
				faceName = "moment_mood" + i + ".png";
			} else {
                // Same reset-then-highlight order as the face branch, using the plain
                // "look_weather" images.
                if (selectWeatherButton != null) {
                    int id = ImageNameUtil.getDrawableId("com.melviro.orangediary",
                            "look_weather" + (Integer.parseInt(selectWeatherButton.getTag().toString())-100));
                    selectWeatherButton.setBackgroundResource(id);
                }

                // Tapping tag 107 gives i = 7, the "look_weather7_select" image and weatherName
                // "moment_weather7.png", returned by save as "write_weather7.png".
                i -= 100;
				int id = ImageNameUtil.getDrawableId("com.melviro.orangediary",
						"look_weather" + i + "_select");
				button.setBackgroundResource(id);
				selectWeatherButton = button;
				weatherName = "moment_weather" + i + ".png";
			}
		}

	};

	/**
	 * 保存
	 */
	public void save() {

		Intent weatherIntent = new Intent();
		// These replacements undo the prefix rewrite done in onCreate, so the caller gets names in
		// the same form it sent.
		weatherIntent.putExtra("weatherName", weatherName.replace("moment_", "write_"));
		weatherIntent.putExtra("faceName", faceName.replace("moment_", "diary_"));
		// An empty name is sent back as an empty string to mean no paper; otherwise the suffix is
		// restored, e.g. "two3" becomes "two3.png".
		if(!paperName.equals("")){
			paperName= paperName+".png";
		}
		weatherIntent.putExtra("paperName", paperName);

		// The result has to be set before finish so the caller receives RESULT_OK together with
		// these extras.
		setResult(RESULT_OK, weatherIntent);
		finish();
	}

	private void goback() {
		// No result is set here, so the caller gets RESULT_CANCELED and every choice made on this
		// screen is discarded.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item behaves like the header back button: it closes the screen without
		// returning any choices.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	// 用户查看时监听事件
	@Override
	public void onResume() {
		super.onResume();
	}

	// 用户离开时监听事件
	@Override
	public void onPause() {
		super.onPause();
	}

}
