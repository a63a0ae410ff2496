/*
 * Robolectric tests that drive the app's settings area from the launcher. They cover the account
 * and backup rows, the privacy passcode (setting it, turning it off, asking for it at launch and
 * on return, and recovery through a server login), the daily reminder alarm and its notification,
 * feedback, the store link and the About screen. Each test writes its own preferences and database
 * rows, then walks the path a user would: launch() runs the splash, open() builds the next started
 * activity after checking its target, and tapRow() clicks a Settings row. Results between screens
 * are handed over by hand with receiveResult, so launch() or startSettingPasscode() must fill
 * splash, splashNext, passSetting and passRequest before any step that answers them.
 */
package com.melviro.orangediary.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.melviro.orangediary.AppStart;
import com.melviro.orangediary.MyBroadcast;
import com.melviro.orangediary.R;
import com.melviro.orangediary.TestApp;
import com.melviro.orangediary.TestServer;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentServerInfo;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.db.entity.Photo;
import com.melviro.orangediary.db.entity.Resource;
import com.melviro.orangediary.ui.activity.AboutMayDiaryActivity;
import com.melviro.orangediary.ui.activity.FeedbackActivity;
import com.melviro.orangediary.ui.activity.ForgetPasscodeActivity;
import com.melviro.orangediary.ui.activity.LoginActivity;
import com.melviro.orangediary.ui.activity.MainActivity;
import com.melviro.orangediary.ui.activity.OrangeMainActivity;
import com.melviro.orangediary.ui.activity.PasscodeSettingActivity;
import com.melviro.orangediary.ui.activity.PasswordActivity;
import com.melviro.orangediary.ui.activity.SettingActivity;
import com.melviro.orangediary.ui.activity.TixingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Settings, passcode, reminder, feedback, rating, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Stored as "email" by logIn, and expected back in the account row and as the passcode
     * recovery answer.
     */
    private static final String ACCOUNT = "13900001111";
    /**
     * Added to nanoTime in registerOnServer so that two accounts made within the same microsecond
     * still differ; it is static, so it keeps counting across test instances.
     */
    private static int counter;

    private Application app;
    /**
     * Set by launch(); later steps send the passcode screen's result back to this activity with
     * receiveResult.
     */
    private AppStart splash;
    /**
     * The intent the splash started; receiveResult needs it as the request being answered.
     */
    private Intent splashNext;

    @Before
    public void setUp() {
        // Runs before every test; several tests also call it between scenarios within one method.
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences prefs() {
        // The assertions on passcode, remindTime and the account rows all read this one private
        // file, so it must be the file the screens write.
        return app.getSharedPreferences("tgSecret", Context.MODE_PRIVATE);
    }

    private void logIn(String account) {
        // commit() writes synchronously, so the values are stored before the next screen reads
        // them. The userId "10001" is the same id given to the diary and photo rows the tests add.
        prefs().edit().putString("email", account).putString("userId", "10001").commit();
    }

    private static void idle() {
        // Robolectric's paused main looper holds posted work; this runs everything that is due
        // now, such as handlers posted after a click or a dialog button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Checks the target first, so a wrong screen fails with the two class names; setup() then
        // takes the new activity through create, start and resume.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launcher -> AppStart; after its second, the screen it starts (home, or the passcode screen). */
    private Intent launch() {
        // Building AppStart without an intent stands in for a start from the launcher.
        splash = Robolectric.buildActivity(AppStart.class).setup().get();
        // Advances the clock one second so the splash's delayed start runs; with a shorter wait
        // getNextStartedActivity would still be null.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        splashNext = shadowOf(splash).getNextStartedActivity();
        return splashNext;
    }

    /** Home -> "设置". */
    private SettingActivity openSettings() {
        OrangeMainActivity home = open(launch(), OrangeMainActivity.class);
        ListView list = home.findViewById(R.id.homepage_listview);
        // Position 5 of the home list is the settings entry; getView builds a real row view to
        // pass as the clicked view.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        idle();
        return open(shadowOf(home).getNextStartedActivity(), SettingActivity.class);
    }

    private static Intent tapRow(SettingActivity settings, int position) {
        ListView rows = settings.findViewById(R.id.setting_listview);
        // Passes null as the clicked view; the Settings rows are handled by position alone. The
        // method returns null when a tap starts no screen, for example when a dialog shows
        // instead.
        rows.performItemClick(null, position, position);
        idle();
        return shadowOf(settings).getNextStartedActivity();
    }

    /** The texts a Settings row shows: title and detail. */
    private static String row(SettingActivity settings, int position) {
        ListView rows = settings.findViewById(R.id.setting_listview);
        // Inflates a fresh row, so it reflects the data the adapter holds now; joining title and
        // detail with "|" lets one assertEquals check both.
        View v = rows.getAdapter().getView(position, null, rows);
        return ((TextView) v.findViewById(R.id.setting_title_text)).getText() + "|"
                + ((TextView) v.findViewById(R.id.setting_detail_text)).getText();
    }

    private static void typeCode(PasswordActivity screen, String digits) {
        GridView grid = screen.findViewById(R.id.passcode_gridview);
        for (char c : digits.toCharArray()) {
            // Keypad cells: digits 1 to 9 are cells 0 to 8 and 0 is cell 10, so "1357" taps 0, 2,
            // 4, 6 and "2580" taps 1, 4, 7, 10. Cell 9 is never tapped.
            int position = c == '0' ? 10 : c - '1';
            grid.performItemClick(null, position, position);
        }
    }

    private static String prompt(PasswordActivity screen) {
        return ((TextView) screen.findViewById(R.id.password_warning_text)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, about five seconds in all, and idles the main
        // looper each round so replies posted from another thread get handled.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checks once more at the end, so a timeout fails here rather than in a later assertion.
        assertTrue(done.getAsBoolean());
    }

    private static void addDiary(String userId, String synStatus) {
        Diary d = new Diary();
        d.userId = userId;
        // categoryId and deleteFlag are fixed; only the owner id and synStatus vary between the
        // rows a test adds.
        d.categoryId = "10";
        d.synStatus = synStatus;
        d.deleteFlag = "0";
        new DBManager(RuntimeEnvironment.getApplication()).addDiary(d);
    }

    // Logged out the rows say so; logged in they show the account and the unsynced count.
    @Test
    public void settingsShowAccountAndBackup() {
        SettingActivity settings = openSettings();
        // With no "email" stored, the account and backup rows show their logged-out texts.
        assertEquals("账号|未登录", row(settings, 1));
        assertEquals("云备份|无法备份，未登录账号", row(settings, 2));
        assertEquals("开通云备份，永久保存日记到云端",
                ((TextView) settings.findViewById(R.id.resgist_text)).getText().toString());

        TestApp.reset();
        logIn(ACCOUNT);
        // These rows differ in owner and sync status; together with the photo, the expected "2条"
        // fixes which of them the backup row counts.
        addDiary("10001", "0");
        addDiary("10001", "1");
        addDiary("0", "0");
        Photo photo = new Photo();
        photo.userId = "10001";
        photo.syncFlag = "0";
        photo.deleteFlag = "0";
        new DBManager(app).addPhoto(photo);
        // Opened again from a fresh launch, so the new screen reads the rows just written.
        settings = openSettings();
        assertEquals("账号|" + ACCOUNT, row(settings, 1));
        assertEquals("云备份|未备份：2条 ", row(settings, 2));
    }

    // The main screen's "设置" button opens Settings too.
    @Test
    public void mainScreenOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_button).performClick();
        open(shadowOf(main).getNextStartedActivity(), SettingActivity.class);
    }

    // Rules: only unsent files give the photo count, nothing unsent gives "备份完成"; the banner's end date.
    @Test
    public void backupStatusAndCloudBanner() {
        logIn(ACCOUNT);
        // Stored as yyyyMMdd; the banner shows it as 2099-12-31, and the button then offers
        // renewal.
        prefs().edit().putString("cloudEndDate", "20991231").commit();
        SettingActivity settings = openSettings();
        // Logged in with nothing unsent, so the row shows the done text.
        assertEquals("云备份|备份完成", row(settings, 2));
        assertEquals("云服务将于2099-12-31过期，现在续期更优惠",
                ((TextView) settings.findViewById(R.id.resgist_text)).getText().toString());
        assertEquals("立即续期",
                ((TextView) settings.findViewById(R.id.setting_upgrade_btn)).getText().toString());

        // One unsent file that is not deleted and has no errors; with it the backup row switches
        // to the photo count.
        Resource file = new Resource();
        file.resourcePath = "a.jpg";
        file.resourceSyncFlag = "0";
        file.deleteFlag = "0";
        file.errorCount = "0";
        new DBManager(app).addResource(file);
        assertEquals("云备份|未备份图片：1张 ", row(openSettings(), 2));
    }

    /**
     * Filled by startSettingPasscode so that tests can answer the passcode request with
     * receiveResult.
     */
    private PasscodeSettingActivity passSetting;
    private Intent passRequest;

    /** Logged in: Settings -> "隐私密码" -> switch on -> the screen that takes the new passcode. */
    private PasswordActivity startSettingPasscode() {
        logIn(ACCOUNT);
        // Row 4 of Settings is the passcode row.
        passSetting = open(tapRow(openSettings(), 4), PasscodeSettingActivity.class);
        Switch onOff = passSetting.findViewById(R.id.passcode_switch);
        // No passcode may be on beforehand; the click then starts the screen that takes a new one.
        assertFalse(onOff.isChecked());
        onOff.performClick();
        passRequest = shadowOf(passSetting).getNextStartedActivity();
        return open(passRequest, PasswordActivity.class);
    }

    // Logged in, the same four digits twice set the passcode, and the account is kept for recovery.
    @Test
    public void setPasscode() {
        PasswordActivity pass = startSettingPasscode();
        // The forgot button is hidden while a new code is being set.
        assertEquals(View.GONE, pass.findViewById(R.id.forget_pwd_button).getVisibility());
        assertEquals("请输入密码", prompt(pass));
        typeCode(pass, "1357");
        assertEquals("请再次输入密码", prompt(pass));
        typeCode(pass, "1357");
        // Two equal entries finish the screen with result code 10001 and save the digits under
        // "passcode".
        assertTrue(pass.isFinishing());
        assertEquals(10001, shadowOf(pass).getResultCode());
        assertEquals("1357", prefs().getString("passcode", null));

        // Robolectric does not pass a finished activity's result to its caller, so it is delivered
        // here by hand. Only after this is the account saved as "passcodeAnswer" and the switch
        // shown as on.
        shadowOf(passSetting).receiveResult(passRequest, 10001, null);
        assertEquals(ACCOUNT, prefs().getString("passcodeAnswer", null));
        assertTrue(((Switch) passSetting.findViewById(R.id.passcode_switch)).isChecked());
        assertEquals(app.getString(R.string.passcode_state_on),
                ((TextView) passSetting.findViewById(R.id.passcode_state_text)).getText().toString());
    }

    // Rules: logged out gives the log-in dialog; two different entries are refused and start over;
    // leaving without a passcode puts the switch back.
    @Test
    public void passcodeNeedsLoginAndTwoEqualEntries() {
        SettingActivity settings = openSettings();
        // While logged out the tap starts nothing; the dialog shows instead.
        assertNull(tapRow(settings, 4));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请在登录青橙账号后，再设置隐私密码", shadowOf(dialog).getMessage().toString());
        // The positive button leads to the login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        TestApp.reset();
        PasswordActivity pass = startSettingPasscode();
        // "1234" then "4321" do not match.
        typeCode(pass, "1234");
        typeCode(pass, "4321");
        assertEquals("两次输入密码不一致，请重新输入密码", prompt(pass));
        // A mismatch keeps the screen open and saves nothing.
        assertFalse(pass.isFinishing());
        assertEquals("", prefs().getString("passcode", ""));
        // Both entries were cleared, so this 4321 counts as a new first entry, and the screen asks
        // for it again.
        typeCode(pass, "4321");
        assertEquals("请再次输入密码", prompt(pass));

        TestApp.reset();
        // An empty stored passcode counts as none, so the switch still starts off.
        prefs().edit().putString("passcode", "").commit();
        startSettingPasscode();
        // Cancelling the request puts the switch back to off and leaves no recovery account.
        shadowOf(passSetting).receiveResult(passRequest, Activity.RESULT_CANCELED, null);
        assertFalse(((Switch) passSetting.findViewById(R.id.passcode_switch)).isChecked());
        assertEquals("", prefs().getString("passcodeAnswer", ""));
    }

    /** With a passcode saved: launch, unlock on the passcode screen, and reach home. */
    private OrangeMainActivity unlockToHome(String code) {
        // With a passcode stored, the splash starts the passcode screen instead of home.
        PasswordActivity unlock = open(launch(), PasswordActivity.class);
        typeCode(unlock, code);
        // The unlock's RESULT_OK is handed back by hand, after which the splash starts home.
        shadowOf(splash).receiveResult(splashNext, Activity.RESULT_OK, null);
        return open(shadowOf(splash).getNextStartedActivity(), OrangeMainActivity.class);
    }

    // Turning the passcode off needs the right code; a wrong one is refused.
    @Test
    public void turnPasscodeOff() {
        logIn(ACCOUNT);
        // Both the code and its recovery account are stored, which is the state that setPasscode
        // ends in.
        prefs().edit().putString("passcode", "2468").putString("passcodeAnswer", ACCOUNT).commit();
        OrangeMainActivity home = unlockToHome("2468");
        ListView list = home.findViewById(R.id.homepage_listview);
        // Position 5 with a null view reaches Settings, as in openSettings.
        list.performItemClick(null, 5, 5);
        SettingActivity settings = open(shadowOf(home).getNextStartedActivity(), SettingActivity.class);
        PasscodeSettingActivity passSetting = open(tapRow(settings, 4), PasscodeSettingActivity.class);
        Switch onOff = passSetting.findViewById(R.id.passcode_switch);
        assertTrue(onOff.isChecked());
        onOff.performClick();
        Intent request = shadowOf(passSetting).getNextStartedActivity();
        PasswordActivity pass = open(request, PasswordActivity.class);
        // The prompt, as asserted, joins the entry prompt with the notice that protection is off.
        assertEquals("请输入密码已关闭密码保护", prompt(pass));

        // A wrong code keeps the screen open and leaves the stored code unchanged.
        typeCode(pass, "1111");
        assertFalse(pass.isFinishing());
        assertEquals("2468", prefs().getString("passcode", null));
        // The right code finishes with result 10002 and empties both passcode and passcodeAnswer.
        // Both keys hold "" rather than being removed, since a removed key would return the null
        // default.
        typeCode(pass, "2468");
        assertTrue(pass.isFinishing());
        assertEquals(10002, shadowOf(pass).getResultCode());
        assertEquals("", prefs().getString("passcode", null));
        assertEquals("", prefs().getString("passcodeAnswer", null));
        // Only once the result reaches the settings screen does the switch go off.
        shadowOf(passSetting).receiveResult(request, 10002, null);
        assertFalse(onOff.isChecked());
    }

    private void setForeground(boolean foreground) {
        // Replaces the shadow ActivityManager's process list with one entry for this package,
        // marked foreground or cached, for code that checks which processes are running.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    // Asked at launch (a wrong code shakes and clears), and once when the app returns from the background,
    // but not when the user moves between the app's own screens.
    @Test
    public void passcodeAskedAtLaunchAndOnReturn() {
        // No login here: asking at launch depends only on a stored passcode.
        prefs().edit().putString("passcode", "2468").commit();
        PasswordActivity unlock = open(launch(), PasswordActivity.class);
        // Two calls of two digits make "2469", one digit off, which shows that entry carries
        // across calls.
        typeCode(unlock, "24");
        typeCode(unlock, "69");
        assertFalse(unlock.isFinishing());
        // After a wrong code the fourth dot carries an animation and its background is back to the
        // normal image, which shows that the dots were cleared.
        View dot = unlock.findViewById(R.id.passcode_image4);
        assertNotNull(dot.getAnimation());
        assertEquals(R.mipmap.small_passcode_normal, shadowOf(dot.getBackground()).getCreatedFromResId());
        // Because the dots were cleared, a fresh four digits unlock the screen.
        typeCode(unlock, "2468");
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        shadowOf(splash).receiveResult(splashNext, Activity.RESULT_OK, null);
        Intent homeIntent = shadowOf(splash).getNextStartedActivity();
        // Kept as a controller so the test can move home through pause, stop, restart and resume.
        ActivityController<OrangeMainActivity> home =
                Robolectric.buildActivity(OrangeMainActivity.class, homeIntent).setup();

        // moving to Settings and back, with the app in the foreground: not asked
        ListView list = home.get().findViewById(R.id.homepage_listview);
        list.performItemClick(null, 5, 5);
        Intent toSettings = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused and stopped as when another screen covers it; Settings then runs its
        // whole life and ends while the process stays in the foreground.
        home.pause().stop();
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, toSettings).setup();
        settings.pause().stop().destroy();
        home.restart().resume();
        // Neither screen may ask for the passcode on an in-app move.
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        // to the background and back: asked once
        setForeground(false);
        home.pause().stop();
        setForeground(true);
        home.restart().resume();
        Intent ask = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), ask.getComponent().getClassName());
        // getIntExtra's default is 0, so an absent passType passes as well as 0.
        assertEquals(0, ask.getIntExtra("passType", 0));
        // Another pause and resume without leaving the foreground must not ask again.
        home.pause().resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        PasswordActivity again = open(ask, PasswordActivity.class);
        typeCode(again, "2468");
        assertTrue(again.isFinishing());
    }

    private static String registerOnServer(String password) throws Exception {
        // Called before any request goes to ConstentServerInfo.SERVER_URL; its return value is not
        // used.
        TestServer.get();
        // The account is "1370" plus seven digits from the microsecond clock plus counter, taken
        // modulo 10^7 and zero-padded. For example, a sum of 42 gives 13700000042, eleven digits.
        String account = "1370" + String.format(Locale.ROOT, "%07d", (System.nanoTime() / 1000 + counter++) % 10000000);
        // The password goes through SystemHelper.getEncrpytPwd and is then URL-encoded into a form
        // body.
        String body = "email=" + account + "&password="
                + URLEncoder.encode(SystemHelper.getEncrpytPwd(password), StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(ConstentServerInfo.SERVER_URL + "addUserCommon").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request; getInputStream throws on an HTTP error
        // status, which fails the test here.
        c.getInputStream().close();
        return account;
    }

    // "忘记密码" on the passcode screen -> log in with the stored account -> the passcode is cleared.
    @Test
    public void recoverPasscodeThroughAccount() throws Exception {
        // A new account with a known password, so the login on the recovery screen can be made to
        // fail or succeed on purpose.
        String account = registerOnServer("secret77");
        // The same account is both the login email and the recovery answer.
        prefs().edit().putString("email", account).putString("passcode", "2580")
                .putString("passcodeAnswer", account).commit();
        PasswordActivity unlock = open(launch(), PasswordActivity.class);
        unlock.findViewById(R.id.forget_pwd_button).performClick();
        Intent request = shadowOf(unlock).getNextStartedActivity();
        ForgetPasscodeActivity forget = open(request, ForgetPasscodeActivity.class);
        // The recovery screen fills in the email from stored state.
        assertEquals(account, ((EditText) forget.findViewById(R.id.forget_passcode_email)).getText().toString());
        EditText pwd = forget.findViewById(R.id.forget_passcode_password);
        View login = forget.findViewById(R.id.forget_passcode_login);

        // Five characters are refused with the length toast before any server call.
        pwd.setText("12345");
        login.performClick();
        assertEquals("密码格式不能小于6位", ShadowToast.getTextOfLatestToast());
        pwd.setText("wrong999");
        login.performClick();
        // A wrong password needs the server's reply, so the test polls for the error toast.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
        // A failed login leaves the passcode in place.
        assertEquals("2580", prefs().getString("passcode", null));

        pwd.setText("secret77");
        login.performClick();
        // The right password finishes the screen once the reply arrives.
        waitFor(forget::isFinishing);
        assertEquals(10002, shadowOf(forget).getResultCode());
        assertEquals("", prefs().getString("passcode", null));
        assertEquals("", prefs().getString("passcodeAnswer", null));

        // Handing 10002 back makes the passcode screen show the success toast and finish with
        // RESULT_OK, so the splash goes on to home as after a normal unlock.
        shadowOf(unlock).receiveResult(request, 10002, null);
        assertEquals("启动密码关闭成功，请立即前往设置页面，设置新启动密码", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        assertTrue(unlock.isFinishing());
        shadowOf(splash).receiveResult(splashNext, Activity.RESULT_OK, null);
        open(shadowOf(splash).getNextStartedActivity(), OrangeMainActivity.class);
    }

    // Rule: without a recovery account there is nothing to recover with.
    @Test
    public void noRecoveryWithoutAccount() {
        // A passcode is stored but no passcodeAnswer.
        prefs().edit().putString("passcode", "2580").commit();
        PasswordActivity unlock = open(launch(), PasswordActivity.class);
        unlock.findViewById(R.id.forget_pwd_button).performClick();
        assertEquals("您没有设置账号，无法找回启动密码", ShadowToast.getTextOfLatestToast());
        // Only a toast appears; the recovery screen is not started.
        assertNull(shadowOf(unlock).getNextStartedActivity());
    }

    private static TimePickerDialog latestPicker() {
        // The last dialog shown; it is cast because the reminder switch opens a time picker.
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    // Switch on, pick 0:05 -> "0:5" stored; that time is past today, so the alarm starts tomorrow at 0:05
    // and repeats daily; its broadcast posts the notification; switching off clears the time and the alarm.
    @Test
    public void dailyReminder() {
        // Row 5 of Settings is the reminder.
        TixingActivity tixing = open(tapRow(openSettings(), 5), TixingActivity.class);
        Switch onOff = tixing.findViewById(R.id.remind_switch);
        TextView time = tixing.findViewById(R.id.remind_time_text);
        assertFalse(onOff.isChecked());
        onOff.performClick();
        TimePickerDialog picker = latestPicker();
        // With no time stored, the picker starts at 21:30.
        assertEquals(21, shadowOf(picker).getHourOfDay());
        assertEquals(30, shadowOf(picker).getMinute());
        picker.updateTime(0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Minutes are not zero-padded: 0:05 is stored and shown as "0:5", while 7:45 stays "7:45".
        assertEquals("0:5", prefs().getString("remindTime", null));
        assertEquals("0:5", time.getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // RTC_WAKEUP, so the trigger is a wall-clock time.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS", Locale.ROOT);
        // Formatting down to milliseconds also requires the trigger's seconds and milliseconds to
        // be zero.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(tomorrow.getTime()) + " 00:05:00.000",
                f.format(new Date(alarm.getTriggerAtMs())));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's PendingIntent must target MyBroadcast.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyBroadcast.class.getName(), fired.getComponent().getClassName());

        // Called directly with that intent, as the alarm would call it.
        new MyBroadcast().onReceive(app, fired);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification posted and checks its text and title.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("来和多年后的自己讲讲今天的故事吧", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("青橙日记", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Switching off empties both the stored time and the label and cancels the alarm.
        onOff.performClick();
        assertEquals("", prefs().getString("remindTime", null));
        assertEquals("", time.getText().toString());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // Rule: a stored time is shown on return and presets the picker.
    @Test
    public void storedReminderTimeIsReadBack() {
        prefs().edit().putString("remindTime", "7:45").commit();
        TixingActivity tixing = open(tapRow(openSettings(), 5), TixingActivity.class);
        Switch onOff = tixing.findViewById(R.id.remind_switch);
        // A stored time alone turns the switch on when the screen opens.
        assertTrue(onOff.isChecked());
        assertEquals("7:45", ((TextView) tixing.findViewById(R.id.remind_time_text)).getText().toString());
        // Off and then on again opens the picker, which must still show 7:45.
        onOff.performClick();
        onOff.performClick();
        assertEquals(7, shadowOf(latestPicker()).getHourOfDay());
        assertEquals(45, shadowOf(latestPicker()).getMinute());
    }

    // Empty contact or content gives its toast; otherwise the "提交成功" dialog, whose button closes the screen.
    @Test
    public void sendFeedback() {
        // Row 7 is feedback.
        FeedbackActivity feedback = open(tapRow(openSettings(), 7), FeedbackActivity.class);
        View commit = feedback.findViewById(R.id.feedback_commit_btn);
        commit.performClick();
        assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());
        // The field ids are used as the layout spells them.
        type(feedback, R.id.feendback_contacts_text, "me@example.org");
        commit.performClick();
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        // No success dialog appears while a field is empty.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        type(feedback, R.id.feendback_content_text, "Nice app");
        commit.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提交成功", shadowOf(dialog).getTitle().toString());
        assertEquals("我们已经收到您的反馈，会尽快给您回复。", shadowOf(dialog).getMessage().toString());
        // The dialog's button closes the feedback screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(feedback.isFinishing());
    }

    // The store page for this app; About shows the name and version.
    @Test
    public void rateAndAbout() {
        SettingActivity settings = openSettings();
        // Row 8 starts no screen of the app; it returns a VIEW intent for the store page of this
        // package.
        Intent store = tapRow(settings, 8);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.melviro.orangediary"), store.getData());

        AboutMayDiaryActivity about = open(tapRow(settings, 9), AboutMayDiaryActivity.class);
        StringBuilder shown = new StringBuilder();
        // Gathers every TextView's text on the About window; the gathered text also serves as the
        // failure message.
        collect(about.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("青橙日记"));
        // Only the leading digit of the version is checked.
        assertTrue(shown.toString(), shown.toString().contains("版本：2"));
    }

    /** Enters text as a user does: only into a field that takes typing. */
    private static void type(Activity activity, int id, String value) {
        TextView field = activity.findViewById(id);
        // Fails if the view does not take typing, since setText would also work on a plain label.
        assertTrue(field.onCheckIsTextEditor());
        field.setText(value);
    }

    private static void collect(View v, StringBuilder out) {
        // Depth first: a view's own text, one line each, then its children in order; an EditText
        // counts as a TextView.
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
