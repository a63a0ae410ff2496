/*
 * Drives the diary app's screens from start to finish under Robolectric and checks both what they
 * show and the rows they write to the local SQLite database. Each test clicks views the way a user
 * would. `open` then builds the started activity from the intent the click produced, and `back`
 * hands a finished screen's result to its caller, because the test has to move results between
 * activities itself. The helpers at the bottom read the newest category 10 diary row and count
 * rows, so stored values can be compared with what the screens display. `setUp` runs before every
 * test and grants the storage and audio permissions that the photo and voice steps use.
 */
package com.melviro.orangediary.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melviro.orangediary.AppStart;
import com.melviro.orangediary.R;
import com.melviro.orangediary.TestApp;
import com.melviro.orangediary.db.DBHelper;
import com.melviro.orangediary.ui.activity.DiariesActivity;
import com.melviro.orangediary.ui.activity.DiaryDetailActivity;
import com.melviro.orangediary.ui.activity.DiaryWeatherActivity;
import com.melviro.orangediary.ui.activity.EditDiaryActivity;
import com.melviro.orangediary.ui.activity.MomentPhotoActivity;
import com.melviro.orangediary.ui.activity.MomentSoundActivity;
import com.melviro.orangediary.ui.activity.MomentTagActivity;
import com.melviro.orangediary.ui.activity.OrangeMainActivity;
import com.melviro.orangediary.ui.activity.PicAty;
import com.melviro.orangediary.ui.activity.WriteDiaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Write, view, edit and delete a diary, from the home screen and the diary collection. */
@RunWith(RobolectricTestRunner.class)
public class DiariesTest {

