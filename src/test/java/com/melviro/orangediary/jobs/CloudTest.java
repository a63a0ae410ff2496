/*
 * Drives the app's real screens under Robolectric against a running test server to check cloud
 * backup, restore, background upload and buying the cloud service. Each test registers a fresh
 * account over HTTP and logs in through the settings list. It may then buy the service through the
 * upgrade screen. After that it reads labels, toasts and dialogs, local database counts, and the
 * bytes the server stored for each file. Every helper shares the `app` and `server` fields set in
 * setUp, plus the static counter that keeps phone numbers unique. Work the app finishes on other
 * threads is awaited by polling: waitFor idles the main looper and retries every 20 ms for up to
 * 10 s. PayTask's paid flag is static, so setUp and tearDown both clear it.
 */
package com.melviro.orangediary.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.melviro.orangediary.AppStart;
import com.melviro.orangediary.R;
import com.melviro.orangediary.TestApp;
import com.melviro.orangediary.TestServer;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.db.entity.Photo;
import com.melviro.orangediary.db.entity.Resource;
import com.melviro.orangediary.ui.activity.AlbumMainActivity;
import com.melviro.orangediary.ui.activity.DiariesActivity;
import com.melviro.orangediary.ui.activity.LoginActivity;
import com.melviro.orangediary.ui.activity.OrangeMainActivity;
import com.melviro.orangediary.ui.activity.OrangeTermsActivity;
import com.melviro.orangediary.ui.activity.SettingActivity;
import com.melviro.orangediary.ui.activity.SyncDiaryActivity;
import com.melviro.orangediary.ui.activity.UpgradeCloudActivity;
import com.melviro.orangediary.ui.activity.WriteDiaryActivity;
import com.melviro.orangediary.view.entity.AlbumEntity;
import com.melviro.orangediary.view.entity.DiariesEntity;
import com.melviro.orangediary.view.entity.SettingEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.MayDiaryServer;

