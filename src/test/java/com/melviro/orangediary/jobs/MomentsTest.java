/*
 * Robolectric tests that walk the diary app's moment screens the way a user would: writing from
 * home, validation, photos, time, place, permissions, voice, friends, scenes, and viewing, editing
 * and deleting from the timeline. Screens are chained by hand: a click leaves a started intent,
 * open() builds the target activity from a parcelled copy and records that intent in started, and
 * back() or save() passes the finished screen's result back to its starter. Outcomes are checked
 * by reading maydiary.db directly through query() and row(), which render rows as "a|b;" text, and
 * by looking at files under external storage. The static gallery and contacts lists and
 * GeoShadow's fields are read by the Device provider and the geocoder shadow, so setUp clears them
 * before every test.
 */
package com.melviro.orangediary.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.db.entity.Resource;
import com.melviro.orangediary.ui.activity.EditMomentActivity;
import com.melviro.orangediary.ui.activity.ImagePagerActivity;
import com.melviro.orangediary.ui.activity.MomentDetailActivity;
import com.melviro.orangediary.ui.activity.TimelineActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import java.util.Locale;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melviro.orangediary.AppStart;
import com.melviro.orangediary.R;
import com.melviro.orangediary.TestApp;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.ui.activity.MomentAddressActivity;
import com.melviro.orangediary.ui.activity.MomentCustonMenuActivity;
import com.melviro.orangediary.ui.activity.MomentFriendActivity;
import com.melviro.orangediary.ui.activity.MomentPhotoActivity;
import com.melviro.orangediary.ui.activity.MomentSoundActivity;
import com.melviro.orangediary.ui.activity.MomentTagActivity;
import com.melviro.orangediary.ui.activity.MomentWeatherActivity;
import com.melviro.orangediary.ui.activity.OrangeMainActivity;
import com.melviro.orangediary.ui.activity.PicAty;
import com.melviro.orangediary.ui.activity.WriteMomentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Moments, run from the home screen's "写点滴" button and from the timeline. The phone's gallery and
 * contacts come from {@link Device}, the place from the location shadow and {@link GeoShadow}, the microphone and
 * player from Robolectric's MediaRecorder/MediaPlayer shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    /** What the phone holds: gallery image paths and contacts (name, phone or null). */
    static final List<String> gallery = new ArrayList<>();
    /**
     * Each entry is {name, phone}; its list index is the contact's _ID in Device, and a null phone
     * makes Device report HAS_PHONE_NUMBER as 0.
     */
    static final List<String[]> contacts = new ArrayList<>();

    /**
     * Maps every screen built by open() to the intent that started it, so back() can hand that
     * same intent to receiveResult; screens built directly with Robolectric.buildActivity are not
     * in it.
     */
    private final Map<Activity, Intent> started = new HashMap<>();
    private Application app;

    /**
     * Static lists and shadow fields outlive a single test method, so they are emptied here before
     * each run.
     */
    @Before
    public void setUp() {
        TestApp.reset();
        gallery.clear();
        GeoShadow.found.clear();
        GeoShadow.lat = 0;
        contacts.clear();
        app = RuntimeEnvironment.getApplication();
        // Registering Device under both authorities routes the app's gallery and contacts queries
        // to the test's lists rather than to empty platform providers.
        Robolectric.setupContentProvider(Device.class, "media");
        Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY);
        // All five permissions start granted; refusedPermissions and
        // friendsScreenClosedWhileLoading deny them again after this step.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Every part of a moment chosen on its own screen, saved from the home screen's write button. */
    @Test
    public void writeMomentFromHome() throws Exception {
        // Two gallery images, which tapPic later selects as grid positions 0 and 1.
        addPhotos(2);
        contacts.add(new String[]{"李雷", "13800000001"});
        // This contact has no phone, so Device gives it HAS_PHONE_NUMBER 0 and the friend list is
        // expected to hold only one row.
        contacts.add(new String[]{"无号码", null});
        OrangeMainActivity home = home();
        WriteMomentActivity write = writeMoment(home);
        type(write, R.id.moment_edit_text, "公园散步");

        write.findViewById(R.id.moment_custom_menu_button).performClick();
        MomentCustonMenuActivity scene = open(write, MomentCustonMenuActivity.class);
        clickItem(scene.findViewById(R.id.custom_menu_list), "去上班");
        // save() presses the scene screen's header confirm button and then delivers its result to
        // the writer.
        save(write, scene);

        Calendar day = daysAgo(3);
        write.findViewById(R.id.moment_time_button).performClick();
        // Sets the date to three days ago at 08:30 and confirms, so the button reads "yyyy-MM-dd
        // 08:30" for that day.
        chooseTime(day, 8, 30);
        assertEquals(ymd(day, "-") + " 08:30", text(write, R.id.moment_time_button));

        write.findViewById(R.id.moment_photo_button).performClick();
        MomentPhotoActivity photo = open(write, MomentPhotoActivity.class);
        photo.findViewById(R.id.choose_photo_button).performClick();
        PicAty picker = open(photo, PicAty.class);
        tapPic(picker, 0);
        tapPic(picker, 1);
        // tv_img_size is the picker's done button, labelled "完成(n/5)" as photoLimit checks.
        picker.findViewById(R.id.tv_img_size).performClick();
        // back() rather than save(), because the picker finishes through its own done button and
        // its result goes to the photo screen, not the writer.
        back(photo, picker);
        save(write, photo);
        assertEquals("2", text(write, R.id.moment_photo_num));

        write.findViewById(R.id.moment_sound_button).performClick();
        MomentSoundActivity sound = open(write, MomentSoundActivity.class);
        // The first click starts recording and the second stops it; the duration label then begins
        // with "录音时长".
        sound.findViewById(R.id.recode_sound_button).performClick();
        sound.findViewById(R.id.recode_sound_button).performClick();
        assertTrue(text(sound, R.id.add_sound_file_text).startsWith("录音时长"));
        save(write, sound);

        write.findViewById(R.id.moment_address_button).performClick();
        // With no place set, item 1 of the address dialog opens the typing screen; item 0 starts a
        // location lookup, as placeTypedOrLocated shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        MomentAddressActivity place = open(write, MomentAddressActivity.class);
        type(place, R.id.add_address_edittext, "西湖");
        place.findViewById(R.id.add_address_button).performClick();
        // The add button finishes the address screen itself, so only the result is handed back.
        back(write, place);

        write.findViewById(R.id.moment_friend_button).performClick();
        MomentFriendActivity friends = open(write, MomentFriendActivity.class);
        AdapterView<?> friendList = friends.findViewById(R.id.moment_friends_list);
        // The contact list is filled off the main thread, so the adapter is polled until it
        // exists.
        waitFor(() -> friendList.getAdapter() != null);
        assertEquals(1, friendList.getAdapter().getCount());
        clickItem(friendList, "李雷");
        save(write, friends);

        write.findViewById(R.id.moment_tag_button).performClick();
        MomentTagActivity tag = open(write, MomentTagActivity.class);
        type(tag, R.id.add_tag_edittext, "周末");
        tag.findViewById(R.id.add_tag_button).performClick();
        back(write, tag);

        write.findViewById(R.id.moment_face_button).performClick();
        MomentWeatherActivity face = open(write, MomentWeatherActivity.class);
        // Three rounds of taps leave each button chosen, matching the stored "newweather3.png" and
        // "diary-mood2.png".
        for (int tap = 0; tap < 3; tap++) { // chosen, cleared, chosen again
            face.findViewById(R.id.weather_button3).performClick();
            face.findViewById(R.id.face_button2).performClick();
        }
        save(write, face);

        // The writer's own header button saves the moment and returns to home.
        save(home, write);
        // row() requires exactly one matching row and splits its 15 columns, so row[10] is
        // sound_count, row[13] image_path and row[14] sound_path.
        String[] row = row("SELECT category_id, scene_name, scene_img, create_ymd, substr(create_time, 1, 16), "
                + "address_name, friend, tag_name, weather, diary_face, sound_count, user_id, syn_status, image_path, "
                + "sound_path FROM diary WHERE context = ?", "公园散步");
        // row[10] is compared with itself because the recorded length varies; its form is checked
        // separately below.
        assertArrayEquals(new String[]{"99", "去上班", "custom-menu3.png", ymd(day, ""), ymd(day, "-") + " 08:30",
                "西湖", "李雷", "周末", "newweather3.png", "diary-mood2.png", row[10], "0", "0"},
                java.util.Arrays.copyOf(row, 13));
        // The stored length must be digits followed by a double quote, such as 2".
        assertTrue(row[10].matches("\\d+\""));
        String[] photos = row[13].split(",");
        assertEquals(2, photos.length);
        for (String name : photos) {
            // Each listed name must exist as a copy in maydiary/images.
            assertTrue(new File(imagesDir(), name).exists());
        }
        assertTrue(row[14].endsWith(".amr"));
        // Resource rows come in _id order: the voice file under /audio/ first, then both photos
        // under /images/, each rendered as "path|root;".
        assertEquals(row[14] + "|/audio/;" + photos[0] + "|/images/;" + photos[1] + "|/images/;",
                query("SELECT resource_path, resource_root_path FROM resource WHERE resource_sync_flag = '0' ORDER BY _id"));
        // The typed place is also remembered in the preferences under "customAddress".
        assertEquals("西湖", PreferencesUtils.getString(app, "customAddress"));
        assertEquals("2", text(home, R.id.momentCountNum));
    }

    /** The save check, Back with content, and the category a photo-only moment gets. */
    @Test
    public void saveNeedsTextPhotoOrVoice() throws Exception {
        // One gallery image for the photo-only moment later in this test.
        addPhotos(1);
        OrangeMainActivity home = home();
        WriteMomentActivity write = writeMoment(home);
        // Confirming with no text, photo or voice shows the alert and leaves the writer open.
        write.findViewById(R.id.header_confirm_button).performClick();
        idle();
        assertEquals("文字，照片，语音必须选择一项", alertMessage());
        assertFalse(write.isFinishing());

        type(write, R.id.moment_edit_text, "不保存");
        // Going back with text asks for confirmation; the positive button finishes the writer, and
        // back() is never called, so nothing reaches home.
        write.findViewById(R.id.header_goback_button).performClick();
        idle();
        assertEquals("您确定要删除这篇日记吗？", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(write.isFinishing());

        // A fresh writer from the same home screen; the first one ended without a result.
        write = writeMoment(home);
        write.findViewById(R.id.moment_photo_button).performClick();
        MomentPhotoActivity photo = open(write, MomentPhotoActivity.class);
        photo.findViewById(R.id.choose_photo_button).performClick();
        PicAty picker = open(photo, PicAty.class);
        tapPic(picker, 0);
        picker.findViewById(R.id.tv_img_size).performClick();
        back(photo, picker);
        save(write, photo);
        save(home, write);
        // A moment with only a photo is stored with category 2, scene image custom-menu-photo.png
        // and empty context; the expected single row shows it is the only diary row with remote_id
        // '0'.
        assertEquals("2|custom-menu-photo.png|;", query("SELECT category_id, scene_img, context FROM diary "
                + "WHERE remote_id = '0'"));
        assertEquals("2", text(home, R.id.momentCountNum));
    }

    /** At most 5 photos in the picker and on the photo screen; removed picks lose their copies. */
    @Test
    public void photoLimit() throws Exception {
        // Six images, one more than the picker allows.
        addPhotos(6);
        OrangeMainActivity home = home();
        WriteMomentActivity write = writeMoment(home);
        write.findViewById(R.id.moment_photo_button).performClick();
        MomentPhotoActivity photo = open(write, MomentPhotoActivity.class);
        photo.findViewById(R.id.choose_photo_button).performClick();
        PicAty picker = open(photo, PicAty.class);
        // The sixth tap is refused with a toast, and only five copies appear in maydiary/images,
        // so a copy is made on each accepted tap.
        for (int i = 0; i < 6; i++) {
            tapPic(picker, i);
        }
        assertEquals("最多选择5张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(5/5)", text(picker, R.id.tv_img_size));
        assertEquals(5, imagesDir().list().length);
        picker.findViewById(R.id.tv_img_size).performClick();
        back(photo, picker);

        // With five photos already on the photo screen, the choose button only shows a toast and
        // opens nothing, so the picker is not opened here.
        photo.findViewById(R.id.choose_photo_button).performClick();
        assertEquals("图片最多可以添加5张", ShadowToast.getTextOfLatestToast());
        // After the first photo is deleted the remaining four move up, hiding the fifth delete
        // button.
        photo.findViewById(R.id.delete_photo_button1).performClick();
        assertEquals(View.GONE, photo.findViewById(R.id.delete_photo_button5).getVisibility());

        photo.findViewById(R.id.choose_photo_button).performClick();
        picker = open(photo, PicAty.class);
        // The reopened picker starts from the four photos still chosen.
        assertEquals("完成(4/5)", text(picker, R.id.tv_img_size));
        // Tapping a chosen picture unpicks it, so the count drops from 4 to 3.
        tapPic(picker, 1);
        assertEquals("完成(3/5)", text(picker, R.id.tv_img_size));
        picker.findViewById(R.id.tv_img_size).performClick();
        // After the unpick and done, four files remain in the images folder.
        assertEquals(4, imagesDir().list().length);
        back(photo, picker);
        save(write, photo);
        // The writer reports the three photos left after the unpick.
        assertEquals("3", text(write, R.id.moment_photo_num));
    }

    /** The time dialog opens on the chosen time, cancel keeps it; the moment is dated by it. */
    @Test
    public void timeChosenInDialog() throws Exception {
        OrangeMainActivity home = home();
        WriteMomentActivity write = writeMoment(home);
        // The writer starts at the current time; only the yyyy-MM-dd part is compared, so a minute
        // changing between the two reads does not matter.
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
        assertEquals(now.substring(0, 10), text(write, R.id.moment_time_button).substring(0, 10));
        // Forty days back is always in an earlier month, since no month is longer than 31 days, so
        // create_ym must differ from the current month.
        Calendar day = daysAgo(40);
        write.findViewById(R.id.moment_time_button).performClick();
        chooseTime(day, 23, 59);
        // Reopening the dialog shows the chosen day and 23:59 instead of the current time.
        write.findViewById(R.id.moment_time_button).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        DatePicker date = time.findViewById(R.id.moment_time_date_picker);
        assertEquals(day.get(Calendar.DAY_OF_MONTH), date.getDayOfMonth());
        assertEquals(59, ((TimePicker) time.findViewById(R.id.moment_time_time_picker)).getMinute());
        // A date changed and then cancelled must leave both the dialog's result and the button
        // text unchanged.
        date.updateDate(2001, 0, 1);
        time.findViewById(R.id.moment_time_cancel_button).performClick();
        idle();
        assertFalse(time.isShowing());
        assertEquals(ymd(day, "-") + " 23:59", text(write, R.id.moment_time_button));

        type(write, R.id.moment_edit_text, "旧事");
        save(home, write);
        // create_ym is the first six digits of yyyyMMdd, and sort_time starts with yyyyMMdd
        // followed by 2359.
        assertEquals("1|custom-menu-idear.png|" + ymd(day, "").substring(0, 6) + "|" + ymd(day, "") + "2359;",
                query("SELECT category_id, scene_img, create_ym, substr(sort_time, 1, 12) FROM diary "
                        + "WHERE context = ?", "旧事"));
    }

    /** A place typed twice is kept twice; "删除地点" clears it; automatic lookup fails, then finds the place. */
    @Test
    @Config(shadows = GeoShadow.class)
    public void placeTypedOrLocated() throws Exception {
        OrangeMainActivity home = home();
        WriteMomentActivity write = writeMoment(home);
        // Two rounds of typing the same place: in the first the dialog title is "选择操作", in the
        // second it is the current place "西湖", and item 1 opens the typing screen both times.
        for (int i = 0; i < 2; i++) {
            write.findViewById(R.id.moment_address_button).performClick();
            idle();
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(i == 0 ? "选择操作" : "西湖", shadowOf(choice).getTitle().toString());
            shadowOf(choice).clickOnItem(1);
            MomentAddressActivity place = open(write, MomentAddressActivity.class);
            if (i == 0) {
                // An empty name is refused with a toast and the screen stays open for typing.
                place.findViewById(R.id.add_address_button).performClick();
                assertEquals("请输入地点名称", ShadowToast.getTextOfLatestToast());
            }
            type(place, R.id.add_address_edittext, "西湖");
            save(write, place);
        }
        // Both entries are kept, joined by a comma, even though they are identical.
        assertEquals("西湖,西湖", PreferencesUtils.getString(app, "customAddress"));
        write.findViewById(R.id.moment_address_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        MomentAddressActivity place = open(write, MomentAddressActivity.class);
        AdapterView<?> saved = place.findViewById(R.id.moment_address_list);
        assertEquals(2, saved.getAdapter().getCount());
        // Picking a saved place from the list also returns it to the writer.
        clickItem(saved, "西湖");
        save(write, place);

        write.findViewById(R.id.moment_address_button).performClick();
        // With a place set, item 0 clears it; pressed again with no place, item 0 starts a
        // location lookup.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        write.findViewById(R.id.moment_address_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // No location has been simulated and GeoShadow.found is empty, so the lookup ends with the
        // failure toast.
        waitFor(() -> "获取地理位置失败".equals(ShadowToast.getTextOfLatestToast()));

        // A GPS fix at 30.25, 120.15; GeoShadow answers with the one address added below.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.15);
        here.setTime(System.currentTimeMillis());
        shadowOf(write.getSystemService(LocationManager.class)).simulateLocation(here);
        Address found = new Address(Locale.CHINA);
        found.setAddressLine(0, "浙江省杭州市西湖区龙井路");
        GeoShadow.found.add(found);
        // Clearing the toasts here lets the final assertNull show that the successful lookup
        // raised no toast.
        ShadowToast.reset();
        write.findViewById(R.id.moment_address_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A found place switches the address button to its selected background; the background
        // task is polled until it does.
        waitFor(() -> resOf(write.findViewById(R.id.moment_address_button).getBackground())
                == R.mipmap.moment_address_select_button);
        // The geocoder shadow recorded the simulated latitude, so the lookup used that fix.
        assertEquals(30.25, GeoShadow.lat, 0);
        type(write, R.id.moment_edit_text, "龙井");
        save(home, write);
        assertEquals("浙江省杭州市西湖区龙井路;", query("SELECT address_name FROM diary WHERE context = ?", "龙井"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Each refused permission shows its toast and opens nothing. */
    @Test
    public void refusedPermissions() throws Exception {
        // Denying every permission makes each screen ask for it, and answer() then refuses each
        // request.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        OrangeMainActivity home = home();
        WriteMomentActivity write = writeMoment(home);

        write.findViewById(R.id.moment_photo_button).performClick();
        MomentPhotoActivity photo = open(write, MomentPhotoActivity.class);
        photo.findViewById(R.id.choose_photo_button).performClick();
        // The photo screen's permission request is answered with a refusal for every permission it
        // asked.
        answer(photo, PackageManager.PERMISSION_DENIED);
        assertEquals("您尚未授予访问相册的权限", ShadowToast.getTextOfLatestToast());
        // After the refusal the photo screen has started nothing further.
        assertNull(shadowOf(photo).getNextStartedActivity());

        write.findViewById(R.id.moment_sound_button).performClick();
        MomentSoundActivity sound = open(write, MomentSoundActivity.class);
        sound.findViewById(R.id.recode_sound_button).performClick();
        // Takes the permission-request intent off the queue so later started activities are not
        // mixed up with it.
        shadowOf(sound).getNextStartedActivity();
        // the microphone allowed but not the storage is still a refusal
        ShadowActivity.PermissionsRequest req = shadowOf(sound).getLastRequestedPermission();
        // Results are matched position by position with requestedPermissions; here the first is
        // granted and the second refused.
        sound.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("您尚未授予录制声音的相关权限", ShadowToast.getTextOfLatestToast());
        assertEquals(sound.getString(R.string.start_recode_text), text(sound, R.id.recode_sound_button));
        // An empty result array, as when the prompt is dismissed, must leave the button at its
        // start text too.
        sound.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[0]); // prompt cancelled
        assertEquals(sound.getString(R.string.start_recode_text), text(sound, R.id.recode_sound_button));

        write.findViewById(R.id.moment_friend_button).performClick();
        MomentFriendActivity friends = open(write, MomentFriendActivity.class);
        answer(friends, PackageManager.PERMISSION_DENIED);
        assertEquals("您尚未授予访问联系人的权限", ShadowToast.getTextOfLatestToast());
        // The contacts were never loaded, so the list has no adapter.
        assertNull(((AdapterView<?>) friends.findViewById(R.id.moment_friends_list)).getAdapter());

        write.findViewById(R.id.moment_address_button).performClick();
        // Item 0 with no place set starts the lookup, and the writer itself asks for the location
        // permission.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        answer(write, PackageManager.PERMISSION_DENIED);
        assertEquals("您尚未授予访问位置的权限", ShadowToast.getTextOfLatestToast());
    }

    /** The voice screen stops its player on a player error, on delete and when closed; a failed start records nothing. */
    @Test
    @Config(shadows = RecorderShadow.class)
    public void soundScreenStopsWhatItStarted() throws Exception {
        // Every data source is reported as 3000 ms long, so any file the screen plays is accepted.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Players are collected in creation order: index 0 is the first playback, 1 the second, 2
        // the last.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        OrangeMainActivity home = home();
        WriteMomentActivity write = writeMoment(home);
        write.findViewById(R.id.moment_sound_button).performClick();
        idle();
        // Built through an ActivityController rather than open() so the test can drive pause, stop
        // and destroy itself.
        ActivityController<MomentSoundActivity> screen = Robolectric.buildActivity(MomentSoundActivity.class,
                shadowOf(write).getNextStartedActivity()).setup();
        MomentSoundActivity sound = screen.get();
        View button = sound.findViewById(R.id.recode_sound_button);
        button.performClick(); // record
        button.performClick(); // stop
        button.performClick(); // play
        // A player error must put the button back to its play text.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(sound.getString(R.string.play_recode_text), text(sound, R.id.recode_sound_button));
        button.performClick();
        // Delete while the second player is running must end it.
        sound.findViewById(R.id.delete_sound_button).performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());

        File audio = new File(Environment.getExternalStorageDirectory(), "maydiary/audio");
        // File.delete only removes an empty folder, so this succeeding also shows the recording
        // was deleted; with the folder gone RecorderShadow.prepare fails.
        assertTrue(audio.delete());
        button.performClick();
        // The failed prepare must show the toast and leave the button at its start text.
        assertEquals("录音失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(sound.getString(R.string.start_recode_text), text(sound, R.id.recode_sound_button));

        // The folder is restored, so record, stop and play work again and create the third player.
        audio.mkdirs();
        button.performClick();
        button.performClick();
        button.performClick();
        screen.pause().stop().destroy(); // left while playing
        // Destroying the screen during playback must end the third player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
    }

    /** The contacts screen closed (e.g. turned) while its contacts load takes its loading dialog with it. */
    @Test
    public void friendsScreenClosedWhileLoading() throws Exception {
        // Denying the permission makes the screen ask, so the test can grant it by hand while
        // holding the controller.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        WriteMomentActivity write = writeMoment(home());
        write.findViewById(R.id.moment_friend_button).performClick();
        idle();
        ActivityController<MomentFriendActivity> screen = Robolectric.buildActivity(MomentFriendActivity.class,
                shadowOf(write).getNextStartedActivity()).setup();
        ShadowActivity.PermissionsRequest req = shadowOf(screen.get()).getLastRequestedPermission();
        // Granting the permission starts the contact load, which shows the loading dialog.
        screen.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        screen.pause().stop().destroy();
        // Destroying the screen must dismiss the dialog it showed.
        assertFalse(loading.isShowing());
    }

    /** A typed scene with a chosen icon is stored and used by the moment; deleting it drops it from the list. */
    @Test
    public void customScene() throws Exception {
        OrangeMainActivity home = home();
        WriteMomentActivity write = writeMoment(home);
        write.findViewById(R.id.moment_custom_menu_button).performClick();
        MomentCustonMenuActivity scene = open(write, MomentCustonMenuActivity.class);
        AdapterView<?> list = scene.findViewById(R.id.custom_menu_list);
        // Six preset scenes before any are added.
        assertEquals(6, list.getAdapter().getCount());
        // Adding with no name is refused with a toast.
        scene.findViewById(R.id.add_custom_menu_button).performClick();
        assertEquals("请输入场景名称", ShadowToast.getTextOfLatestToast());
        scene.findViewById(R.id.select_custom_menu_button).performClick();
        AdapterView<?> icons = scene.findViewById(R.id.custom_menu_gridview);
        // Choosing grid position 2 stores the icon as custom-menu9.png.
        icons.performItemClick(icons.getAdapter().getView(2, null, icons), 2, 2);
        type(scene, R.id.menuEditText, "爬山");
        scene.findViewById(R.id.add_custom_menu_button).performClick();
        back(write, scene);
        // The new scene is stored with user_id 0 and both sync and delete flags 0.
        assertEquals("0|custom-menu9.png|0|0;",
                query("SELECT user_id, menu_image, sync_flag, delete_flag FROM custom_menu WHERE menu_name = ?", "爬山"));
        type(write, R.id.moment_edit_text, "登顶");
        // The scene chosen on its screen stays selected in the writer, so the saved moment uses
        // it.
        save(home, write);
        assertEquals("99|爬山|custom-menu9.png;",
                query("SELECT category_id, scene_name, scene_img FROM diary WHERE context = ?", "登顶"));

        write = writeMoment(home);
        write.findViewById(R.id.moment_custom_menu_button).performClick();
        scene = open(write, MomentCustonMenuActivity.class);
        AdapterView<?> scenes = scene.findViewById(R.id.custom_menu_list);
        // The added scene makes seven rows, with the new one at position 0 and the presets after
        // it.
        assertEquals(7, scenes.getAdapter().getCount());
        ShadowAlertDialog.reset();
        // The preset at position 6 offers no delete dialog.
        longPress(scenes, 6); // a preset scene can't be deleted
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        longPress(scenes, 0);
        assertEquals("您确定要删除这条场景吗？", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The deleted scene leaves the list, so the count returns to six.
        assertEquals(6, scenes.getAdapter().getCount());
        assertFalse(shows(scenes.getAdapter().getView(0, null, scenes), "爬山"));
        // The delete only flags the row: it stays with delete_flag 1 and sync_flag 0.
        assertEquals("1|0;", query("SELECT delete_flag, sync_flag FROM custom_menu WHERE menu_name = ?", "爬山"));
    }

    /** A moment opened from the timeline shows all its parts, its photos full screen, and plays its voice. */
    @Test
    public void viewMoment() throws Exception {
        OrangeMainActivity home = home();
        // The moment is seeded before the timeline opens so the timeline loads it.
        Calendar day = seedMoment();
        TimelineActivity timeline = timeline(home);
        MomentDetailActivity detail = openMoment(timeline);
        assertEquals("看日出", text(detail, R.id.moment_detail_mommet_context));
        assertEquals("我在：泰山", text(detail, R.id.moment_detail_mommet_address));
        assertEquals("我和：李雷，韩梅梅", text(detail, R.id.moment_detail_mommet_friend));
        assertEquals("旅行", text(detail, R.id.moment_detail_tt_tag));
        // The date is shown without zero padding, as year年month月day日 followed by four spaces and
        // 09:15.
        assertEquals(day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH)
                + "日    09:15", text(detail, R.id.moment_detail_tt_time));
        // The stored sound_count text is shown as it is.
        assertEquals("3\"", text(detail, R.id.moment_detail_button_sound_context));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.moment_detail_2_pics).getVisibility());
        // The stored "diary-mood1.png" is shown through the diary_mood1 mipmap.
        assertEquals(R.mipmap.diary_mood1, resOf(((ImageView) detail.findViewById(R.id.moment_detail_icons_face)).getDrawable()));
        assertEquals(R.mipmap.moment_detail_weather1,
                resOf(((ImageView) detail.findViewById(R.id.moment_detail_icons_weather)).getDrawable()));

        // Tapping the second image of the two-picture layout opens the viewer at index 1.
        detail.findViewById(R.id.moment_detail_2_pics_img2).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("image_index", -1));
        String[] urls = viewer.getStringArrayExtra("image_urls");
        assertTrue(urls[0].startsWith("file://") && urls[0].endsWith("/maydiary/images/p1.jpg"));
        assertTrue(urls[1].endsWith("/maydiary/images/p2.jpg"));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, viewer).setup().get();
        // The pager starts on the tapped image, so the indicator reads 2/2.
        assertEquals("2/2", text(pager, R.id.indicator));

        assertPlays(detail, "s1.amr");
    }

    /** The edited fields go back into the same row; detail and timeline show them; the voice still plays. */
    @Test
    public void editMoment() throws Exception {
        OrangeMainActivity home = home();
        seedMoment();
        TimelineActivity timeline = timeline(home);
        MomentDetailActivity detail = openMoment(timeline);
        detail.findViewById(R.id.header_confirm_button).performClick();
        idle();
        // In the detail screen's menu item 0 is edit; deleteMoment uses item 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        EditMomentActivity edit = open(detail, EditMomentActivity.class);
        assertEquals("看日出", text(edit, R.id.moment_edit_text));
        type(edit, R.id.moment_edit_text, "看日落");
        edit.findViewById(R.id.moment_tag_button).performClick();
        MomentTagActivity tag = open(edit, MomentTagActivity.class);
        // Tapping a tag already chosen unpicks it, so only the typed one is saved.
        clickItem(tag.findViewById(R.id.moment_tag_list), "旅行"); // unpick the old tag
        type(tag, R.id.add_tag_edittext, "黄昏");
        save(edit, tag);
        edit.findViewById(R.id.moment_address_button).performClick();
        idle();
        assertEquals("泰山", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The dialog titled with the current place "泰山" clears it with item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        save(detail, edit);

        // count(*) OVER () repeats the total row count on the row, so the leading 1 shows the edit
        // updated the row and added none; the address is empty and the other parts are unchanged.
        assertEquals("1|看日落|黄昏||99|去上班|p1.jpg,p2.jpg|s1.amr|3\"|0;", query("SELECT count(*) OVER (), context, "
                + "tag_name, address_name, category_id, scene_name, image_path, sound_path, sound_count, syn_status "
                + "FROM diary WHERE _id = ?", String.valueOf(seededId)));
        // Editing added no resource rows; the seeded three remain.
        assertEquals("3", query("SELECT count(*) FROM resource").replace(";", ""));
        assertEquals("看日落", text(detail, R.id.moment_detail_mommet_context));
        assertEquals("黄昏", text(detail, R.id.moment_detail_tt_tag));
        // An empty place hides the address line in the detail screen.
        assertEquals(View.GONE, detail.findViewById(R.id.moment_detail_mommet_address).getVisibility());
        assertPlays(detail, "s1.amr");

        detail.findViewById(R.id.header_goback_button).performClick();
        // Going back from the detail screen sets result code 10002, which the timeline receives
        // through back().
        assertEquals(10002, shadowOf(detail).getResultCode());
        back(timeline, detail);
        assertTrue(shows(timeline.findViewById(R.id.list), "看日落"));
        assertFalse(shows(timeline.findViewById(R.id.list), "看日出"));
        AdapterView<?> list = timeline.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Only the edited moment's row is checked; it must still show its photo.
            if (shows(row, "看日落")) { // its photo is still shown
                assertEquals(View.VISIBLE, row.findViewById(R.id.timeline_list_data_mommet_img).getVisibility());
            }
        }
    }

    /** A stored photo list with an empty name between two: the photo screen shows and deletes the second photo. */
    @Test
    public void editPhotosWithEmptyName() throws Exception {
        OrangeMainActivity home = home();
        seedMoment();
        // Writes the stored list straight to the database so it contains an empty name between two
        // photos.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("maydiary.db").getPath(), null, 0);
        db.execSQL("UPDATE diary SET image_path = 'p1.jpg,,p2.jpg'");
        db.close();
        MomentDetailActivity detail = openMoment(timeline(home));
        detail.findViewById(R.id.header_confirm_button).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        EditMomentActivity edit = open(detail, EditMomentActivity.class);
        edit.findViewById(R.id.moment_photo_button).performClick();
        MomentPhotoActivity photo = open(edit, MomentPhotoActivity.class);
        // The empty name takes no slot, so the second delete button belongs to p2.jpg.
        assertEquals(View.VISIBLE, photo.findViewById(R.id.delete_photo_button2).getVisibility());
        photo.findViewById(R.id.delete_photo_button2).performClick();
        save(edit, photo);
        save(detail, edit);
        // Only p1.jpg is stored afterwards, with no empty entry left in the list.
        assertEquals("p1.jpg;", query("SELECT image_path FROM diary WHERE _id = ?", String.valueOf(seededId)));
    }

    /** After the confirmation the moment and its files' rows are deleted; it leaves the timeline and the count. */
    @Test
    public void deleteMoment() throws Exception {
        OrangeMainActivity home = home();
        seedMoment();
        TimelineActivity timeline = timeline(home);
        MomentDetailActivity detail = openMoment(timeline);
        detail.findViewById(R.id.header_confirm_button).performClick();
        idle();
        // Item 1 of the detail menu asks for the delete confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("您确定要删除这篇点滴吗？", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        back(timeline, detail);
        assertEquals("点滴删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(shows(timeline.findViewById(R.id.list), "看日出"));
        // The moment is only flagged: delete_flag 1 with syn_status 0.
        assertEquals("1|0;", query("SELECT delete_flag, syn_status FROM diary WHERE _id = ?", String.valueOf(seededId)));
        // All three resource rows of the seeded moment are flagged as well.
        assertEquals("1;1;1;", query("SELECT delete_flag FROM resource"));
        timeline.findViewById(R.id.header_goback_button).performClick();
        back(home, timeline);
        // Home's count is read after the timeline has passed its result back.
        assertEquals("1", text(home, R.id.momentCountNum));
    }

    // ---- helpers ----

    private int seededId;

    /** Stores a moment of yesterday 09:15 with two photos on the phone and a voice file, as the writer would. */
    private Calendar seedMoment() throws IOException {
        // Returns the day used, so tests can build expected date text from it.
        Calendar day = daysAgo(1);
        String ymd = ymd(day, "");
        // Written through DBManager with the fields the writer would set, so the app reads the row
        // as one of its own.
        DBManager db = new DBManager(app);
        Diary d = new Diary();
        d.userId = "0";
        d.deleteFlag = "0";
        d.synStatus = "0";
        d.version = "0";
        d.remoteId = "0";
        d.context = "看日出";
        d.categoryId = "99";
        d.sceneName = "去上班";
        d.sceneImg = "custom-menu3.png";
        d.imagePath = "p1.jpg,p2.jpg";
        d.soundPath = "s1.amr";
        d.soundCount = "3\"";
        d.addressName = "泰山";
        d.friend = "李雷，韩梅梅";
        d.weather = "newweather1.png";
        d.diaryFace = "diary-mood1.png";
        d.tagName = "旅行";
        d.createYmd = ymd;
        // For ymd in yyyyMMdd form, create_ym is its first six characters and create_md the last
        // four.
        d.createYm = ymd.substring(0, 6);
        d.createMd = ymd.substring(4);
        // sort_time is yyyyMMdd followed by 091500, matching the 09:15:00 create time.
        d.sortTime = ymd + "091500";
        d.createTime = ymd(day, "-") + " 09:15:00";
        d.updateTime = d.createTime;
        db.addDiary(d);
        for (String name : new String[]{"p1.jpg", "p2.jpg", "s1.amr"}) {
            Resource r = new Resource();
            // Every resource row gets diary id "0" with zero flags and error count; the voice file
            // goes under /audio/ and the photos under /images/.
            r.diaryId = "0";
            r.resourcePath = name;
            r.resourceRootPath = name.endsWith(".amr") ? "/audio/" : "/images/";
            r.resourceUpDownFlag = "0";
            r.resourceSyncFlag = "0";
            r.errorCount = "0";
            r.deleteFlag = "0";
            db.addResource(r);
        }
        db.closeDB();
        // Keeps the new row's _id so later queries select exactly this moment.
        seededId = Integer.parseInt(row("SELECT _id FROM diary WHERE context = ?", "看日出")[0]);
        imagesDir().mkdirs();
        for (String name : new String[]{"p1.jpg", "p2.jpg"}) {
            // Real 40x30 JPEG files, so the detail and pager screens have images to load; the
            // voice file is only registered here, and assertPlays supplies its media info.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(imagesDir(), name));
        }
        return day;
    }

    /** Home's first tile. */
    private TimelineActivity timeline(OrangeMainActivity home) {
        // The tile is found by its text "时间轴", not by position.
        AdapterView<?> tiles = home.findViewById(R.id.homepage_listview);
        clickItem(tiles, "时间轴");
        return open(home, TimelineActivity.class);
    }

    /**
     * Confirms the timeline shows the seeded scene name, then opens the moment by its text.
     */
    private MomentDetailActivity openMoment(TimelineActivity timeline) {
        AdapterView<?> list = timeline.findViewById(R.id.list);
        assertTrue(shows(list, "去上班"));
        clickItem(list, "看日出");
        return open(timeline, MomentDetailActivity.class);
    }

    /** Taps the detail screen's voice button and checks a player started on that file of maydiary/audio. */
    private static void assertPlays(MomentDetailActivity detail, String file) {
        // The path is under maydiary/audio in external storage, which is where the detail screen's
        // player is expected to read from.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/maydiary/audio/" + file;
        // Registers media info for this exact source so the shadow player accepts it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Replaces any earlier create listener, so player[0] is the one created by this tap.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        detail.findViewById(R.id.moment_detail_button_sound_img).performClick();
        idle();
        assertEquals(DataSource.toDataSource(path), player[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }

    /**
     * Calls the list's long-click listener directly, using the position as the id; the list must
     * have such a listener set.
     */
    private static void longPress(AdapterView<?> list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
                position, position);
        idle();
    }

    /** Answers the screen's last permission request for all it asked. */
    private static void answer(Activity screen, int result) {
        // Requires that the screen's next started activity is the platform permission prompt,
        // which this also removes from the queue.
        idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest req = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[req.requestedPermissions.length];
        // Every requested permission gets the same result, e.g. two permissions answered with
        // PERMISSION_DENIED give {DENIED, DENIED}.
        java.util.Arrays.fill(results, result);
        screen.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        idle();
    }

    /**
     * The resource id the shadow drawable was created from, so images can be compared by resource.
     */
    private static int resOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Message of the most recent alert dialog; fails with an exception if no alert was shown.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * maydiary/images in external storage, where chosen photos are copied and seeded photos
     * written.
     */
    private static File imagesDir() {
        return new File(Environment.getExternalStorageDirectory(), "maydiary/images");
    }

    /**
     * Counts back by calendar days from now and keeps the current time of day.
     */
    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    /**
     * Calendar months start at 0, hence the +1; with sep "-" this gives yyyy-MM-dd, with ""
     * yyyyMMdd.
     */
    private static String ymd(Calendar day, String sep) {
        return String.format("%04d%s%02d%s%02d", day.get(Calendar.YEAR), sep, day.get(Calendar.MONTH) + 1, sep,
                day.get(Calendar.DAY_OF_MONTH));
    }

    /** Sets day and time in the open MomentTimeDialog and confirms. */
    private static void chooseTime(Calendar day, int hour, int minute) {
        // Idles first so the dialog opened by the preceding click exists as the latest dialog.
        idle();
        Dialog time = ShadowDialog.getLatestDialog();
        ((DatePicker) time.findViewById(R.id.moment_time_date_picker)).updateDate(
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) time.findViewById(R.id.moment_time_time_picker)).setHour(hour);
        ((TimePicker) time.findViewById(R.id.moment_time_time_picker)).setMinute(minute);
        time.findViewById(R.id.moment_time_confirm_button).performClick();
        idle();
    }

    /** Presses the screen's header save button and hands its result back. */
    private void save(Activity to, Activity screen) {
        // The screen's header confirm button is expected to finish it, which back() asserts.
        screen.findViewById(R.id.header_confirm_button).performClick();
        back(to, screen);
    }

    /**
     * Fails unless exactly one row came back, e.g. "a||b;" gives {"a", "", "b"}; the -1 limit
     * keeps trailing empty columns, and a value containing "|" would shift the columns.
     */
    private static String[] row(String sql, String... args) {
        String r = query(sql, args);
        assertTrue(sql, r.endsWith(";") && r.indexOf(';') == r.length() - 1);
        return r.substring(0, r.length() - 1).split("\\|", -1);
    }

    /**
     * Runs all tasks queued on the main looper, so posted callbacks, dialogs and started
     * activities settle before checks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background tasks), at most 5 s. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, so about 5 seconds; background threads run in real time while
        // the main looper is idled between checks.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Launches the app as the launcher does and accepts the privacy notice with "同意". */
    private OrangeMainActivity home() {
        // The start screen moves on after a delay, so one second of looper time lets it start the
        // home screen.
        Activity splash = Robolectric.buildActivity(AppStart.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        OrangeMainActivity home = open(splash, OrangeMainActivity.class);
        // The latest dialog is the privacy notice, and btn_enter accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        idle();
        return home;
    }

    /** Home's "写点滴" button. */
    private WriteMomentActivity writeMoment(OrangeMainActivity home) {
        // The home button starts the writer; open() builds it from the started intent.
        home.findViewById(R.id.writeMomentBtn).performClick();
        return open(home, WriteMomentActivity.class);
    }

    /** Builds the screen the last click on from started, with the intent it built. */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        // Idles first so the click's startActivity has run, then requires that the next started
        // activity is of the expected class.
        idle();
        Intent intent = parcelled(shadowOf(from).getNextStartedActivity());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen is ready for clicks.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        started.put(screen, intent);
        return screen;
    }

    /** A copy of the intent as the system hands it over between screens (marshalled, so no shared objects). */
    static Intent parcelled(Intent intent) {
        // A null intent, such as a missing result intent, stays null.
        if (intent == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds the parcel so the copy is read from its start.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Sets the test's class loader so Parcelable extras can be unpacked from the copy.
        copy.setExtrasClassLoader(MomentsTest.class.getClassLoader());
        return copy;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private void back(Activity to, Activity from) {
        // Idles so the finish has run, then requires that the screen has finished.
        idle();
        assertTrue(from.isFinishing());
        // Delivers the finished screen's result code and a parcelled result intent, paired with
        // the intent stored by open().
        shadowOf(to).receiveResult(started.get(from), shadowOf(from).getResultCode(),
                parcelled(shadowOf(from).getResultIntent()));
        idle();
    }

    /** Taps the list row that shows the given text. */
    private static void clickItem(AdapterView<?> list, String text) {
        // Clicks the first row whose views contain the text, using the adapter's id for that row,
        // and fails the test when none does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("no row " + text);
    }

    /**
     * Matches any TextView whose text contains the text, and searches lists through their adapter
     * views, so an AdapterView is checked before the ViewGroup case.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), text)) {
                    return true;
                }
            }
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clicks the cell view itself rather than calling performItemClick, so the cell's own click
     * listener handles the tap.
     */
    private static void tapPic(PicAty picker, int index) {
        AdapterView<?> grid = picker.findViewById(R.id.recyclerView);
        grid.getAdapter().getView(index, null, grid).performClick();
        idle();
    }

    /** Puts n real PNG photos into the phone's gallery. */
    private static void addPhotos(int n) throws IOException {
        // Adds files only from the current gallery size up to n, so for example addPhotos(2) after
        // addPhotos(1) adds just IMG_1.png.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        for (int i = gallery.size(); i < n; i++) {
            File f = new File(dir, "IMG_" + i + ".png");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            gallery.add(f.getPath());
        }
    }

    /**
     * Opens the app database afresh and closes it each time; a NULL column is appended as the text
     * "null".
     */
    private static String query(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("maydiary.db").getPath(), null, 0);
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                sb.append(";");
            }
        }
        db.close();
        return sb.toString();
    }

    /** The platform's geocoder, answering with the test's address. */
    @Implements(Geocoder.class)
    public static class GeoShadow {
        /**
         * The same list object is returned to the app, so an empty list means no address was
         * found.
         */
        static final List<Address> found = new ArrayList<>();
        static double lat;

        /**
         * Records the latitude asked for and ignores the longitude and max count.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            lat = latitude;
            return found;
        }
    }

    /** The phone's recorder: as on a device, prepare fails when the output file's folder is missing. */
    @Implements(MediaRecorder.class)
    public static class RecorderShadow extends ShadowMediaRecorder {
        /**
         * A missing parent folder of the output path makes prepare throw before the recorder state
         * is changed.
         */
        @Implementation
        @Override
        protected void prepare() {
            if (!new File(getOutputPath()).getParentFile().isDirectory()) {
                RecorderShadow.<RuntimeException>raise(new FileNotFoundException(getOutputPath()));
            }
            super.prepare();
        }

        /**
         * Erased generics let the checked FileNotFoundException leave prepare(), which declares no
         * checked exceptions.
         */
        @SuppressWarnings("unchecked")
        private static <E extends Exception> void raise(Exception e) throws E {
            throw (E) e;
        }
    }

    /** The phone's media store and contacts, filled from the test's lists. */
    public static class Device extends ContentProvider {
        /**
         * Always reports success, so registration with setupContentProvider succeeds.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The gallery URI answers with the DATA column holding each path in gallery's order.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                for (String path : gallery) {
                    c.addRow(new Object[]{path});
                }
                return c;
            }
            // Each contact's _ID is its index in contacts, and HAS_PHONE_NUMBER is 0 only when the
            // phone is null.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (int i = 0; i < contacts.size(); i++) {
                    c.addRow(new Object[]{i, contacts.get(i)[1] == null ? 0 : 1});
                }
                return c;
            }
            // Any other URI is treated as a name lookup: args[0] must be a contact index, and the
            // row carries that contact's name.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            c.addRow(new Object[]{contacts.get(Integer.parseInt(args[0]))[0]});
            return c;
        }

        /**
         * The provider stores nothing, so type, insert, delete and update return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