    /**
     * The application under test, fetched in setUp. It provides the database helper's context, the
     * resources used to look up mipmap ids and sp sizes, and the content resolver that `gallery`
     * writes through.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before the application is fetched, so every test starts from the state
        // TestApp.reset leaves rather than from the previous test's diaries.
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any screen is built, since writeFull and recordVoice
        // go through the photo picker and the sound recorder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    // Text, paper, font, weather, mood, sticker, two photos, a voice and a tag, saved from the home button.
    @Test
    public void writeDiaryFromHome() throws IOException {
        // The date is taken before writing, and the check on create_ymd also accepts the date
        // after the save, so a run that crosses midnight still passes.
        String today = ymd();
        Activity home = home();
        WriteDiaryActivity write = writeFull(home);

        ContentValues d = diary();
        // diary() returns the newest category 10 row, so each test here reads the diary it just
        // saved.
        assertEquals("10", d.getAsString("category_id"));
        assertEquals("0", d.getAsString("syn_status"));
        assertEquals("海边的一天", d.getAsString("context"));
        // These names follow from writeFull's choices: vip paper list index 2 gives
        // letter-paper3.jpg, colour index 5 gives #ff0000, two font-right taps give yyFont, and
        // seek bar progress 5 gives size 20.
        assertEquals("letter-paper3.jpg", d.getAsString("letter_paper"));
        assertEquals("yyFont", d.getAsString("font_style"));
        assertEquals("#ff0000", d.getAsString("font_color"));
        assertEquals("20", d.getAsString("font_size"));
        assertEquals("newweather3.png", d.getAsString("weather"));
        assertEquals("diary-mood5.png", d.getAsString("diary_face"));
        assertEquals("two3.png", d.getAsString("sticker"));
        assertEquals("旅行", d.getAsString("tag_name"));
        // image_path holds the stored photo file names separated by commas, and the first one must
        // exist under maydiary/images on external storage.
        String[] photos = d.getAsString("image_path").split(",");
        assertEquals(2, photos.length);
        assertTrue(new File(imagesDir(), photos[0]).exists());
        assertTrue(d.getAsString("sound_path").endsWith(".amr"));
        // sound_count is the recorded seconds followed by a double quote, as
        // emptyDiaryIsRefusedAndDraftsAskBeforeDiscard checks exactly.
        assertTrue(d.getAsString("sound_count").endsWith("\""));
        assertTrue(d.getAsString("create_ymd").equals(today) || d.getAsString("create_ymd").equals(ymd()));
        // Three live resource rows: two photos and one voice. deleteDiaryFromDetail expects all
        // three to be flagged once the diary is deleted.
        assertEquals(3, count("SELECT * FROM resource WHERE delete_flag = '0'"));
        assertEquals(1, count("SELECT * FROM resource WHERE resource_root_path = '/audio/' AND resource_path = ?",
                d.getAsString("sound_path")));

        // The home count is read only after the write screen's result is handed back to home.
        back(write, home);
        assertEquals("1", text(home, R.id.diaryCountNum));
    }

    // The diary collection opens the detail screen, which shows the diary as written, and plays its voice.
    @Test
    public void viewDiaryFromCollection() throws IOException {
        Activity home = home();
        back(writeFull(home), home);
        ContentValues d = diary();
        DiariesActivity list = collection(home);
        // Position 2 is where the only diary's row lands in the collection list. Tests with two
        // diaries use rowOf instead.
        assertEquals("海边的一天", rowText(list, 2, R.id.diary_list_data_text));
        // The stored newweather3.png appears in the row as the text 阴.
        assertEquals("阴", rowText(list, 2, R.id.diary_list_info_weather_text));
        DiaryDetailActivity detail = detail(list, 2);

        assertEquals("旅行", text(detail, R.id.header_title_text));
        // Stored file names map to mipmap ids: letter-paper3.jpg to letter_paper3, newweather3.png
        // to write_weather3, diary-mood5.png to diary_mood5, and two3.png to two3.
        assertEquals(R.mipmap.letter_paper3, bg(detail.findViewById(R.id.diary_detail_letterpaper_image)));
        assertEquals(R.mipmap.write_weather3, img(detail, R.id.diary_detail_weather_image));
        assertEquals(R.mipmap.diary_mood5, img(detail, R.id.diary_detail_face_image));
        assertEquals(R.mipmap.two3, img(detail, R.id.diary_detail_paper_image));
        assertEquals(R.mipmap.diary_photo_bg_red, bg(detail.findViewById(R.id.diary_detail_photo_image)));
        // Two stored photos switch on the two-picture layout and hide the one-picture layout.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.diary_detail_2_pics).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.diary_detail_1_pic).getVisibility());
        TextView body = detail.findViewById(R.id.diary_detail_context_text);
        assertEquals("海边的一天", body.getText().toString());
        assertEquals(Color.parseColor("#ff0000"), body.getCurrentTextColor());
        // The 20 from font_size is read as sp and converted with the display metrics, then
        // compared with the text size in pixels to within 0.01.
        assertEquals(sp(20), body.getTextSize(), 0.01f);
        // Only checks that yyFont gave the body a typeface other than the default.
        assertFalse(Typeface.DEFAULT.equals(body.getTypeface()));
        // The day shown is create_ymd from index 6 with any leading zero dropped, so a stored day
        // of 07 is shown as 7.
        assertEquals(String.valueOf(Integer.parseInt(d.getAsString("create_ymd").substring(6))),
                text(detail, R.id.diary_detail_day_text));

        // A photo tap opens the viewer on that photo.
        detail.findViewById(R.id.diary_detail_2_pics_img2).performClick();
        // Tapping the second picture starts the viewer with index 1 and an array of URLs whose
        // second entry ends with the second stored file name.
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("image_index", -1));
        assertTrue(viewer.getStringArrayExtra("image_urls")[1].endsWith(d.getAsString("image_path").split(",")[1]));

        // The voice plays to its end, then the button turns back to play.
        View play = detail.findViewById(R.id.diary_detail_sound_Image);
        // The progress bar is already visible before play is tapped.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.diary_detail_progressbar).getVisibility());
        play.performClick();
        // Lets the click's posted work run, so the button shows the pause image.
        idle();
        assertEquals(R.mipmap.diary_detail_pause_button, bg(play));
        // Moves the main looper 5 seconds ahead, past the 2000 ms length that recordVoice
        // registered for this file, so playback completes and the button shows play again.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(R.mipmap.diary_detail_play_button, bg(play));
    }

    // The detail screen's 编辑 changes the diary; the row, the detail screen and the collection show it.
    @Test
    public void editDiaryFromDetail() {
        Activity home = home();
        back(writeText(home, "第一稿"), home);
        // The id is kept so the test can show that the edit updated this same row and did not
        // insert a new one.
        int id = diary().getAsInteger("_id");
        DiariesActivity list = collection(home);
        DiaryDetailActivity detail = detail(list, 2);

        EditDiaryActivity edit = edit(detail);
        assertEquals("第一稿", text(edit, R.id.diary_context_text));
        ((EditText) edit.findViewById(R.id.diary_context_text)).setText("第二稿");
        click(edit, R.id.change_letterpaper_button);
        // Index 9 on the paper list's default tab gives letter-paper10.jpg.
        itemClick(edit, R.id.letter_paper_list, 9);
        MomentTagActivity tag = open(edit, R.id.change_tag_button, MomentTagActivity.class);
        ((EditText) tag.findViewById(R.id.add_tag_edittext)).setText("工作");
        // On the tag screen opened from the editor, the header confirm keeps the typed tag;
        // writeFull uses add_tag_button instead.
        click(tag, R.id.header_confirm_button);
        back(tag, edit);
        click(edit, R.id.header_confirm_button);
        back(edit, detail);

        ContentValues d = diary();
        assertEquals(id, (int) d.getAsInteger("_id"));
        assertEquals("第二稿", d.getAsString("context"));
        assertEquals("letter-paper10.jpg", d.getAsString("letter_paper"));
        assertEquals("工作", d.getAsString("tag_name"));
        // syn_status is still 0 after the edit.
        assertEquals("0", d.getAsString("syn_status"));
        assertEquals("第二稿", text(detail, R.id.diary_detail_context_text));
        assertEquals(R.mipmap.letter_paper10, bg(detail.findViewById(R.id.diary_detail_letterpaper_image)));

        click(detail, R.id.header_goback_button);
        // Going back from a detail screen whose diary was edited leaves result code 10002; after a
        // delete the test expects 10001.
        assertEquals(10002, shadowOf(detail).getResultCode());
        back(detail, list);
        assertEquals("第二稿", rowText(list, 2, R.id.diary_list_data_text));
        // Still exactly one category 10 diary, so saving the edit added no row.
        assertEquals(1, count("SELECT * FROM diary WHERE category_id = '10'"));
    }

    // 删除 with its confirmation removes the diary, its files' resource rows, the collection row and the count.
    @Test
    public void deleteDiaryFromDetail() throws IOException {
        Activity home = home();
        back(writeFull(home), home);
        assertEquals("1", text(home, R.id.diaryCountNum));
        DiariesActivity list = collection(home);
        ListView rows = list.findViewById(R.id.list);
        // The row count is kept so the test can check that exactly one row leaves the list.
        int shown = rows.getAdapter().getCount();
        DiaryDetailActivity detail = detail(list, 2);

        // The detail screen's header confirm opens the 选择操作 menu. Item 1 is 删除, and edit() picks
        // item 0 for 编辑.
        click(detail, R.id.header_confirm_button);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除提醒", shadowOf(confirm).getTitle().toString());
        assertEquals("您确定要删除这篇日记吗？", shadowOf(confirm).getMessage().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(10001, shadowOf(detail).getResultCode());
        // The diary row stays in the table with delete_flag 1, which is why diary() still finds it
        // here.
        assertEquals("1", diary().getAsString("delete_flag"));
        // The diary's three resource rows are all flagged along with it.
        assertEquals(0, count("SELECT * FROM resource WHERE delete_flag = '0'"));

        back(detail, list);
        assertEquals("日记删除成功", ShadowToast.getTextOfLatestToast());
        // The adapter loses the row only once the detail screen's result has been handed to the
        // list.
        assertEquals(shown - 1, rows.getAdapter().getCount());
        click(list, R.id.header_goback_button);
        back(list, home);
        assertEquals("0", text(home, R.id.diaryCountNum));
        list = collection(home);
        // With no diary left, a freshly opened collection shows the diarylist_warning2 view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.diarylist_warning2).getVisibility());
    }

    // Saving needs text, a photo or a voice; Back asks before dropping a draft; the editor keeps the same rule.
    @Test
    public void emptyDiaryIsRefusedAndDraftsAskBeforeDiscard() {
        Activity home = home();
        WriteDiaryActivity write = open(home, R.id.writeDiaryBtn, WriteDiaryActivity.class);
        // Saving with no text, photo or voice raises the alert and keeps the screen open, and no
        // row is written.
        click(write, R.id.header_confirm_button);
        assertAlert("保存提示", "文字，照片，语音必须选择一项");
        assertFalse(write.isFinishing());
        assertEquals(0, count("SELECT * FROM diary WHERE category_id = '10'"));
        // An empty screen closes on back without asking.
        click(write, R.id.header_goback_button);
        assertTrue(write.isFinishing());

        write = open(home, R.id.writeDiaryBtn, WriteDiaryActivity.class);
        ((EditText) write.findViewById(R.id.diary_context_text)).setText("草稿");
        // The hardware Back key goes through onKeyDown and asks the same question as the header
        // back once there is text.
        write.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = assertAlert("删除提醒", "您确定要删除这篇日记吗？");
        // The negative button keeps the draft open. The positive button on the second ask closes
        // the screen without saving.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(write.isFinishing());
        click(write, R.id.header_goback_button);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(write.isFinishing());
        assertEquals(0, count("SELECT * FROM diary WHERE category_id = '10'"));

        // A voice alone is enough.
        write = open(home, R.id.writeDiaryBtn, WriteDiaryActivity.class);
        // Only the voice is given. The digits recordVoice returns must reappear in sound_count
        // with a trailing quote.
        String seconds = recordVoice(write);
        click(write, R.id.header_confirm_button);
        assertTrue(write.isFinishing());
        ContentValues d = diary();
        // The text is stored as an empty string, not null.
        assertEquals("", d.getAsString("context"));
        assertEquals(seconds + "\"", d.getAsString("sound_count"));

        // Emptying the text of a voice-less diary in the editor is refused too.
        back(writeText(home, "要删掉的字"), home);
        DiariesActivity list = collection(home);
        EditDiaryActivity edit = edit(detail(list, rowOf(list, "要删掉的字")));
        ((EditText) edit.findViewById(R.id.diary_context_text)).setText("");
        click(edit, R.id.header_confirm_button);
        assertAlert("保存提示", "文字，照片，语音必须选择一项");
        assertFalse(edit.isFinishing());
        // The refused edit leaves the stored text unchanged.
        assertEquals(1, count("SELECT * FROM diary WHERE context = ?", "要删掉的字"));
    }

    // With no paper picked, one of the 50 is chosen at random and saved as shown; the free tab maps to 41-50; a date
    // picked in the calendar dialog dates the diary; the editor keeps what is left alone.
    @Test
    public void randomPaperFreeTabBackDatingKeptOnEdit() {
        Activity home = home();
        WriteDiaryActivity write = writeText(home, "随机信纸");
        // No paper was chosen, so the background on screen must be the paper the save stored.
        int shown = bg(write.findViewById(R.id.letterpaper_image));
        String paper = diary().getAsString("letter_paper");
        // The pattern accepts letter-paper1.jpg through letter-paper50.jpg and nothing else.
        assertTrue(paper, paper.matches("letter-paper([1-9]|[1-4][0-9]|50)\\.jpg"));
        // The resource name comes from the file name, for example letter-paper17.jpg becomes
        // letter_paper17 and is looked up as a mipmap.
        assertEquals(app.getResources().getIdentifier(paper.replace("-", "_").replace(".jpg", ""), "mipmap",
                app.getPackageName()), shown);
        back(write, home);

        write = open(home, R.id.writeDiaryBtn, WriteDiaryActivity.class);
        ((EditText) write.findViewById(R.id.diary_context_text)).setText("免费信纸");
        click(write, R.id.change_letterpaper_button);
        // Going to the vip tab and back to the free tab maps index 0 to paper 41.
        click(write, R.id.vip_letterpaper_button);
        click(write, R.id.free_letterpaper_button);
        itemClick(write, R.id.letter_paper_list, 0);
        assertEquals(R.mipmap.letter_paper41, bg(write.findViewById(R.id.letterpaper_image)));
        click(write, R.id.change_font_button);
        // One tap right from the default font stores snFontP1.
        click(write, R.id.font_right_button);
        Calendar day = Calendar.getInstance();
        // 400 days back always lands in an earlier year, so the picked year as well as month and
        // day must reach the diary.
        day.add(Calendar.DAY_OF_MONTH, -400);
        click(write, R.id.diary_time_button);
        Dialog time = ShadowDialog.getLatestDialog();
        ((DatePicker) time.findViewById(R.id.moment_time_date_picker)).updateDate(
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) time.findViewById(R.id.moment_time_time_picker)).setHour(8);
        ((TimePicker) time.findViewById(R.id.moment_time_time_picker)).setMinute(30);
        // Confirming closes the time dialog and writes the picked month and day into the header.
        time.findViewById(R.id.moment_time_confirm_button).performClick();
        idle();
        assertFalse(time.isShowing());
        // The month is shown 1-based, while Calendar.MONTH is 0-based, so 1 is added.
        assertEquals((day.get(Calendar.MONTH) + 1) + "月", text(write, R.id.diary_month_text));
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), text(write, R.id.diary_day_text));
        DiaryWeatherActivity weather = open(write, R.id.diary_weather_button, DiaryWeatherActivity.class);
        // Grid position 110 is women-face3.png, as the later sticker check shows.
        itemClick(weather, R.id.diary_paper_gridview, 110);
        click(weather, R.id.header_confirm_button);
        back(weather, write);
        click(write, R.id.header_confirm_button);
        back(write, home);
        ContentValues before = diary();
        assertEquals("letter-paper41.jpg", before.getAsString("letter_paper"));
        assertEquals("snFontP1", before.getAsString("font_style"));
        assertEquals("women-face3.png", before.getAsString("sticker"));
        String ymd = new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
        assertEquals(ymd, before.getAsString("create_ymd"));
        // create_time must carry the picked 08:30, whatever the seconds are.
        assertTrue(before.getAsString("create_time"), before.getAsString("create_time").contains(" 08:30:"));

        DiariesActivity list = collection(home);
        DiaryDetailActivity detail = detail(list, rowOf(list, "免费信纸"));
        assertEquals(R.mipmap.women_face3, img(detail, R.id.diary_detail_paper_image));
        EditDiaryActivity edit = edit(detail);
        // Saving the editor without changing anything must keep every field below. In particular,
        // the stored paper is not drawn again and the picked date is not reset.
        click(edit, R.id.header_confirm_button);
        ContentValues after = diary();
        for (String key : new String[]{"letter_paper", "font_style", "sticker", "weather", "diary_face", "font_color",
                "create_ymd", "create_time"}) {
            assertEquals(key, before.getAsString(key), after.getAsString(key));
        }
    }

    // Sticker grid positions map to their names, a second tap clears the sticker, weather and mood stay chosen;
    // the font arrows stop at 0 and 6.
    @Test
    public void stickerAndFontChoicesAsStored() {
        Activity home = home();
        WriteDiaryActivity write = open(home, R.id.writeDiaryBtn, WriteDiaryActivity.class);
        DiaryWeatherActivity weather = open(write, R.id.diary_weather_button, DiaryWeatherActivity.class);
        // These taps show how positions map to stickers in blocks of 18. 17 is the last of "one"
        // and 18 is the first of "two", so "one" covers 0 to 17. 125 ends women_face, which
        // therefore starts at 108, matching 110 as women_face3. 126 starts man_face.
        int[] positions = {17, 18, 125, 126};
        String[] names = {"one18", "two1", "women_face18", "man_face1"};
        for (int i = 0; i < positions.length; i++) {
            itemClick(weather, R.id.diary_paper_gridview, positions[i]);
            assertEquals(names[i], weather.paperName);
        }
        // Tapping the same weather or mood twice keeps it chosen. Tapping the same sticker twice
        // clears it.
        click(weather, R.id.weather_button2);
        click(weather, R.id.weather_button2);
        click(weather, R.id.face_button10);
        click(weather, R.id.face_button10);
        click(weather, R.id.header_confirm_button);
        back(weather, write);
        assertEquals(R.mipmap.man_face1, img(write, R.id.diary_paper_image));

        // The reopened screen starts from the sticker already chosen, so tapping 126 again clears
        // it and the diary stores an empty sticker.
        weather = open(write, R.id.diary_weather_button, DiaryWeatherActivity.class);
        assertEquals("man_face1", weather.paperName);
        itemClick(weather, R.id.diary_paper_gridview, 126);
        click(weather, R.id.header_confirm_button);
        back(weather, write);

        click(write, R.id.change_font_button);
        // Eight taps right stop at the last font, index 6, and the right arrow is dimmed to half
        // alpha.
        for (int i = 0; i < 8; i++) {
            click(write, R.id.font_right_button);
        }
        assertEquals(0.5f, write.findViewById(R.id.font_right_button).getAlpha(), 0f);
        ((EditText) write.findViewById(R.id.diary_context_text)).setText("字体");
        click(write, R.id.header_confirm_button);
        ContentValues d = diary();
        assertEquals("", d.getAsString("sticker"));
        assertEquals("newweather2.png", d.getAsString("weather"));
        assertEquals("diary-mood10.png", d.getAsString("diary_face"));
        assertEquals("MFYueHei_Noncommercial-Regular", d.getAsString("font_style"));
        // No colour or size was chosen, so the stored values are #000000 and 15.
        assertEquals("#000000", d.getAsString("font_color"));
        assertEquals("15", d.getAsString("font_size"));

        write = open(home, R.id.writeDiaryBtn, WriteDiaryActivity.class);
        click(write, R.id.change_font_button);
        click(write, R.id.font_right_button);
        // One tap right and two left stop at index 0, which dims the left arrow and stores the
        // default font name.
        click(write, R.id.font_left_button);
        click(write, R.id.font_left_button);
        assertEquals(0.5f, write.findViewById(R.id.font_left_button).getAlpha(), 0f);
        ((EditText) write.findViewById(R.id.diary_context_text)).setText("默认字体");
        click(write, R.id.header_confirm_button);
        assertEquals("Helvetica Neue", diary().getAsString("font_style"));
    }

    // A diary stored without weather and mood (as a sync may bring it) takes both on the editor's weather screen.
    @Test
    public void weatherAndMoodChosenForADiaryWithoutThem() {
        Activity home = home();
        back(writeText(home, "无天气"), home);
        // Blanks weather and diary_face directly in every diary row, outside the app's screens.
        try (SQLiteDatabase db = new DBHelper(app).getWritableDatabase()) {
            db.execSQL("UPDATE diary SET weather = '', diary_face = ''");
        }
        // The editor's weather screen must accept new choices for a row whose stored weather and
        // mood are empty.
        EditDiaryActivity edit = edit(detail(collection(home), 2));
        DiaryWeatherActivity weather = open(edit, R.id.diary_weather_button, DiaryWeatherActivity.class);
        click(weather, R.id.weather_button4);
        click(weather, R.id.face_button2);
        click(weather, R.id.header_confirm_button);
        back(weather, edit);
        click(edit, R.id.header_confirm_button);
        assertEquals("newweather4.png", diary().getAsString("weather"));
        assertEquals("diary-mood2.png", diary().getAsString("diary_face"));
    }

    // ---- the user's steps ----

    /** Launch (AppStart, its one-second timer), then the home screen with the privacy notice accepted. */
    private Activity home() {
        // AppStart starts the home screen after one second, and idleFor runs that delay.
        Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(OrangeMainActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(OrangeMainActivity.class, next).setup().get();
        // The privacy notice is the latest dialog on home, and btn_enter accepts it.
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.btn_enter).performClick();
        idle();
        return home;
    }