/** Cloud-backup status, restore, back up, automatic sync, buying the cloud service, its agreement. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    /**
     * The plain password is typed into the login screen. Direct server posts send it through
     * SystemHelper.getEncrpytPwd instead, so both paths must start from this same value.
     */
    private static final String PWD = "secret88";
    /**
     * Endpoint paths are appended with no slash, as in SERVER + "addUserCommon". The property must
     * therefore be set and end with a slash, or every direct post builds a broken URL.
     */
    private static final String SERVER = System.getProperty("orangediary.serverUrl");
    /**
     * Holds every character with a meaning in a form-encoded body (&, =, +, %), so the text-upload
     * tests show the app escapes them. If it did not, the server would store a cut or altered
     * string.
     */
    private static final String FORM_TEXT = "A&B=C+D 100%";
    /**
     * A random start makes phone numbers differ between runs. nextPhone then increments it for
     * each new account within a run.
     */
    private static int counter = new Random().nextInt(90000000);

    /**
     * The shared server from TestServer.get. Tests stop and restart it, seed its data and read
     * back what the app uploaded.
     */
    private MayDiaryServer server;
    private Application app;

    /**
     * TestApp.reset runs before anything else touches the app. The INTERNET grant lets the app's
     * permission checks pass under Robolectric.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        PayTask.setPaidForTests(false);
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        // The paid flag is static in PayTask. A test that fails between pay() and buyCloud's reset
        // would otherwise leave later tests paying successfully.
        PayTask.setPaidForTests(false);
    }

    @Test
    public void syncScreenShowsTheServersAnswerForTheAccount() throws Exception {
        // Without buyCloud this account has no cloud service, so the screen must show the
        // not-purchased texts.
        String phone = newAccount();
        SettingActivity settings = settings(home());
        login(settings, phone);
        writeDiary("第一篇", "", "");

        // openSync only returns after the left-days label is non-empty. Every label read below
        // therefore reflects the server's answer, not the layout's defaults.
        SyncDiaryActivity sync = openSync(settings);
        assertEquals("云备份失败", text(sync, R.id.sync_manager_left_days_text));
        assertEquals("您尚未开通云备份服务，图片无法备份", text(sync, R.id.sync_manager_end_time_text));
        assertEquals("开通云备份服务", text(sync, R.id.sync_manager_buy_cloud_button));
        // The one diary written above is the only pending upload. With no photo attached, image
        // backup already reads complete.
        assertEquals("1篇日记待上传", text(sync, R.id.sync_manager_text_backup_detail));
        assertEquals("已完成", text(sync, R.id.sync_manager_image_backup_detail));
        assertEquals("尚未备份，没有备份的日记将在卸载后丢失，且无法找回", text(sync, R.id.sync_manager_last_sync_time_text));
        assertEquals("立即备份", text(sync, R.id.sync_manager_sync_button));
    }

    @Test
    public void expiredLoginAndServerDownGiveTheirMessages() throws Exception {
        String phone = newAccount();
        SettingActivity settings = settings(home());
        login(settings, phone);

        // the password changed on another device: the stored one no longer logs in
        post("u/user/changePassword", "email", phone, "password", SystemHelper.getEncrpytPwd(PWD),
                "oldPassword", SystemHelper.getEncrpytPwd(PWD), "newPassword", SystemHelper.getEncrpytPwd("other777"));
        // The toast count is taken before the click. waitFor can then tell a new toast from one
        // left by login.
        int toasts = ShadowToast.shownToastCount();
        clickItem(settings, R.id.setting_listview, 2);
        // openSync is not used here. It waits for a non-empty left-days label, and with an expired
        // login that label stays empty, as the next assertion checks.
        SyncDiaryActivity sync = build(shadowOf(settings).getNextStartedActivity());
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(sync, R.id.sync_manager_left_days_text));

        // Once stopped, both the sync screen and the upgrade screen fail their requests. The
        // finally block restarts the server on the orangediary.testPort port so later tests find
        // it running.
        server.stop();
        try {
            int before = ShadowToast.shownToastCount();
            clickItem(settings, R.id.setting_listview, 2);
            SyncDiaryActivity down = build(shadowOf(settings).getNextStartedActivity());
            waitFor(() -> ShadowToast.shownToastCount() > before);
            assertEquals("网络异常，请稍后再试!", ShadowToast.getTextOfLatestToast());
            assertEquals("查询失败", text(down, R.id.sync_manager_text_backup_detail));
            // When the query fails, the sync button is hidden instead of offering a backup that
            // cannot run.
            assertEquals(View.INVISIBLE, down.findViewById(R.id.sync_manager_sync_button).getVisibility());

            // the upgrade screen cannot get its prices either
            settings.findViewById(R.id.setting_upgrade_btn).performClick();
            UpgradeCloudActivity upgrade = build(shadowOf(settings).getNextStartedActivity());
            // message() returns "" when no dialog exists yet, so this poll does not throw before
            // the dialog appears.
            waitFor(() -> "网络异常，查询失败，请稍候再试".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
            // The negative button of the failure dialog closes the upgrade screen, which
            // isFinishing confirms after the looper runs.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(upgrade.isFinishing());
        } finally {
            server.start(Integer.getInteger("orangediary.testPort"));
        }
    }

    @Test
    public void backUpSendsDiariesPhotosAndFilesToTheCloud() throws Exception {
        String phone = newAccount();
        SettingActivity settings = settings(home());
        login(settings, phone);
        // buyCloud buys the default six-month plan, which sets the day count and end date checked
        // below.
        buyCloud(settings);
        String userId = SystemHelper.getUserId(app);
        // Each writeFile returns the exact bytes it wrote. They are compared later with what the
        // server stored under the same name.
        byte[] photo = writeFile("/images/", "p1.png");
        byte[] voice = writeFile("/audio/", "v1.amr");
        writeDiary("带照片的日记", "p1.png", "v1.amr");
        byte[] albumPhoto = addAlbum("旅行", "s1");

        SyncDiaryActivity sync = openSync(settings);
        // The count is in calendar days, so it changes with month lengths. plusMonths also clamps
        // to the last day of a shorter month, so the 31st can move to the 30th.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(6));
        assertEquals("云备份还剩" + days + "天", text(sync, R.id.sync_manager_left_days_text));
        // endDate(6) is six months ahead minus one day, printed as yyyy-MM-dd by
        // LocalDate.toString.
        assertEquals("将于" + endDate(6) + "到期", text(sync, R.id.sync_manager_end_time_text));
        assertEquals("3篇日记待上传", text(sync, R.id.sync_manager_text_backup_detail));
        assertEquals("3张图片未备份", text(sync, R.id.sync_manager_image_backup_detail));

        // The upload runs off the main thread. Both the database and the label are polled because
        // either one alone may finish first.
        sync.findViewById(R.id.sync_manager_sync_button).performClick();
        DBManager db = new DBManager(app);
        waitFor(() -> db.getUnSyncResourceCount() == 0 && "备份完成".equals(text(sync, R.id.sync_manager_text_backup_detail)));
        assertEquals(0, db.queryDiaryCountBySynStatus(userId));
        assertEquals(0, db.queryPhotoCountBySynStatus(userId));
        // stored fetches the file back from the server under /any/<userId>/<name>. A file that
        // never arrived yields null and fails the comparison.
        assertArrayEquals(photo, stored(userId, "p1.png"));
        assertArrayEquals(voice, stored(userId, "v1.amr"));
        assertArrayEquals(albumPhoto, stored(userId, "s1_0.jpg"));
        // The exact time is not checked, only the prefix, since it depends on when the upload
        // finished.
        assertTrue(text(sync, R.id.sync_manager_last_sync_time_text).startsWith("上次备份时间："));

        // The sync screen's result has to be delivered to settings before settings refreshes its
        // backup row.
        returnTo(settings, sync);
        assertEquals("备份完成", settingDetail(settings, 2));

        // paid, with nothing left to do
        SyncDiaryActivity done = openSync(settings);
        // When paid and with nothing pending, the button reads done and a click only shows a
        // toast.
        assertEquals("已完成", text(done, R.id.sync_manager_sync_button));
        done.findViewById(R.id.sync_manager_sync_button).performClick();
        assertEquals("没有需要备份的数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeTierAndExpiredServiceGiveTheirMessages() throws Exception {
        String phone = newAccount();
        SettingActivity settings = settings(home());
        login(settings, phone);
        String userId = SystemHelper.getUserId(app);

        // free tier: text goes up, photos are refused
        writeFile("/images/", "free.png");
        // free.png exists on disk, so the photo is refused because of the account, not because the
        // file is missing.
        writeDiary("免费账号", "free.png", "");
        SyncDiaryActivity sync = openSync(settings);
        int toasts = ShadowToast.shownToastCount();
        sync.findViewById(R.id.sync_manager_sync_button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("您尚未开通云备份服务，图片无法备份", ShadowToast.getTextOfLatestToast());
        DBManager db = new DBManager(app);
        // Diary text is uploaded on the free tier, so no diaries stay unsynced. The photo's
        // resource row stays unsynced.
        assertEquals(0, db.queryDiaryCountBySynStatus(userId));
        assertEquals(1, db.getUnSyncResourceCount());

        // more than the free tier takes (100) at once
        addDiaries(userId, 101, "批量");
        sync = openSync(settings);
        sync.findViewById(R.id.sync_manager_sync_button).performClick();
        // Only the looper is idled, with no polling. The refusal toast is therefore expected
        // without waiting for any upload thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("免费备份额度已用尽，开通云服务后继续备份", ShadowToast.getTextOfLatestToast());
        // All 101 rows stay unsynced: going over the free limit uploads none of them, not just the
        // excess.
        assertEquals(101, db.queryDiaryCountBySynStatus(userId));

        // an expired service
        server.expireCloudForTests(phone);
        sync = openSync(settings);
        assertEquals("云备份失败", text(sync, R.id.sync_manager_left_days_text));
        assertEquals("服务已于" + LocalDate.now().minusDays(1) + "过期", text(sync, R.id.sync_manager_end_time_text));
        sync.findViewById(R.id.sync_manager_sync_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("云服务已过期，续期后继续备份", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotShownAsBackedUp() throws Exception {
        String phone = newAccount();
        SettingActivity settings = settings(home());
        login(settings, phone);
        buyCloud(settings);
        // No file is written for gone.png, so its upload must fail while the diary row exists.
        writeDiary("照片已删除", "gone.png", "");   // its picture is no longer on the phone

        SyncDiaryActivity sync = openSync(settings);
        int toasts = ShadowToast.shownToastCount();
        sync.findViewById(R.id.sync_manager_sync_button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("图片备份失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The photo stays counted as not backed up after the failure toast.
        assertEquals("1张图片未备份", text(sync, R.id.sync_manager_image_backup_detail));
        // lastSyncTime stays empty, so a partial backup is never shown as a completed one.
        assertEquals("", PreferencesUtils.getString(app, "lastSyncTime", ""));
    }

    @Test
    public void formCharactersInTheTextReachTheServerAsWrittenOnBackUp() throws Exception {
        String phone = newAccount();
        SettingActivity settings = settings(home());
        login(settings, phone);
        // The account stays on the free tier. Text uploads succeed there, so both diary and
        // album-photo texts can reach the server.
        String userId = SystemHelper.getUserId(app);
        writeDiary(FORM_TEXT, "", "");
        describedAlbumPhoto();
        openSync(settings).findViewById(R.id.sync_manager_sync_button).performClick();
        DBManager db = new DBManager(app);
        // Both counts reach zero only when the diary row and the described album photo have been
        // uploaded.
        waitFor(() -> db.queryDiaryCountBySynStatus(userId) == 0 && db.queryPhotoCountBySynStatus(userId) == 0);
        // remoteTexts reads the server's copy directly, so the check does not depend on the app
        // decoding its own upload.
        assertTrue(remoteTexts(phone, "Diary", "context").contains(FORM_TEXT));
        assertTrue(remoteTexts(phone, "Photo", "photo_context").contains(FORM_TEXT));
    }

    @Test
    public void restoreOnASecondDeviceDownloadsPagesOfDiariesAndAlbumPhotos() throws Exception {
        String phone = newAccount();
        SettingActivity settings = settings(home());
        login(settings, phone);
        buyCloud(settings);
        String userId = SystemHelper.getUserId(app);
        // The 54 rows plus the diary written next make 55 diaries. That is enough rows that the
        // restore must fetch more than one page.
        addDiaries(userId, 54, "旧手机");
        byte[] oldPhoto = writeFile("/images/", "old.png");
        writeDiary("有照片", "old.png", "");
        byte[] albumPhoto = addAlbum("家人", "fam");
        SyncDiaryActivity sync = openSync(settings);
        sync.findViewById(R.id.sync_manager_sync_button).performClick();
        DBManager first = new DBManager(app);
        waitFor(() -> first.getUnSyncResourceCount() == 0 && first.queryDiaryCountBySynStatus(userId) == 0);
        // The database is closed before secondDevice deletes its file, which the wipe needs.
        first.closeDB();

        // This clears the database, preferences and external files. The same account then logs in
        // as if on a new phone.
        secondDevice();
        OrangeMainActivity home = home();
        settings = settings(home);
        login(settings, phone);
        sync = openSync(settings);
        // The label's 56 is one more than the 55 diaries counted after the restore. The album row
        // is the only other row added to the same table.
        assertEquals("56篇日记待下载", text(sync, R.id.sync_manager_text_backup_detail));
        sync.findViewById(R.id.sync_manager_sync_button).performClick();
        // sync is reassigned earlier in the method, so the lambda needs this effectively final
        // copy.
        SyncDiaryActivity restoring = sync;
        waitFor(() -> "备份完成".equals(text(restoring, R.id.sync_manager_text_backup_detail)));

        DBManager db = new DBManager(app);
        assertEquals(55, db.getAllDiaryCount(userId));
        // Restored rows arrive already marked synced, so nothing is queued to upload again.
        assertEquals(0, db.queryDiaryCountBySynStatus(userId));
        returnTo(settings, sync);
        assertEquals("备份完成", settingDetail(settings, 2));

        // the lists show them, photos from the storage stand-in
        DiariesActivity diaries = Robolectric.buildActivity(DiariesActivity.class,
                new Intent(home, DiariesActivity.class).putExtra("pageType", "Diaries")).setup().get();
        // image stays null unless the restored diary with a photo shows up in the list with a
        // path.
        String image = null;
        List<String> texts = new ArrayList<>();
        for (Object item : items(diaries.findViewById(R.id.list))) {
            // Only entries that are DiariesEntity with a non-null context are diary texts. Other
            // list items are skipped.
            if (item instanceof DiariesEntity && ((DiariesEntity) item).getContext() != null) {
                texts.add(((DiariesEntity) item).getContext());
                if ("有照片".equals(((DiariesEntity) item).getContext())) {
                    image = ((DiariesEntity) item).getImagePath();
                }
            }
        }
        assertTrue(texts.contains("有照片"));
        assertNotNull(image);
        // The restored image path is fetched over HTTP. Matching bytes show it points to the file
        // uploaded from the first device.
        assertArrayEquals(oldPhoto, get(image));
        AlbumMainActivity albums = Robolectric.buildActivity(AlbumMainActivity.class,
                new Intent(home, AlbumMainActivity.class)).setup().get();
        AlbumEntity album = null;
        for (Object item : items(albums.findViewById(R.id.album_main_gridview))) {
            // Every item in the album grid is cast to AlbumEntity. A different item type there
            // would throw ClassCastException.
            if ("家人".equals(((AlbumEntity) item).getAlbumName())) {
                album = (AlbumEntity) item;
            }
        }
        assertNotNull(album);
        assertArrayEquals(albumPhoto, get(album.getAlbumPhoto()));
        // The restore also rebuilt the album's photo row, found by the serId "fam" given to
        // addAlbum.
        assertEquals(1, db.queryAlbumPhoto("fam").size());
    }

    @Test
    public void aRowChangedOnBothSidesKeepsTheLocalCopy() throws Exception {
        String phone = newAccount();
        SettingActivity settings = settings(home());
        login(settings, phone);
        String userId = SystemHelper.getUserId(app);
        addDiaries(userId, 1, "原文");
        SyncDiaryActivity sync = openSync(settings);
        sync.findViewById(R.id.sync_manager_sync_button).performClick();
        DBManager db = new DBManager(app);
        waitFor(() -> db.queryDiaryCountBySynStatus(userId) == 0);
        // The query uses today's date in yyyyMMdd form. With one row added, index 0 is that row.
        Diary mine = db.queryDiaryByCreateYMD(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), userId).get(0);

        // another device downloads the diary and changes it on the server
        String pwd = SystemHelper.getEncrpytPwd(PWD);
        // These posts act as a second device. It opens a sync session, downloads the diary list
        // from id 0, then uploads an edit to the same remote id.
        post("u/datasyn/synRequestCommon", "email", phone, "password", pwd, "clientVersion", "0");
        String remoteId = new JSONObject(post("u/datasyn/downloadDiaryData", "email", phone, "password", pwd,
                "clientVersion", "0", "diaryId", "0")).getJSONArray("diaryList").getJSONObject(0).getString("diary_id");
        // diaryInfo is a JSON array sent as one form value. post URL-encodes it, so its quotes and
        // braces arrive intact.
        post("u/datasyn/uploadDiaryData50", "email", phone, "password", SystemHelper.getEncrpytPwd(PWD),
                "diaryInfo", "[{\"clientId\":\"1\",\"diaryId\":\"" + remoteId + "\",\"context\":\"远程修改\",\"version\":\"\"}]");
        // and this device changes it too
        Diary edit = db.queryDiaryById(mine._id);
        edit.context = "本地修改";
        // The local edit marks the same row changed here, so the next sync sees a change on both
        // sides.
        db.updateDiaryById(mine._id, edit);

        sync = openSync(settings);
        // Both sides now have a change, so the detail label shows one upload and one download.
        assertEquals("待上传：1 待下载：1", text(sync, R.id.sync_manager_text_backup_detail));
        sync.findViewById(R.id.sync_manager_sync_button).performClick();
        // Same effectively final copy as in the restore test, since sync was reassigned.
        SyncDiaryActivity s = sync;
        waitFor(() -> "备份完成".equals(text(s, R.id.sync_manager_text_backup_detail)));
        List<String> texts = new ArrayList<>();
        for (Diary d : db.queryDiaryByCreateYMD(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), userId)) {
            texts.add(d.context);
        }
        assertEquals(0, db.queryDiaryCountBySynStatus(userId));
        // After the sync both versions exist as separate rows for today, one with the remote text
        // and one with the local text. No rows are left unsynced.
        assertEquals(2, texts.size());
        assertTrue(texts.contains("远程修改"));
        assertTrue(texts.contains("本地修改"));
    }

    @Test
    public void returningHomeUploadsInTheBackground() throws Exception {
        String phone = newAccount();
        OrangeMainActivity home = home();
        // Position 5 of the home list opens settings. The intent is kept so later results can be
        // delivered back to home as if settings had closed.
        clickItem(home, R.id.homepage_listview, 5);
        Intent toSettings = shadowOf(home).getNextStartedActivity();
        SettingActivity settings = build(toSettings);
        login(settings, phone);
        String userId = SystemHelper.getUserId(app);
        DBManager db = new DBManager(app);

        // free account: nothing starts
        addDiaries(userId, 1, "未开通");
        // Sending home a result for the settings intent is what starts the background upload.
        // Result code 0 is enough to trigger it.
        shadowOf(home).receiveResult(toSettings, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled, then the test sleeps, then idles again. Any background start has
        // time to run and post back, so the unchanged count shows nothing was uploaded.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.queryDiaryCountBySynStatus(userId));

        buyCloud(settings);
        byte[] photo = writeFile("/images/", "auto.png");
        writeDiary("自动备份", "auto.png", "");
        // The second return comes after buying the service, so this time the diary and its photo
        // file are uploaded.
        shadowOf(home).receiveResult(toSettings, 0, null);
        waitFor(() -> db.queryDiaryCountBySynStatus(userId) == 0 && db.getUnSyncResourceCount() == 0);
        assertArrayEquals(photo, stored(userId, "auto.png"));
    }

    @Test
    public void formCharactersInTheTextReachTheServerAsWrittenInTheBackground() throws Exception {
        String phone = newAccount();
        OrangeMainActivity home = home();
        clickItem(home, R.id.homepage_listview, 5);
        Intent toSettings = shadowOf(home).getNextStartedActivity();
        SettingActivity settings = build(toSettings);
        login(settings, phone);
        buyCloud(settings);
        String userId = SystemHelper.getUserId(app);
        // The service is bought, so the background path uploads both the diary text and the album
        // photo description.
        writeDiary(FORM_TEXT, "", "");
        describedAlbumPhoto();
        // This is the same return-to-home trigger as in returningHomeUploadsInTheBackground.
        shadowOf(home).receiveResult(toSettings, 0, null);
        DBManager db = new DBManager(app);
        waitFor(() -> db.queryDiaryCountBySynStatus(userId) == 0 && db.queryPhotoCountBySynStatus(userId) == 0
                && db.getUnSyncResourceCount() == 0);
        assertTrue(remoteTexts(phone, "Diary", "context").contains(FORM_TEXT));
        assertTrue(remoteTexts(phone, "Photo", "photo_context").contains(FORM_TEXT));
    }

    @Test
    public void buyTheCloudServiceUnpaidThenPaid() throws Exception {
        String phone = newAccount();
        SettingActivity settings = settings(home());
        login(settings, phone);
        // A logged-in account without the service shows the offer text in settings.
        assertEquals("开通云备份，永久保存日记到云端", text(settings, R.id.resgist_text));

        settings.findViewById(R.id.setting_upgrade_btn).performClick();
        Intent toUpgrade = shadowOf(settings).getNextStartedActivity();
        UpgradeCloudActivity upgrade = build(toUpgrade);
        // The price label only changes after the server's prices load. ¥ 25.00 is the price
        // selected by default.
        waitFor(() -> "¥ 25.00".equals(text(upgrade, R.id.upgrade_cloud_alipay_button)));
        assertEquals("1个月", text(upgrade, R.id.radio_month_button));
        // Choosing the one-month option switches the pay button's price to that plan.
        upgrade.findViewById(R.id.radio_month_button).performClick();
        assertEquals("¥ 6.00", text(upgrade, R.id.upgrade_cloud_alipay_button));

        // the agreement box starts ticked; unticked, no order is made
        CheckBox agree = upgrade.findViewById(R.id.upgrade_cloud_checkbox);
        assertTrue(agree.isChecked());
        // Unticking the box makes a pay click show a toast. orderNum stays empty, so no order was
        // created.
        agree.performClick();
        upgrade.findViewById(R.id.upgrade_cloud_alipay_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请阅读并同意《青橙云服务协议》", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferencesUtils.getString(app, "orderNum", ""));
        // The box is ticked again so the next clicks go on to payment.
        agree.performClick();

        // the payment stand-in answers unpaid
        upgrade.findViewById(R.id.upgrade_cloud_alipay_button).performClick();
        // With PayTask reporting unpaid, a failure dialog appears. Neither the order number nor
        // the end date is stored.
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("支付失败："));
        assertEquals("", PreferencesUtils.getString(app, "orderNum", ""));
        assertEquals("", PreferencesUtils.getString(app, "cloudEndDate", ""));

        // paid: the order is applied and the end date shows in Settings
        pay(upgrade);
        waitFor(() -> "升级成功".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        // The upgrade screen ends with result code 90010 after success. buyCloud waits for this
        // same code.
        assertEquals(90010, shadowOf(upgrade).getResultCode());
        // orderNum is cleared once the order is applied, so a pending order is not applied twice.
        assertEquals("", PreferencesUtils.getString(app, "orderNum", ""));
        // cloudEndDate is stored as yyyyMMdd, one month ahead minus a day, while the settings text
        // shows the same day as yyyy-MM-dd.
        String end = LocalDate.now().plusMonths(1).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(end, PreferencesUtils.getString(app, "cloudEndDate", ""));
        // Passing 90010 back to settings makes it redraw the offer text and button as a renewal.
        shadowOf(settings).receiveResult(toUpgrade, 90010, null);
        assertEquals("云服务将于" + endDate(1) + "过期，现在续期更优惠", text(settings, R.id.resgist_text));
        assertEquals("立即续期", text(settings, R.id.setting_upgrade_btn));
    }

    @Test
    public void paidWhileLoggedOutFinishesAfterLoginAndAnOrderWorksOnce() throws Exception {
        String phone = newAccount();
        SettingActivity settings = settings(home());
        // Nobody is logged in here, so the purchase cannot be applied to an account yet.
        settings.findViewById(R.id.setting_upgrade_btn).performClick();
        Intent toUpgrade = shadowOf(settings).getNextStartedActivity();
        UpgradeCloudActivity upgrade = build(toUpgrade);
        waitFor(() -> "¥ 25.00".equals(text(upgrade, R.id.upgrade_cloud_alipay_button)));
        String order = pay(upgrade);
        // After a paid order with no login, the dialog asks the user to log in to finish.
        waitFor(() -> "您需要登录青橙账号，以继续升级云服务。".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button ends the upgrade screen with 90011, which settings answers by
        // starting login.
        assertEquals(90011, shadowOf(upgrade).getResultCode());
        assertTrue(upgrade.isFinishing());

        shadowOf(settings).receiveResult(toUpgrade, 90011, null);
        Intent toLogin = shadowOf(settings).getNextStartedActivity();
        finishLogin(settings, toLogin, phone);
        // After login, the pending order is applied and the default six-month plan's end date
        // shows.
        waitFor(() -> "升级成功".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals("云服务将于" + endDate(6) + "过期，现在续期更优惠", text(settings, R.id.resgist_text));
        assertEquals("", PreferencesUtils.getString(app, "orderNum", ""));

        // the same order, left pending on a device where another account logs in
        String other = newAccount();
        secondDevice();
        settings = settings(home());
        login(settings, other);
        // The preference format is order number, comma, months, the same format pay() splits. The
        // order was already used by the first account.
        PreferencesUtils.putString(app, "orderNum", order + ",6");
        settings.findViewById(R.id.setting_upgrade_btn).performClick();
        UpgradeCloudActivity again = build(shadowOf(settings).getNextStartedActivity());
        // The server refuses an order used by another account. The pending preference is cleared
        // and no end date is set.
        waitFor(() -> "此订单已经为其他账号升级成功".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals("", PreferencesUtils.getString(app, "orderNum", ""));
        assertEquals("", PreferencesUtils.getString(app, "cloudEndDate", ""));
        // The screen never set a result, so the code stays at its default 0.
        assertEquals(0, shadowOf(again).getResultCode());
    }

    @Test
    public void theAgreementLinkOpensTheAgreementPage() throws Exception {
        SettingActivity settings = settings(home());
        settings.findViewById(R.id.setting_upgrade_btn).performClick();
        UpgradeCloudActivity upgrade = build(shadowOf(settings).getNextStartedActivity());
        // The agreement link starts OrangeTermsActivity. Building it checks that the page sets up
        // with that intent.
        upgrade.findViewById(R.id.upgrade_cloud_provicy_button).performClick();
        Intent next = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(OrangeTermsActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(OrangeTermsActivity.class, next).setup();
    }

    // ---- helpers ----

    private static synchronized String nextPhone() {
        // Numbers are "139" plus an 8-digit, zero-padded value. A counter of 1234 gives
        // "13900001234", and the modulo keeps it at 8 digits. synchronized keeps counter++ from
        // handing two callers the same value.
        return "139" + String.format("%08d", counter++ % 100000000);
    }

    private String newAccount() throws Exception {
        // The account is created directly on the server. The tests then only log in through the
        // UI, never sign up there.
        String phone = nextPhone();
        post("addUserCommon", "email", phone, "password", SystemHelper.getEncrpytPwd(PWD));
        return phone;
    }

    // the launcher screen opens home after its one-second timer
    private OrangeMainActivity home() {
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        // Idling one second runs the launcher's delayed task, which starts home. build then
        // creates home from that intent.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return build(shadowOf(start).getNextStartedActivity());
    }

    private SettingActivity settings(OrangeMainActivity home) {
        // Position 5 of the home list starts settings.
        clickItem(home, R.id.homepage_listview, 5);
        return build(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The activity class comes from the intent's component name. setup() runs create, start and
     * resume. A missing class becomes an AssertionError so it fails the test.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T build(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void login(SettingActivity settings, String phone) {
        // Position 1 of the settings list opens the login screen.
        clickItem(settings, R.id.setting_listview, 1);
        finishLogin(settings, shadowOf(settings).getNextStartedActivity(), phone);
    }

    /**
     * The login screen's own result code and intent are delivered back to settings. The check that
     * row 1 shows the phone confirms settings took the login.
     */
    private void finishLogin(SettingActivity settings, Intent toLogin, String phone) {
        LoginActivity login = build(toLogin);
        ((TextView) login.findViewById(R.id.email_edit_text)).setText(phone);
        ((TextView) login.findViewById(R.id.password_edit_text)).setText(PWD);
        login.findViewById(R.id.login_button).performClick();
        // Login talks to the server, so the test polls until the screen finishes instead of
        // assuming it closed.
        waitFor(login::isFinishing);
        shadowOf(settings).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(phone, settingDetail(settings, 1));
    }

    // buys the default plan (6 months) through the upgrade screen, the order paid by the stand-in's test call
    private void buyCloud(SettingActivity settings) {
        settings.findViewById(R.id.setting_upgrade_btn).performClick();
        Intent toUpgrade = shadowOf(settings).getNextStartedActivity();
        UpgradeCloudActivity upgrade = build(toUpgrade);
        // The test waits for any price to show, since the plan prices only appear after the server
        // answers.
        waitFor(() -> text(upgrade, R.id.upgrade_cloud_alipay_button).startsWith("¥"));
        pay(upgrade);
        // Paying is only complete once the upgrade screen sets result code 90010.
        waitFor(() -> shadowOf(upgrade).getResultCode() == 90010);
        // The flag is cleared right away, so later pay clicks in the same test report unpaid
        // unless pay() is called again.
        PayTask.setPaidForTests(false);
        shadowOf(settings).receiveResult(toUpgrade, 90010, null);
    }

    // pays with the stand-in answering paid; the order is marked paid on the server before the app reacts
    private String pay(UpgradeCloudActivity upgrade) {
        // The flag must be set before the click, since it decides what the app's payment call
        // returns.
        PayTask.setPaidForTests(true);
        upgrade.findViewById(R.id.upgrade_cloud_alipay_button).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        String order = "";
        while (order.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("no order");
            }
            // Stepping one task at a time, instead of idle(), stops the loop as soon as the order
            // number is written. Tasks queued after it have not run yet.
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                sleep();
            }
            order = PreferencesUtils.getString(app, "orderNum", "");
        }
        // The preference holds the order number and the months separated by a comma, so only the
        // first part is the order.
        String orderNum = order.split(",")[0];
        server.markOrderPaid(orderNum);
        return orderNum;
    }

    /**
     * Position 2 of the settings list opens the sync screen. The non-empty left-days label shows
     * the status request has come back.
     */
    private SyncDiaryActivity openSync(SettingActivity settings) {
        clickItem(settings, R.id.setting_listview, 2);
        SyncDiaryActivity sync = build(shadowOf(settings).getNextStartedActivity());
        waitFor(() -> !text(sync, R.id.sync_manager_left_days_text).isEmpty());
        return sync;
    }

    private void returnTo(SettingActivity settings, SyncDiaryActivity sync) {
        sync.findViewById(R.id.header_goback_button).performClick();
        // A fresh intent for SyncDiaryActivity stands for the one settings started. Settings
        // refreshes its backup row from this result.
        shadowOf(settings).receiveResult(new Intent(settings, SyncDiaryActivity.class), shadowOf(sync).getResultCode(), null);
    }

    // a fresh app database and preferences for the same app, as on another phone
    private void secondDevice() {
        // The database file and the tgSecret preferences are removed. Callers must close open
        // DBManager instances first.
        app.deleteDatabase("maydiary.db");
        app.getSharedPreferences("tgSecret", Context.MODE_PRIVATE).edit().clear().commit();
        TestApp.reset();
        // Removing the external folder makes restored images come from the server, not from files
        // left by the first device.
        deleteAll(sdcard());
    }

    private static void deleteAll(File file) {
        // listFiles returns null for a plain file or a missing path. The recursion then just
        // deletes that path, and the root goes last.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    private void writeDiary(String text, String photo, String sound) {
        WriteDiaryActivity write = Robolectric.buildActivity(WriteDiaryActivity.class,
                new Intent(app, WriteDiaryActivity.class)).setup().get();
        ((TextView) write.findViewById(R.id.diary_context_text)).setText(text);
        // The photo button's picker result is faked with a file name. The file need not exist,
        // which the failed-upload test relies on.
        if (!photo.isEmpty()) {
            write.findViewById(R.id.diary_photo_button).performClick();
            shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("photoName", photo));
        }
        if (!sound.isEmpty()) {
            write.findViewById(R.id.diary_sound_button).performClick();
            // The sound result carries a path and a length of "3", as the recorder would return.
            shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("soundPath", sound).putExtra("soundTime", "3"));
        }
        write.findViewById(R.id.header_confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A finishing write screen shows the diary was saved, not refused.
        assertTrue(write.isFinishing());
    }

    // rows as the write screen stores them
    private void addDiaries(String userId, int count, String text) {
        DBManager db = new DBManager(app);
        for (int i = 0; i < count; i++) {
            Diary d = new Diary();
            d.userId = userId;
            d.deleteFlag = "0";
            d.synStatus = "0";
            d.remoteId = "0";
            d.version = "";
            d.context = text + i;
            d.categoryId = "10";
            d.lat = "0.0";
            d.lon = "0.0";
            d.city = "";
            d.byteLength = "";
            d.imagePath = "";
            // beikao1 gets a value unique to each row, from nanoTime plus the index.
            d.beikao1 = "r" + System.nanoTime() + i;
            d.beikao2 = "0";
            d.beikao3 = "";
            d.createYmd = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
            // From yyyyMMdd, createYm keeps yyyyMM and createMd keeps MMdd.
            d.createYm = d.createYmd.substring(0, 6);
            d.createMd = d.createYmd.substring(4);
            // sortTime appends the index as six digits, so row 7 ends in "000007" and rows sort in
            // insert order.
            d.sortTime = d.createYmd + String.format("%06d", i);
            d.createTime = LocalDate.now() + " 10:00:00";
            d.updateTime = d.createTime;
            db.addDiary(d);
        }
        // Each helper opens and closes its own DBManager, so no connection is left open across a
        // device wipe.
        db.closeDB();
    }

    // an album (a category 11 row) with one photo and its file, as the album screens store them
    private byte[] addAlbum(String name, String serId) throws Exception {
        // The file is named serId_0.jpg. The album row, the photo row and the resource row all use
        // this name.
        byte[] bytes = writeFile("/images/", serId + "_0.jpg");
        DBManager db = new DBManager(app);
        Diary album = new Diary();
        album.userId = SystemHelper.getUserId(app);
        album.deleteFlag = "0";
        album.synStatus = "0";
        album.remoteId = "0";
        album.version = "";
        album.categoryId = "11";
        // sceneImg and the photo's serId share one value. queryAlbumPhoto finds the album's photos
        // by it.
        album.sceneImg = serId;
        album.context = name;
        album.sceneName = "";
        album.imagePath = serId + "_0.jpg";
        album.lat = "0.0";
        album.lon = "0.0";
        album.beikao1 = "a" + System.nanoTime();
        album.beikao2 = "0";
        album.createYmd = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        album.createYm = album.createYmd.substring(0, 6);
        album.createMd = album.createYmd.substring(4);
        album.sortTime = album.createYmd + "000000";
        album.createTime = LocalDate.now() + " 09:00:00";
        album.updateTime = album.createTime;
        db.addDiary(album);
        Photo p = new Photo();
        p.serId = serId;
        p.userId = album.userId;
        p.remoteId = "0";
        p.syncFlag = "0";
        p.version = "0";
        p.photoName = serId + "_0.jpg";
        p.photoDetail = "合影";
        p.photoAddress = "";
        p.createYmd = album.createYmd;
        p.byteLength = "";
        p.deleteFlag = "0";
        p.beikao1 = "p" + System.nanoTime();
        p.beikao2 = "0";
        p.createTime = album.createTime;
        p.updateTime = album.createTime;
        db.addPhoto(p);
        // A resource row for the file in /images/ is what counts it as an image waiting for
        // upload.
        Resource r = new Resource("0", p.photoName, "/images/", "0", "0", "0", "0", null, null, null, null, null);
        db.addResource(r);
        db.closeDB();
        return bytes;
    }

    // an album photo whose description the user changed to FORM_TEXT, as the album screen stores it
    private void describedAlbumPhoto() throws Exception {
        addAlbum("旅行", "f1");
        DBManager db = new DBManager(app);
        // Only the first photo of album "f1" exists, and its description is replaced with
        // FORM_TEXT.
        db.updateAlbumPhotoText(db.queryAlbumPhoto("f1").get(0).getPhotoId(), FORM_TEXT);
        db.closeDB();
    }

    private File sdcard() {
        // All app files live under a "maydiary" folder in Robolectric's external storage.
        return new File(Environment.getExternalStorageDirectory(), "maydiary");
    }

    private byte[] writeFile(String folder, String name) throws Exception {
        File file = new File(sdcard(), folder + name);
        file.getParentFile().mkdirs();
        // Content includes the name and nanoTime, so every file differs and a byte match proves
        // which file arrived.
        byte[] bytes = ("file " + name + " " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    // what the storage stand-in holds for this user and file
    private byte[] stored(String userId, String name) throws Exception {
        // The storage path on the server is /any/<userId>/<name>, on the port the server reports.
        return get("http://127.0.0.1:" + server.getPort() + "/any/" + userId + "/" + name);
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 answer returns null instead of reading the body. getInputStream would throw on
        // an error status.
        if (c.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    // the texts the server holds for the account's diaries ("Diary", "context") or photos ("Photo", "photo_context")
    private static List<String> remoteTexts(String phone, String kind, String key) throws Exception {
        // The kind picks the endpoint and names. "Photo" posts to downloadPhotoData with photoId=0
        // and reads photoList.
        String list = kind.toLowerCase();
        JSONArray rows = new JSONObject(post("u/datasyn/download" + kind + "Data", "email", phone, "password",
                SystemHelper.getEncrpytPwd(PWD), "clientVersion", "0", list + "Id", "0")).getJSONArray(list + "List");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            texts.add(rows.getJSONObject(i).getString(key));
        }
        return texts;
    }

    /**
     * Arguments alternate key and value. An odd count runs past the array end. Only values are
     * URL-encoded, so FORM_TEXT becomes A%26B%3DC%2BD+100%25.
     */
    private static String post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An HTTP error status makes getInputStream throw, which fails the calling test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String endDate(int months) {
        // One month gives the day before the same date next month. plusMonths clamps to the last
        // day of a shorter month.
        return LocalDate.now().plusMonths(months).minusDays(1).toString();
    }

    private static void clickItem(Activity activity, int listId, int position) {
        AdapterView<?> list = activity.findViewById(listId);
        // The row view is built with the adapter's getView so the click gets a real view. Position
        // doubles as id. Idling then runs the handlers the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Object> items(View view) {
        // The view must be an AdapterView whose adapter is a ListAdapter, or the casts throw.
        ListAdapter adapter = (ListAdapter) ((AdapterView<?>) view).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    private static String settingDetail(SettingActivity settings, int position) {
        AdapterView<?> list = settings.findViewById(R.id.setting_listview);
        // Rows of the settings list are SettingEntity. The detail name is the right-hand text,
        // such as the phone after login.
        return ((SettingEntity) list.getAdapter().getItem(position)).getDetailName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * No dialog yet, or no message, gives "". Callers can then compare with equals or startsWith
     * inside waitFor without a null check.
     */
    private static String message(AlertDialog dialog) {
        if (dialog == null) {
            return "";
        }
        CharSequence m = shadowOf(dialog).getMessage();
        return m == null ? "" : m.toString();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled first, so results posted from background threads are applied
            // before the check. A true condition found after the deadline still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            sleep();
        }
    }

    private static void sleep() {
        try {
            // A 20 ms pause between polls gives background threads time to run. An interrupt fails
            // the test.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
