/*
 * Robolectric tests that drive the app from its launcher activity, through the first-run privacy
 * notice, to the home screen and the ways out of it. Each test resets TestApp, launches AppStart,
 * advances the main looper one second so the splash starts its next screen, and builds that screen
 * from the captured intent. Helpers read the "tgSecret" preferences and open the "maydiary.db"
 * file directly to check what a step stored, while addRecord inserts rows through DBManager. Tests
 * that need gated features call agree() right after openHome(), because until then tiles and write
 * buttons start nothing.
 */
package com.melviro.orangediary.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.orangediary.AppStart;
import com.melviro.orangediary.R;
import com.melviro.orangediary.TestApp;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.commonDialog.PrivacyDialog;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.ui.activity.LoginActivity;
import com.melviro.orangediary.ui.activity.OrangeMainActivity;
import com.melviro.orangediary.ui.activity.OrangePrivacy;
import com.melviro.orangediary.ui.activity.OrangeTermsActivity;
import com.melviro.orangediary.ui.activity.PasswordActivity;
import com.melviro.orangediary.ui.activity.RegistActivity;
import com.melviro.orangediary.ui.activity.SettingActivity;
import com.melviro.orangediary.ui.activity.TimelineActivity;
import com.melviro.orangediary.ui.activity.WriteDiaryActivity;
import com.melviro.orangediary.ui.activity.WriteMomentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Start-up, privacy notice, agreement pages, home counts, leaving. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    /**
     * splash and splashNext are filled by launch() and kept so a test can later hand a result back
     * to the splash with the same intent, as the passcode and Back tests do.
     */
    private Application app;
    private AppStart splash;
    private Intent splashNext;

    @Before
    public void setUp() {
        // Runs first in every test, so each one starts from the state TestApp.reset leaves rather
        // than from what an earlier test stored.
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences prefs() {
        // Called fresh on every read, so an assertion sees whatever the app has committed up to
        // that point.
        return app.getSharedPreferences("tgSecret", Context.MODE_PRIVATE);
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving the clock, so work
        // posted by a click finishes before the next assertion; delayed tasks stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches AppStart as the launcher does and runs its one-second timer; keeps the intent it starts. */
    private Intent launch() {
        // setup() takes the splash through create, start and resume; advancing the clock one
        // second fires its delayed start. getNextStartedActivity removes the intent from the
        // shadow's queue, so a second call returns the following intent or null.
        splash = Robolectric.buildActivity(AppStart.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        splashNext = shadowOf(splash).getNextStartedActivity();
        return splashNext;
    }

    private OrangeMainActivity openHome() {
        Intent next = launch();
        // Holds only on the no-passcode branch; with a saved passcode the splash starts
        // PasswordActivity and this assertion fails.
        assertEquals(OrangeMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OrangeMainActivity.class, next).setup().get();
    }

    /**
     * Checks the intent's target before building, so a wrong branch fails as a readable class-name
     * mismatch instead of a later cast or null error.
     */
    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tapTile(Activity home, int position) {
        ListView list = home.findViewById(R.id.homepage_listview);
        // performItemClick needs a row view, so a fresh one is built from the adapter with no
        // recycled view; the position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void typeCode(PasswordActivity screen, String digits) {
        android.widget.GridView grid = screen.findViewById(R.id.passcode_gridview);
        for (char c : digits.toCharArray()) {
            // Maps digit characters to grid positions: '1' to '9' become 0 to 8 and '0' becomes
            // 10, so position 9 is never pressed. For example, "2468" presses positions 1, 3, 5
            // and 7.
            int position = c == '0' ? 10 : c - '1';
            grid.performItemClick(null, position, position);
        }
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** moments, diaries, this month, today */
    private static String counts(Activity home) {
        // Arrays.toString yields "[a, b, c, d]", the exact form the count assertions compare
        // against.
        return Arrays.toString(new String[]{text(home, R.id.momentCountNum), text(home, R.id.diaryCountNum),
                text(home, R.id.monthCountNum), text(home, R.id.todayCountNum)});
    }

    private static void agree() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Precondition: the newest dialog must be a PrivacyDialog that is still showing, so
        // calling this after the notice was accepted or dismissed fails here.
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_enter).performClick();
        idle();
    }

    private int count(String sql) {
        // Opens its own read-only connection on the app's database file and closes it in finally.
        // The cursor closes first through try-with-resources. count(*) always returns one row, so
        // moveToFirst cannot leave the cursor empty.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("maydiary.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /**
     * Every date field is derived from the same Date, so the day, month, month-day and sort-time
     * values agree with each other. A deleteFlag of "1" is used below for a deleted row.
     */
    private static void addRecord(String userId, String category, Date when, String deleteFlag) {
        Diary d = new Diary();
        d.userId = userId;
        d.categoryId = category;
        d.context = "test record";
        d.synStatus = "0";
        d.remoteId = "0";
        d.deleteFlag = deleteFlag;
        d.createYmd = DateFormatHelper.getYYYYMMDD(when);
        d.createYm = DateFormatHelper.getYYYYMM(when);
        d.createMd = DateFormatHelper.getMMDD(when);
        d.sortTime = DateFormatHelper.getSortTime(when);
        d.createTime = DateFormatHelper.getYMDHMS(when);
        new DBManager(RuntimeEnvironment.getApplication()).addDiary(d);
    }

    // A first start uses the default colours and opens the home screen after one second.
    @Test
    public void startOpensHomeWithDefaultColours() {
        // Builds the splash directly instead of calling launch(), so it can check the state before
        // the clock moves.
        splash = Robolectric.buildActivity(AppStart.class).setup().get();
        // Nothing is started before the one-second delay has elapsed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        OrangeMainActivity home = open(next, OrangeMainActivity.class);

        // The first-start flag is stored as false once the splash has run.
        assertFalse(prefs().getBoolean("firstStart", true));
        assertEquals("#00b8bb", SystemHelper.getThemeColor());
        assertEquals("#008788", SystemHelper.getThemeTextColor());
        assertEquals("#00F0F0", SystemHelper.getMomentClickColor());
        assertEquals("#008788", SystemHelper.getDiaryClickColor());
        assertEquals("0", text(home, R.id.momentCountNum));
    }

    // Rules: an empty stored colour is replaced by its default and written back; a stored one is used.
    @Test
    public void storedColoursAndEmptyColours() {
        // commit() writes synchronously, so the values are in place before AppStart reads them.
        // The empty theme and moment colours are expected to fall back to their defaults and be
        // written back; the non-empty ones are kept.
        prefs().edit().putString("themeColor", "").putString("themeTextColor", "#112233")
                .putString("momentClickColor", "").putString("diaryClickColor", "#445566").commit();
        launch();
        assertEquals("#00b8bb", SystemHelper.getThemeColor());
        assertEquals("#00b8bb", prefs().getString("themeColor", null));
        assertEquals("#112233", SystemHelper.getThemeTextColor());
        assertEquals("#00F0F0", SystemHelper.getMomentClickColor());
        assertEquals("#00F0F0", prefs().getString("momentClickColor", null));
        assertEquals("#445566", SystemHelper.getDiaryClickColor());
    }

    // Passcode branch: a saved passcode opens the passcode screen first; only its RESULT_OK opens home.
    @Test
    public void savedPasscodeIsAskedBeforeHome() {
        prefs().edit().putString("passcode", "2468").commit();
        Intent next = launch();
        PasswordActivity pass = open(next, PasswordActivity.class);

        // A cancelled result starts nothing and leaves the splash open, so backing out of the
        // passcode screen does not reach home.
        shadowOf(splash).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Entering the saved code finishes the passcode screen with RESULT_OK. That result is then
        // handed to the splash by hand, using the same intent, which is how the test links the two
        // separately built activities.
        typeCode(pass, "2468");
        assertTrue(pass.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pass).getResultCode());
        shadowOf(splash).receiveResult(next, Activity.RESULT_OK, null);
        open(shadowOf(splash).getNextStartedActivity(), OrangeMainActivity.class);
        // The splash finishes only after it has started home.
        assertTrue(splash.isFinishing());
    }

    // "同意" stores privacyRead and the base data, and unlocks the tiles and write buttons.
    @Test
    public void acceptPrivacyNoticeCreatesBaseData() {
        OrangeMainActivity home = openHome();
        agree();

        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("privacyRead", false));
        // Accepting the notice stores these defaults, along with an empty email and a non-empty
        // device id.
        assertEquals("N", p.getString("vipInfo", null));
        assertEquals("Y", p.getString("autoSync", null));
        assertEquals("Y", p.getString("wifiSync", null));
        assertEquals("Y", p.getString("tixingFlag", null));
        assertEquals("", p.getString("email", null));
        assertFalse(p.getString("deviceId", "").isEmpty());
        // Base data: one user row with id 0, six preset menu entries under user 100, and one
        // sample entry with remote_id '-1' carrying fixed friend and address values.
        assertEquals(1, count("select count(*) from user where user_id = 0"));
        assertEquals(6, count("select count(*) from custom_menu where user_id = 100 and menu_name in "
                + "('放学了','去上学','下班了','去上班','我醒了','去睡觉')"));
        assertEquals(1, count("select count(*) from diary where user_id = 0 and category_id = '1' and remote_id = '-1'"
                + " and friend = '李雷，韩梅梅' and address_name = '北京市朝阳区故宫博物院'"));

        // No maydiary folder exists in this test, so tile 0 opens the timeline directly without a
        // permission request.
        tapTile(home, 0);
        assertEquals(TimelineActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.writeMomentBtn).performClick();
        assertEquals(WriteMomentActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the notice does not come back on the next launch
        openHome();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Gate: "退出" stores nothing; gated taps show the notice again; Settings always opens.
    @Test
    public void gateBeforeNoticeIsAccepted() {
        OrangeMainActivity home = openHome();
        Dialog first = ShadowDialog.getLatestDialog();
        // Exit dismisses the notice.
        first.findViewById(R.id.btn_exit).performClick();
        idle();
        assertFalse(first.isShowing());
        assertFalse(prefs().contains("privacyRead"));
        // No custom_menu rows means the base data was not created.
        assertEquals(0, count("select count(*) from custom_menu"));

        // Tile 3 is gated: it starts nothing and shows a new notice instance each time.
        tapTile(home, 3);
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        second.findViewById(R.id.btn_exit).performClick();
        // The write-diary button is gated the same way.
        home.findViewById(R.id.writeDiaryBtn).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();

        // Tile 5 opens Settings even though the notice was never accepted.
        tapTile(home, 5);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // Storage gate: with the maydiary folder present the permission is asked; a refusal only shows a toast.
    @Test
    public void storagePermissionAskedWhenFolderExists() {
        OrangeMainActivity home = openHome();
        agree();
        // mkdirs returns true only when it creates the folder, so this also proves the folder was
        // absent before.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "maydiary").mkdirs());
        tapTile(home, 0);
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission()
                .requestedPermissions[0]);
        // The same request code is sent back in both answers below so they reach the branch that
        // handled the tap.
        int code = shadowOf(home).getLastRequestedPermission().requestCode;

        // Calling the callback directly simulates the user's answer. A denial shows the toast and
        // starts nothing.
        home.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您尚未授予存储的权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A grant stores accessWrite and then starts the timeline the earlier tap asked for, so
        // the pending tile is remembered across the request.
        home.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs().getBoolean("accessWrite", false));
        assertEquals(TimelineActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static String loadedUrl(Activity page) {
        ViewGroup container = page.findViewById(R.id.web_view_container);
        // The page's WebView is expected as the first child of its container, and its shadow
        // records the last URL loaded.
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }

    // The notice's two links open the agreement and the privacy policy; the register screen's too.
    @Test
    public void agreementAndPolicyPagesOpen() {
        OrangeMainActivity home = openHome();
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans does not promise position order, so the links are sorted by start offset. The
        // first link is then the one covering privacy_tips_key1.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        assertEquals(2, links.length);
        assertEquals(app.getString(R.string.privacy_tips_key1),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Each span's handler is invoked directly with the TextView, as a tap on the link would
        // do.
        links[0].onClick(tips);
        assertEquals("http://diary-app.example/agreement_member_xf.html",
                loadedUrl(open(shadowOf(home).getNextStartedActivity(), OrangeTermsActivity.class)));
        links[1].onClick(tips);
        assertEquals("http://diary-app.example/privacy_policy_xf_android.html",
                loadedUrl(open(shadowOf(home).getNextStartedActivity(), OrangePrivacy.class)));

        // Settings -> 账号 (logged out) -> Login -> 注册 -> the two texts
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        // With the notice dismissed, tile 5 still opens Settings as shown in the gate test.
        tapTile(home, 5);
        SettingActivity settings = open(shadowOf(home).getNextStartedActivity(), SettingActivity.class);
        ListView rows = settings.findViewById(R.id.setting_listview);
        // Row 1 leads to the login screen while no user is logged in.
        rows.performItemClick(null, 1, 1);
        LoginActivity login = open(shadowOf(settings).getNextStartedActivity(), LoginActivity.class);
        login.findViewById(R.id.register_button).performClick();
        RegistActivity regist = open(shadowOf(login).getNextStartedActivity(), RegistActivity.class);
        // The register screen's terms and privacy texts are expected to open the same two pages as
        // the notice's links.
        regist.findViewById(R.id.reist_account_trem_text).performClick();
        assertEquals("http://diary-app.example/agreement_member_xf.html",
                loadedUrl(open(shadowOf(regist).getNextStartedActivity(), OrangeTermsActivity.class)));
        regist.findViewById(R.id.reist_account_provicy_text).performClick();
        assertEquals("http://diary-app.example/privacy_policy_xf_android.html",
                loadedUrl(open(shadowOf(regist).getNextStartedActivity(), OrangePrivacy.class)));
    }

    // The four counts are the current user's, and are refreshed when the user comes back from writing.
    @Test
    public void homeCountsRefreshAfterWriting() {
        OrangeMainActivity home = openHome();
        agree();
        assertEquals("[0, 0, 0, 0]", counts(home));

        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        // Moves to day 1, or to day 2 when today is the 1st, so the date is always in this month
        // but never today. For example, the 15th gives the 1st and the 1st gives the 2nd;
        // subtracting a month then gives the same day of the previous month.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        Date otherDayThisMonth = c.getTime();
        c.add(Calendar.MONTH, -1);
        Date lastMonth = c.getTime();
        addRecord("0", "2", now, "0");                // moment today
        addRecord("0", "10", otherDayThisMonth, "0"); // diary this month
        addRecord("0", "10", lastMonth, "0");         // diary last month
        addRecord("0", "99", now, "1");               // deleted moment
        addRecord("10001", "1", now, "0");            // another user's moment

        // The counts are not refreshed on insert; they change only when a result comes back from
        // the write screen.
        home.findViewById(R.id.writeDiaryBtn).performClick();
        Intent write = shadowOf(home).getNextStartedActivity();
        assertEquals(WriteDiaryActivity.class.getName(), write.getComponent().getClassName());
        // The deleted row and user 10001's row are excluded from every count. Last month's diary
        // counts toward diaries only, which gives month 3 and today 2.
        shadowOf(home).receiveResult(write, Activity.RESULT_OK, null);
        // the sample moment (today) + the moment today; two diaries; three this month; two today
        assertEquals("[2, 2, 3, 2]", counts(home));
    }

    // Back shows the toast; a second Back within 1.5 s closes home, and the splash with it.
    @Test
    public void backTwiceLeavesTheApp() {
        OrangeMainActivity home = openHome();
        agree();
        // One key event is reused for both presses. dispatchKeyEvent returning true means home
        // consumed Back instead of finishing at once.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(home.dispatchKeyEvent(back));
        assertEquals(app.getString(R.string.double_click_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // The clock is not advanced between the presses, so the second press falls inside the
        // 1.5-second window.
        assertTrue(home.dispatchKeyEvent(back));
        assertTrue(home.isFinishing());
        // Home finishes with result code 10002. Handing that code to the splash with its original
        // intent makes the splash finish too.
        assertEquals(10002, shadowOf(home).getResultCode());
        shadowOf(splash).receiveResult(splashNext, 10002, null);
        assertTrue(splash.isFinishing());
    }
}