    /** Writes a diary with every choice the write screen offers and saves it; returns the closed screen. */
    private WriteDiaryActivity writeFull(Activity home) throws IOException {
        WriteDiaryActivity write = open(home, R.id.writeDiaryBtn, WriteDiaryActivity.class);
        ((EditText) write.findViewById(R.id.diary_context_text)).setText("海边的一天");
        click(write, R.id.change_letterpaper_button);
        click(write, R.id.vip_letterpaper_button);
        // Vip tab index 2 is letter-paper3.jpg.
        itemClick(write, R.id.letter_paper_list, 2);
        click(write, R.id.change_font_button);
        itemClick(write, R.id.font_color_list, 5);
        click(write, R.id.font_right_button);
        click(write, R.id.font_right_button);
        ((SeekBar) write.findViewById(R.id.diary_seekBar)).setProgress(5);

        DiaryWeatherActivity weather = open(write, R.id.diary_weather_button, DiaryWeatherActivity.class);
        click(weather, R.id.weather_button3);
        click(weather, R.id.face_button5);
        // Position 20 falls in the block that starts at 18 with two1, so it is two3.
        itemClick(weather, R.id.diary_paper_gridview, 20);
        click(weather, R.id.header_confirm_button);
        back(weather, write);
        assertEquals(R.mipmap.write_weather3, img(write, R.id.diary_weather_image));
        assertEquals(R.mipmap.two3, img(write, R.id.diary_paper_image));

        // The photos must be in the media store before the picker opens so that its grid lists
        // them.
        gallery("a.png", "b.png");
        MomentPhotoActivity photo = open(write, R.id.diary_photo_button, MomentPhotoActivity.class);
        PicAty picker = open(photo, R.id.choose_photo_button, PicAty.class);
        AdapterView<?> grid = picker.findViewById(R.id.recyclerView);
        // getView builds a fresh cell for each position, and clicking it selects that photo, so
        // the button then reads 完成(2/5).
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("完成(2/5)", text(picker, R.id.tv_img_size));
        click(picker, R.id.tv_img_size);
        back(picker, photo);
        click(photo, R.id.header_confirm_button);
        back(photo, write);
        // The write screen shows the number of photos handed back.
        assertEquals("2", text(write, R.id.diary_photo_num_text));

        recordVoice(write);

        MomentTagActivity tag = open(write, R.id.change_tag_button, MomentTagActivity.class);
        ((EditText) tag.findViewById(R.id.add_tag_edittext)).setText("旅行");
        // add_tag_button sets the tag and closes the tag screen, and back() then carries it to the
        // write screen's title.
        click(tag, R.id.add_tag_button);
        back(tag, write);
        assertEquals("旅行", text(write, R.id.header_title_text));

        click(write, R.id.header_confirm_button);
        assertTrue(write.isFinishing());
        // A successful save finishes with RESULT_OK, which home receives through back().
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
        return write;
    }

    /** Records a voice on the sound screen and hands it back; returns the seconds the screen showed. */
    private String recordVoice(Activity write) {
        MomentSoundActivity sound = open(write, R.id.diary_sound_button, MomentSoundActivity.class);
        // The first tap starts recording and the second stops it, after which the length is shown.
        click(sound, R.id.recode_sound_button);
        click(sound, R.id.recode_sound_button);
        String shown = text(sound, R.id.add_sound_file_text);
        assertTrue(shown, shown.matches("录音时长 \\d+ 秒"));
        click(sound, R.id.header_confirm_button);
        back(sound, write);
        // The recorder shadow writes no sound; the player shadow is told the recording's length.
        String name = shadowOf(sound).getResultIntent().getStringExtra("soundPath");
        // Builds the file's full path from the name in the result intent, under maydiary/audio on
        // external storage.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/maydiary/audio/" + name;
        // Registering a 2000 ms length for that path lets the shadow player prepare it and reach
        // the end of playback when the looper moves ahead.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Keeps only the digits, so 录音时长 3 秒 becomes "3".
        return shown.replaceAll("\\D", "");
    }

    /**
     * Saves text only, so the paper is left to the random choice.
     */
    private WriteDiaryActivity writeText(Activity home, String text) {
        WriteDiaryActivity write = open(home, R.id.writeDiaryBtn, WriteDiaryActivity.class);
        ((EditText) write.findViewById(R.id.diary_context_text)).setText(text);
        click(write, R.id.header_confirm_button);
        assertTrue(write.isFinishing());
        return write;
    }

    /** Home list entry 3, 日记集. */
    private DiariesActivity collection(Activity home) {
        ListView items = home.findViewById(R.id.homepage_listview);
        // Position 3 of the home list is 日记集. The null view is passed because only the position
        // and id are used.
        items.performItemClick(null, 3, 3);
        idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DiariesActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DiariesActivity.class, next).setup().get();
    }

    private DiaryDetailActivity detail(DiariesActivity list, int position) {
        // Clicks the diary row at this position, then builds the detail screen from the intent it
        // started.
        itemClick(list, R.id.list, position);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DiaryDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DiaryDetailActivity.class, next).setup().get();
    }

    /** 更多 → 编辑. */
    private EditDiaryActivity edit(DiaryDetailActivity detail) {
        click(detail, R.id.header_confirm_button);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择操作", shadowOf(choose).getTitle().toString());
        // Item 0 is 编辑. Item 1 is delete, as deleteDiaryFromDetail uses.
        shadowOf(choose).clickOnItem(0);
        idle();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditDiaryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EditDiaryActivity.class, next).setup().get();
    }

    // ---- device parts, from the test ----

    /** Puts photos into the device's MediaStore, as the camera or a download would, newest last. */
    private void gallery(String... names) throws IOException {
        for (String name : names) {
            ContentValues values = new ContentValues();
            // Only the name and MIME type are inserted. The file path is read back from the DATA
            // column the provider filled in.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            File file;
            try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                file = new File(c.getString(0));
            }
            // The parent folders are created so that writing the file cannot fail for a missing
            // directory.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // A real 40 by 30 PNG is written so the picker has image bytes to decode.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    // ---- small helpers ----

    private static void idle() {
        // Runs every task queued on the main looper now. The helpers call it after each action so
        // the asserts that follow see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void itemClick(Activity a, int id, int position) {
        AdapterView<?> view = a.findViewById(id);
        // The position is also passed as the item id.
        view.performItemClick(null, position, position);
        idle();
    }

    /** Clicks a view, checks the screen it starts and builds that screen with the same intent. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(from, id);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void back(Activity child, Activity caller) {
        // The child must already have finished, otherwise there is no result to hand back.
        assertTrue(child.isFinishing());
        // The caller matches the child's launch intent to the request code it started it with, so
        // its onActivityResult gets the right request code, result code and data.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(DiariesActivity list, int position, int id) {
        ListView view = list.findViewById(R.id.list);
        // getView builds the row for that position without needing the list to be laid out.
        return ((TextView) view.getAdapter().getView(position, null, view).findViewById(id)).getText().toString();
    }

    /** The list position of the diary row showing this text (both diaries of a test share one month). */
    private static int rowOf(DiariesActivity list, String text) {
        ListView view = list.findViewById(R.id.list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            TextView row = view.getAdapter().getView(i, null, view).findViewById(R.id.diary_list_data_text);
            // Rows without that text view are skipped.
            if (row != null && text.equals(row.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(text);
    }

    private static int bg(View v) {
        // Returns the resource id the background drawable was loaded from, which the tests compare
        // with R.mipmap ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static int img(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private float sp(int value) {
        // Converts sp to pixels with the application's display metrics, the same way a TextView
        // size set in sp is stored.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, app.getResources().getDisplayMetrics());
    }

    private static AlertDialog assertAlert(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private File imagesDir() {
        return new File(Environment.getExternalStorageDirectory(), "maydiary/images");
    }

    private static String ymd() {
        // Locale.US keeps the digits ASCII so the result compares with the stored create_ymd.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** The newest category 10 diary row. */
    private ContentValues diary() {
        ContentValues row = new ContentValues();
        try (SQLiteDatabase db = new DBHelper(app).getReadableDatabase();
             Cursor c = db.rawQuery("SELECT * FROM diary WHERE category_id = '10' ORDER BY _id DESC", null)) {
            assertTrue(c.moveToFirst());
            // Copies the row's columns so they stay readable after the cursor and database are
            // closed.
            DatabaseUtils.cursorRowToContentValues(c, row);
        }
        return row;
    }

    private int count(String sql, String... args) {
        // Any ? in the SQL is bound to args in order, and the result is the number of rows the
        // query returns.
        try (SQLiteDatabase db = new DBHelper(app).getReadableDatabase(); Cursor c = db.rawQuery(sql, args)) {
            return c.getCount();
        }
    }
}
