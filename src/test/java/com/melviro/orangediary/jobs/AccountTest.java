/*
 * Drives the account screens under Robolectric as a user would: splash, home, settings, then
 * typing into fields, clicking buttons and reading toasts, dialogs, settings-row details, stored
 * preferences and local diary counts. Direct form posts to the shared server create accounts and
 * check what it accepts afterwards. A child screen is built from the intent its parent started
 * (open), and its result is handed back once it is destroyed (back). Server replies arrive on
 * other threads, so every check that follows a request goes through waitFor, which idles the main
 * looper until the condition holds or five seconds pass.
 */
package com.melviro.orangediary.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.orangediary.AppStart;
import com.melviro.orangediary.R;
import com.melviro.orangediary.TestApp;
import com.melviro.orangediary.TestServer;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentServerInfo;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.ui.activity.AccountManagerActivity;
import com.melviro.orangediary.ui.activity.ChangePhoneActivity;
import com.melviro.orangediary.ui.activity.ChangePwdActivity;
import com.melviro.orangediary.ui.activity.ForgetPhonePwdActivity;
import com.melviro.orangediary.ui.activity.ForgetPwdActivity;
import com.melviro.orangediary.ui.activity.LoginActivity;
import com.melviro.orangediary.ui.activity.OrangeMainActivity;
import com.melviro.orangediary.ui.activity.RegistActivity;
import com.melviro.orangediary.ui.activity.SettingActivity;
import com.zhy.http.okhttp.request.RequestCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.smssdk.SMSSDK;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.server.MayDiaryServer;

/** The account, from home "设置" against the server and SMS stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A separate client with its own connection pool, used only by call; the app's requests go
     * through the client held in RequestCall, which serverDownGivesNetworkErrors redirects.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * The intent each child was opened with. back passes it to receiveResult, which uses it to
     * find the request the parent made, so a screen made with build() instead of open() has no
     * entry here and cannot go through back.
     */
    private final Map<Activity, Intent> startIntents = new HashMap<>();
    /**
     * Every activity made by build maps to its controller, which destroy needs in order to run the
     * later lifecycle steps.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private Application app;
    private MayDiaryServer server;

    @Before
    public void setUp() throws Exception {
        // Clears the app's statics first, because an earlier test in the same run may have logged
        // in.
        TestApp.reset();
        SMSSDK.unregisterAllEventHandler(); // earlier tests leave their screens undestroyed
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // Screens check this permission when they open; registerChecksEachInput later denies it to
        // reach the refusal path.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    // ---- jobs ----

    @Test
    public void registerWithSmsCode() throws Exception {
        // A diary under user 0, written before any account exists; registration has to move it to
        // the new user, as the counts below check.
        addLocalDiary();
        SettingActivity settings = openSettings();
        LoginActivity login = openRow(settings, 1, LoginActivity.class);
        RegistActivity regist = clickOpen(login, R.id.register_button, RegistActivity.class);
        String phone = newPhone();
        type(regist, R.id.phone_edit_text, phone);
        type(regist, R.id.password_edit_text, "secret1");
        click(regist, R.id.get_verify_button);
        // The code button stays disabled after a code is sent, so a second tap cannot request
        // another one straight away.
        assertFalse(regist.findViewById(R.id.get_verify_button).isEnabled());
        type(regist, R.id.verify_edit_text, smsCode());
        ((CheckBox) regist.findViewById(R.id.regist_account_checkbox)).setChecked(true);
        // toastAfter waits for a new toast, because the registration answer arrives from the
        // server on another thread.
        assertEquals("注册成功", toastAfter(() -> click(regist, R.id.regist_button)));

        String userId = pref("userId");
        assertEquals(phone, pref("email"));
        assertEquals(SystemHelper.getEncrpytPwd("secret1"), pref("password"));
        // The server's id has to be digits and not 0, the id that diaries written while logged out
        // carry.
        assertTrue(userId.matches("\\d+") && !userId.equals("0"));
        // The server has to accept the same phone and password and report the userId the app
        // stored.
        assertTrue(serverLogin(phone, "secret1").contains("\"userId\":\"" + userId + "\""));
        DBManager db = new DBManager(app);
        assertEquals(1, db.getUnSyncDiaryCount(userId));
        assertEquals(0, db.getUnSyncDiaryCount("0"));

        back(regist, login);
        // Once the register screen's result reaches it, the login screen has set its own result
        // code to 80001.
        assertEquals(80001, shadowOf(login).getResultCode());
        back(login, settings);
        assertEquals(phone, detail(settings, 1));
        // After back, row 1 shows the account and row 2 the one diary not yet backed up.
        assertEquals("未备份：1条 ", detail(settings, 2));
    }

    /**
     * Logs in on a device that has an unfiled local diary, with an account that holds a diary this
     * device lacks, and checks that settings row 2 ends up showing both counts.
     */
    @Test
    public void loginFilesEarlierRecordsAndShowsCounts() throws Exception {
        String phone = newPhone();
        createAccount(phone, "secret2");
        // one diary backed up from another phone, not yet on this one
        String pwd = SystemHelper.getEncrpytPwd("secret2");
        // Sent before the upload with clientVersion 0; together the two calls leave one diary on
        // the server under this account.
        call("u/datasyn/synRequestCommon", "email", phone, "password", pwd, "clientVersion", "0");
        call("u/datasyn/uploadDiaryData50", "email", phone, "password", pwd,
                "diaryInfo", "[{\"clientId\":\"1\",\"categoryId\":\"10\",\"context\":\"x\",\"clientDeleteFlag\":\"0\"}]");
        addLocalDiary();

        SettingActivity settings = openSettings();
        LoginActivity login = openRow(settings, 1, LoginActivity.class);
        type(login, R.id.email_edit_text, phone);
        type(login, R.id.password_edit_text, "secret2");
        click(login, R.id.login_button);
        // The filing question appears only after the server has answered, so the test waits for a
        // dialog with this title.
        AlertDialog dialog = waitForDialog("温馨提示");
        assertEquals("您在未登录账号时，记录了1篇日记，是否将这些日记归档到此青橙账号下？", shadowOf(dialog).getMessage());
        // Yes files the local diary under the logged-in user; idle runs the work the click posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(login.isFinishing());
        assertEquals(10002, shadowOf(login).getResultCode());
        assertEquals(phone, pref("email"));
        assertEquals(pwd, pref("password"));
        // A new account has no paid service, so the stored cloud end date is empty.
        assertEquals("", pref("cloudEndDate"));
        assertEquals("86", pref("countryCode"));
        // The filed diary now counts as not synced under the new user.
        assertEquals(1, new DBManager(app).getUnSyncDiaryCount(pref("userId")));
        back(login, settings);
        assertEquals(phone, detail(settings, 1));
        assertEquals("未备份：1条    未下载：1条", detail(settings, 2));
    }

    @Test
    public void resetPasswordByEmail() throws Exception {
        // A random address each run, because the shared server keeps accounts between tests.
        String email = "u" + ThreadLocalRandom.current().nextInt(1_000_000_000) + "@example.com";
        createAccount(email, "oldpass");
        LoginActivity login = openRow(openSettings(), 1, LoginActivity.class);
        ForgetPwdActivity forget = clickOpen(login, R.id.forgot_pwd_button, ForgetPwdActivity.class);
        type(forget, R.id.forget_pwd_email_text, email);

        // The server prints the new password to System.out, so output is captured here for the
        // test to read.
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true, StandardCharsets.UTF_8));
        String toast;
        try {
            toast = toastAfter(() -> click(forget, R.id.reset_pwd_button));
        } finally {
            // Restored in finally, so a failing click does not leave the rest of the run writing
            // into the buffer.
            System.setOut(out);
        }
        assertEquals("密码重置成功！新密码已经发送到您的注册邮箱，请注意查收！", toast);
        // Pattern.quote keeps the dots in the address literal; group 1 is the digits of the new
        // password.
        Matcher m = Pattern.compile("new password for " + Pattern.quote(email) + ": (\\d+)")
                .matcher(mail.toString(StandardCharsets.UTF_8));
        assertTrue(m.find());

        back(forget, login);
        assertEquals(email, text(login, R.id.email_edit_text));
        // The old password now has to fail and the mailed one has to succeed.
        assertEquals("账号或密码错误", loginToast(login, email, "oldpass"));
        assertTrue(serverLogin(email, m.group(1)).contains("\"result\":\"0\""));
    }

    @Test
    public void resetPasswordBySms() throws Exception {
        String phone = newPhone();
        createAccount(phone, "oldpass");
        LoginActivity login = openRow(openSettings(), 1, LoginActivity.class);
        ForgetPwdActivity forget = clickOpen(login, R.id.forgot_pwd_button, ForgetPwdActivity.class);
        type(forget, R.id.forget_pwd_email_text, phone);
        click(forget, R.id.reset_pwd_button);
        // For a phone account the forget screen asks the server first and then opens the SMS reset
        // screen, so the test waits for the started intent rather than a toast.
        waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
        ForgetPhonePwdActivity reset = open(forget, ForgetPhonePwdActivity.class);
        // The phone typed on the first screen is carried over in the intent.
        assertEquals(phone, text(reset, R.id.forget_pwd_email_text));

        click(reset, R.id.get_verify_button);
        type(reset, R.id.verify_edit_text, smsCode());
        type(reset, R.id.password_edit_text, "newpass");
        type(reset, R.id.password_edit_text2, "newpass");
        assertEquals("密码重置成功，请重新登录", toastAfter(() -> click(reset, R.id.reset_pwd_button)));
        back(reset, forget);
        back(forget, login);
        assertEquals(phone, text(login, R.id.email_edit_text));

        assertEquals("账号或密码错误", loginToast(login, phone, "oldpass"));
        type(login, R.id.password_edit_text, "newpass");
        click(login, R.id.login_button);
        // The login screen finishes only on success, so waiting for isFinishing confirms the new
        // password was accepted.
        waitFor(login::isFinishing);
        assertEquals(10002, shadowOf(login).getResultCode());
        assertEquals(phone, pref("email"));
    }

    @Test
    public void accountManagerShowsAccountAndLogsOut() throws Exception {
        String phone = newPhone();
        createAccount(phone, "secret5");
        // a paid month of cloud service
        String orderNum = "T" + System.nanoTime();
        call("c/pay/alipay/prepay", "orderNum", orderNum, "orderType", "1", "totalAmount", "6.00");
        // The order is marked paid on the server before upgradeCloud is called with it.
        server.markOrderPaid(orderNum);
        call("u/trade/upgradeCloud", "email", phone, "password", SystemHelper.getEncrpytPwd("secret5"), "orderNum", orderNum);
        // The expected end date is one month later minus one day. plusMonths clamps to the last
        // day of a shorter month, so from the 31st, with a 30-day month next, it gives the 30th
        // and then the 29th.
        String end = LocalDate.now().plusMonths(1).minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));

        SettingActivity settings = loggedIn(phone, "secret5");
        AccountManagerActivity account = openRow(settings, 1, AccountManagerActivity.class);
        assertEquals(phone, text(account, R.id.account_name_text));
        assertEquals("云服务到期日：" + end, text(account, R.id.account_cloud_text));

        click(account, R.id.account_logout_button);
        // Logout is checked straight after the click, with no waitFor, and both stored credentials
        // are emptied.
        assertTrue(account.isFinishing());
        assertEquals("", pref("email"));
        assertEquals("", pref("password"));
        back(account, settings);
        assertEquals("未登录", detail(settings, 1));

        // Clearing the statics while keeping the preferences acts as a fresh launch, so settings
        // must read the logged-out state from storage alone.
        TestApp.reset(); // the next launch
        SettingActivity next = openSettings();
        assertEquals("未登录", detail(next, 1));
        assertEquals("无法备份，未登录账号", detail(next, 2));
        // Row 1 now leads to the login screen instead of the account screen.
        openRow(next, 1, LoginActivity.class);
    }

    @Test
    public void changePassword() throws Exception {
        String phone = newPhone();
        createAccount(phone, "secret6");
        AccountManagerActivity account = openRow(loggedIn(phone, "secret6"), 1, AccountManagerActivity.class);
        ChangePwdActivity change = clickOpen(account, R.id.account_change_pwd_button, ChangePwdActivity.class);
        type(change, R.id.change_old_password, "secret6");
        type(change, R.id.change_new_password, "better6");
        type(change, R.id.change_new_password2, "better6");
        assertEquals("密码重置成功", toastAfter(() -> click(change, R.id.change_password_button)));
        assertTrue(change.isFinishing());
        // The stored password is replaced by the new one, in the form getEncrpytPwd produces.
        assertEquals(SystemHelper.getEncrpytPwd("better6"), pref("password"));

        // A login screen built on its own, outside the settings path, is enough to try the old
        // password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("账号或密码错误", loginToast(login, phone, "secret6"));
        assertTrue(serverLogin(phone, "better6").contains("\"result\":\"0\""));
    }

    @Test
    public void changePhone() throws Exception {
        String phone = newPhone();
        String newPhone = newPhone();
        createAccount(phone, "secret7");
        SettingActivity settings = loggedIn(phone, "secret7");
        AccountManagerActivity account = openRow(settings, 1, AccountManagerActivity.class);
        ChangePhoneActivity change = clickOpen(account, R.id.account_change_phone_button, ChangePhoneActivity.class);
        // A phone account sees the change label; changePhoneChecksAndBindLabel checks the bind
        // label an e-mail account gets.
        assertEquals("更换手机号", text(change, R.id.change_phone_button));
        type(change, R.id.change_phone_text, newPhone);
        click(change, R.id.get_verify_button);
        type(change, R.id.verify_edit_text, smsCode());
        assertEquals("手机号码修改成功", toastAfter(() -> click(change, R.id.change_phone_button)));
        assertEquals(newPhone, pref("email"));

        back(change, account);
        back(account, settings);
        assertEquals(newPhone, detail(settings, 1));
        // The account now logs in with the new number, and the old number gets result 1.
        assertTrue(serverLogin(newPhone, "secret7").contains("\"result\":\"0\""));
        assertTrue(serverLogin(phone, "secret7").contains("\"result\":\"1\""));
    }

    // ---- rules, branches, error paths ----

    @Test
    public void registerChecksEachInput() throws Exception {
        String taken = newPhone();
        createAccount(taken, "secret");
        RegistActivity regist = clickOpen(openRow(openSettings(), 1, LoginActivity.class),
                R.id.register_button, RegistActivity.class);
        View warning = regist.findViewById(R.id.reist_account_warning);
        type(regist, R.id.phone_edit_text, "12345678901");
        click(regist, R.id.regist_button);
        assertEquals(View.VISIBLE, warning.getVisibility()); // terms not ticked comes first
        // The code button checks the phone format on its own, while the terms are still unticked.
        assertEquals("请输入正确的手机号码", toastAfter(() -> click(regist, R.id.get_verify_button)));
        ((CheckBox) regist.findViewById(R.id.regist_account_checkbox)).setChecked(true);
        // With the terms ticked, the register button reaches the phone format check next.
        assertEquals("请输入正确的手机号码", toastAfter(() -> click(regist, R.id.regist_button)));
        // taken is a valid phone that already has an account, so the checks that follow get past
        // the format check.
        type(regist, R.id.phone_edit_text, taken);
        type(regist, R.id.password_edit_text, "12345");
        assertEquals("密码不能小于6位数字或字母", toastAfter(() -> click(regist, R.id.regist_button)));
        type(regist, R.id.password_edit_text, "123456");
        // A three-digit code fails the local length check before any SMS check.
        type(regist, R.id.verify_edit_text, "123");
        assertEquals("请输入正确的验证码", toastAfter(() -> click(regist, R.id.regist_button)));
        click(regist, R.id.get_verify_button);
        String code = smsCode();
        // Any code but the one sent: if the sent code is 0000 the test types 1111, otherwise 0000.
        type(regist, R.id.verify_edit_text, code.equals("0000") ? "1111" : "0000");
        // 468 comes from the SMS check and is shown inside the toast.
        assertEquals("验证码错误，错误码：468", toastAfter(() -> click(regist, R.id.regist_button)));
        type(regist, R.id.verify_edit_text, code);
        // The taken phone is reported only after the SMS code passes, so the server's check comes
        // last.
        assertEquals("该手机号已注册", toastAfter(() -> click(regist, R.id.regist_button)));
        assertFalse(regist.isFinishing());
        // None of the failures stored an account.
        assertEquals("", pref("email"));

        // network permission refused on open
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        // Built directly, so the screen's create step asks for the permission again.
        RegistActivity denied = Robolectric.buildActivity(RegistActivity.class).setup().get();
        assertEquals(Manifest.permission.INTERNET, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        // The test sends the refusal back itself with request code 900, and the screen answers
        // with a toast.
        assertEquals("您尚未授予访问网络的权限", toastAfter(() -> denied.onRequestPermissionsResult(900,
                new String[]{Manifest.permission.INTERNET}, new int[]{PackageManager.PERMISSION_DENIED})));
    }

    @Test
    public void loginChecksAndKeepsRecordsWhenNotFiled() throws Exception {
        String email = "m" + ThreadLocalRandom.current().nextInt(1_000_000_000) + "@example.com";
        createAccount(email, "secret");
        SettingActivity settings = openSettings();
        LoginActivity login = openRow(settings, 1, LoginActivity.class);
        // Each toast is the first check that fails for that input, from empty fields through
        // format and length to the server refusing secre7.
        assertEquals("青橙账号和密码不能为空", loginToast(login, email, ""));
        assertEquals("请输入正确的青橙账号", loginToast(login, "12345678901", "secret"));
        assertEquals("密码不能小于6位", loginToast(login, email, "12345"));
        assertEquals("账号或密码错误", loginToast(login, email, "secre7"));
        assertEquals("", pref("email"));

        // e-mail account; the records written before stay under user 0 when the user says no
        addLocalDiary();
        type(login, R.id.password_edit_text, "secret");
        click(login, R.id.login_button);
        // No leaves the earlier diary under user 0.
        waitForDialog("温馨提示").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(login.isFinishing());
        assertEquals(email, pref("email"));
        DBManager db = new DBManager(app);
        assertEquals(1, db.getUnSyncDiaryCount("0"));
        assertEquals(0, db.getUnSyncDiaryCount(pref("userId")));
        back(login, settings);
        assertEquals(email, detail(settings, 1));
        // Nothing is left unsynced under the e-mail user, so row 2 reports the backup as complete.
        assertEquals("备份完成", detail(settings, 2));

        // cloud backup asks for a login first while logged out
        TestApp.reset();
        // reset clears only statics, so the stored email is emptied too, which makes settings see
        // no login.
        PreferencesUtils.putString(app, "email", "");
        SettingActivity out = openSettings();
        // With nobody logged in, row 2 asks for a login before any backup.
        clickRow(out, 2);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先登录青橙账号，再进行云备份", shadowOf(ask).getMessage());
        // Confirming the dialog starts the login screen, which open checks.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        open(out, LoginActivity.class);
    }

    @Test
    public void forgotPasswordChecks() throws Exception {
        String phone = newPhone();
        createAccount(phone, "oldpass");
        ForgetPwdActivity forget = clickOpen(openRow(openSettings(), 1, LoginActivity.class),
                R.id.forgot_pwd_button, ForgetPwdActivity.class);
        // The checks run in order: empty account, bad format, unknown e-mail, unknown phone; the
        // last two need the server.
        assertEquals("请输入青橙账号", toastAfter(() -> click(forget, R.id.reset_pwd_button)));
        type(forget, R.id.forget_pwd_email_text, "12345678901");
        assertEquals("青橙账号格式不正确", toastAfter(() -> click(forget, R.id.reset_pwd_button)));
        type(forget, R.id.forget_pwd_email_text, "nobody" + System.nanoTime() + "@example.com");
        assertEquals("该邮箱尚未注册", toastAfter(() -> click(forget, R.id.reset_pwd_button)));
        type(forget, R.id.forget_pwd_email_text, newPhone());
        assertEquals("该手机号尚未注册", toastAfter(() -> click(forget, R.id.reset_pwd_button)));
        assertFalse(forget.isFinishing());

        // Built straight from an intent carrying phoneNumber, the extra this screen reads the
        // phone from.
        ForgetPhonePwdActivity reset = build(ForgetPhonePwdActivity.class,
                new Intent(app, ForgetPhonePwdActivity.class).putExtra("phoneNumber", phone));
        type(reset, R.id.password_edit_text, "newpass");
        type(reset, R.id.password_edit_text2, "newpass");
        // With no code typed, the reset stops at the code check.
        assertEquals("请输入短信验证码", toastAfter(() -> click(reset, R.id.reset_pwd_button)));
        click(reset, R.id.get_verify_button);
        String code = smsCode();
        type(reset, R.id.verify_edit_text, code);
        type(reset, R.id.password_edit_text2, "newpasz");
        // Mismatched passwords are caught even with the right code typed.
        assertEquals("两次输入的密码不一致，请重新输入", toastAfter(() -> click(reset, R.id.reset_pwd_button)));
        type(reset, R.id.password_edit_text2, "newpass");
        // Appending a digit makes the code wrong while the passwords match, so only the SMS check
        // fails.
        type(reset, R.id.verify_edit_text, code + "9");
        assertEquals("验证码错误，错误码：468", toastAfter(() -> click(reset, R.id.reset_pwd_button)));
        assertFalse(reset.isFinishing());

        // the user gives up; a later SMS check on another screen leaves this account's password alone
        click(reset, R.id.header_goback_button);
        // destroy asserts that the back tap finished the screen and runs its teardown before
        // another screen's SMS check succeeds.
        destroy(reset);
        RegistActivity regist = build(RegistActivity.class, new Intent(app, RegistActivity.class));
        type(regist, R.id.phone_edit_text, newPhone());
        type(regist, R.id.password_edit_text, "secret");
        click(regist, R.id.get_verify_button);
        type(regist, R.id.verify_edit_text, smsCode());
        ((CheckBox) regist.findViewById(R.id.regist_account_checkbox)).setChecked(true);
        assertEquals("注册成功", toastAfter(() -> click(regist, R.id.regist_button)));
        // The old password still works, so the abandoned reset did not act on the register
        // screen's SMS success.
        assertTrue(serverLogin(phone, "oldpass").contains("\"result\":\"0\""));
    }

    @Test
    public void changePasswordChecksAndServerRefusal() throws Exception {
        String phone = newPhone();
        createAccount(phone, "secret");
        AccountManagerActivity account = openRow(loggedIn(phone, "secret"), 1, AccountManagerActivity.class);
        ChangePwdActivity change = clickOpen(account, R.id.account_change_pwd_button, ChangePwdActivity.class);
        // The checks run in order: empty old password, wrong old password, empty new password,
        // short new password, mismatch.
        assertEquals("请输入旧密码", changePwdToast(change, "", "better", "better"));
        assertEquals("旧密码输入不正确", changePwdToast(change, "secreT", "better", "better"));
        assertEquals("请输入新密码", changePwdToast(change, "secret", "", ""));
        assertEquals("新密码不能小于6位", changePwdToast(change, "secret", "12345", "12345"));
        assertEquals("两次输入的新密码不一致", changePwdToast(change, "secret", "better", "bettex"));
        // the password was reset on another phone: the server refuses the stored one
        call("changePasswordBySMS", "phoneNum", phone, "password", SystemHelper.getEncrpytPwd("other1"));
        // Once the server no longer accepts the stored password, the change is refused and the
        // screen stays open.
        assertEquals("登录信息已过期，请重新登录", changePwdToast(change, "secret", "better", "better"));
        assertFalse(change.isFinishing());
        // The stored password stays as it was.
        assertEquals(SystemHelper.getEncrpytPwd("secret"), pref("password"));
    }

    @Test
    public void changePhoneChecksAndBindLabel() throws Exception {
        String phone = newPhone();
        String taken = newPhone();
        createAccount(phone, "secret");
        createAccount(taken, "secret");
        AccountManagerActivity account = openRow(loggedIn(phone, "secret"), 1, AccountManagerActivity.class);
        ChangePhoneActivity change = clickOpen(account, R.id.account_change_phone_button, ChangePhoneActivity.class);
        // The current number is refused before any code is sent.
        type(change, R.id.change_phone_text, phone);
        assertEquals("输入的新号码与登录手机号码相同", toastAfter(() -> click(change, R.id.get_verify_button)));
        // Ten digits fail the phone format check on both buttons.
        type(change, R.id.change_phone_text, "1381234567");
        assertEquals("请输入正确的手机号码", toastAfter(() -> click(change, R.id.get_verify_button)));
        assertEquals("请输入正确的手机号码", toastAfter(() -> click(change, R.id.change_phone_button)));
        // taken has an account, so the SMS steps pass and the server refuses it at the end.
        type(change, R.id.change_phone_text, taken);
        click(change, R.id.get_verify_button);
        String code = smsCode();
        // Two digits fail the local length check.
        type(change, R.id.verify_edit_text, "12");
        assertEquals("请输入正确的验证码", toastAfter(() -> click(change, R.id.change_phone_button)));
        type(change, R.id.verify_edit_text, code.equals("0000") ? "1111" : "0000");
        // This screen's message uses ！ where the register and reset screens use ，, so the expected
        // strings differ.
        assertEquals("验证码错误！错误码：468", toastAfter(() -> click(change, R.id.change_phone_button)));
        type(change, R.id.verify_edit_text, code);
        assertEquals("该手机号已注册", toastAfter(() -> click(change, R.id.change_phone_button)));
        assertFalse(change.isFinishing());
        assertEquals(phone, pref("email"));

        // the user gives up with a free number typed; a later SMS check on another screen leaves the phone alone
        type(change, R.id.change_phone_text, newPhone());
        click(change, R.id.header_goback_button);
        // Destroyed after the back tap, so the reset below runs with only its own screen alive.
        destroy(change);
        ForgetPhonePwdActivity reset = build(ForgetPhonePwdActivity.class,
                new Intent(app, ForgetPhonePwdActivity.class).putExtra("phoneNumber", taken));
        click(reset, R.id.get_verify_button);
        type(reset, R.id.verify_edit_text, smsCode());
        type(reset, R.id.password_edit_text, "newpass");
        type(reset, R.id.password_edit_text2, "newpass");
        assertEquals("密码重置成功，请重新登录", toastAfter(() -> click(reset, R.id.reset_pwd_button)));
        // The stored phone and the account's login are unchanged after the other screen's SMS
        // success.
        assertEquals(phone, pref("email"));
        assertTrue(serverLogin(phone, "secret").contains("\"result\":\"0\""));

        // an e-mail account binds a phone instead
        SystemHelper.setEmail(app, "b" + System.nanoTime() + "@example.com");
        // Built directly, so it reads the e-mail set just above when it creates its views.
        ChangePhoneActivity bind = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        assertEquals("绑定手机号", text(bind, R.id.change_phone_button));
    }

    @Test
    public void serverDownGivesNetworkErrors() throws Exception {
        String phone = newPhone();
        String fresh = newPhone();
        createAccount(phone, "secret");
        AccountManagerActivity account = openRow(loggedIn(phone, "secret"), 1, AccountManagerActivity.class);
        // Saved so the finally block can put back whatever proxy settings the run had.
        String[] previous = {System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort"),
                System.getProperty("http.nonProxyHosts")};
        int closedPort;
        // A port that was free a moment ago and is closed again, so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // the app's requests now go (through an HTTP proxy setting) to a closed port; the okhttputils stand-in's
        // idle connections to the running server are dropped first. The server itself keeps running.
        Field client = RequestCall.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).connectionPool().evictAll();
        // The JVM's default proxy selector reads these properties for each new connection.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        // The default non-proxy list exempts localhost and 127.*, so it is emptied to send
        // loopback requests through the proxy as well.
        System.setProperty("http.nonProxyHosts", "");
        try {
            LoginActivity login = build(LoginActivity.class, new Intent(app, LoginActivity.class));
            // Each screen shows its own network-failure text; the expected strings are as the app
            // shows them.
            assertEquals("网络异常，登录失败，请稍后再试!", loginToast(login, phone, "secret"));

            RegistActivity regist = build(RegistActivity.class, new Intent(app, RegistActivity.class));
            type(regist, R.id.phone_edit_text, fresh);
            type(regist, R.id.password_edit_text, "secret");
            click(regist, R.id.get_verify_button);
            type(regist, R.id.verify_edit_text, smsCode());
            ((CheckBox) regist.findViewById(R.id.regist_account_checkbox)).setChecked(true);
            assertEquals("网络异常，注册失败，请稍后再试!", toastAfter(() -> click(regist, R.id.regist_button)));
            // Closed and destroyed like an abandoned screen before the next screens that use SMS
            // run.
            click(regist, R.id.header_goback_button);
            destroy(regist);

            ForgetPwdActivity forget = build(ForgetPwdActivity.class, new Intent(app, ForgetPwdActivity.class));
            type(forget, R.id.forget_pwd_email_text, "a@example.com");
            assertEquals("网络异常，密码重置失败，请稍后再试!", toastAfter(() -> click(forget, R.id.reset_pwd_button)));
            type(forget, R.id.forget_pwd_email_text, phone);
            // A phone account takes the SMS path, whose server check fails with a different
            // message from the e-mail path.
            assertEquals("网络异常，请稍后再试!", toastAfter(() -> click(forget, R.id.reset_pwd_button)));

            ForgetPhonePwdActivity reset = build(ForgetPhonePwdActivity.class,
                    new Intent(app, ForgetPhonePwdActivity.class).putExtra("phoneNumber", phone));
            click(reset, R.id.get_verify_button);
            type(reset, R.id.verify_edit_text, smsCode());
            type(reset, R.id.password_edit_text, "newpass");
            type(reset, R.id.password_edit_text2, "newpass");
            // The expected text is the reset screen's failure message exactly as shown.
            assertEquals("，密码重置失败，请稍后再试!", toastAfter(() -> click(reset, R.id.reset_pwd_button)));
            click(reset, R.id.header_goback_button);
            destroy(reset);

            // Opened from the account screen built before the proxy was set; only its new requests
            // fail.
            ChangePwdActivity changePwd = clickOpen(account, R.id.account_change_pwd_button, ChangePwdActivity.class);
            assertEquals("网络异常，密码重置失败，请稍后再试!", changePwdToast(changePwd, "secret", "better", "better"));

            ChangePhoneActivity changePhone = clickOpen(account, R.id.account_change_phone_button, ChangePhoneActivity.class);
            type(changePhone, R.id.change_phone_text, fresh);
            click(changePhone, R.id.get_verify_button);
            type(changePhone, R.id.verify_edit_text, smsCode());
            assertEquals("网络异常，修改手机号码失败，请稍后再试!",
                    toastAfter(() -> click(changePhone, R.id.change_phone_button)));
        } finally {
            // Put back in finally, with properties that were unset before cleared again, so later
            // tests reach the server directly.
            restore("http.proxyHost", previous[0]);
            restore("http.proxyPort", previous[1]);
            restore("http.nonProxyHosts", previous[2]);
        }
        // Nothing changed during the outage: the credentials are still stored, the old password is
        // accepted and the fresh phone was never registered.
        assertEquals(phone, pref("email"));
        assertEquals(SystemHelper.getEncrpytPwd("secret"), pref("password"));
        assertTrue(serverLogin(phone, "secret").contains("\"result\":\"0\""));
        assertTrue(serverLogin(fresh, "secret").contains("\"result\":\"1\""));
    }

    // ---- helpers ----

    private SettingActivity openSettings() {
        // The same launch path as StartApp; position 5 of the home list opens settings, clicked
        // with no view.
        Activity splash = Robolectric.buildActivity(AppStart.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        OrangeMainActivity home = open(splash, OrangeMainActivity.class);
        ((ListView) home.findViewById(R.id.homepage_listview)).performItemClick(null, 5, 5);
        return open(home, SettingActivity.class);
    }

    // Settings → 账号 → login with the given account; Settings after the login came back
    private SettingActivity loggedIn(String account, String pwd) throws Exception {
        // Waits for the login screen to finish, which happens only on success, then passes its
        // result back so settings shows the account.
        SettingActivity settings = openSettings();
        LoginActivity login = openRow(settings, 1, LoginActivity.class);
        type(login, R.id.email_edit_text, account);
        type(login, R.id.password_edit_text, pwd);
        click(login, R.id.login_button);
        waitFor(login::isFinishing);
        back(login, settings);
        return settings;
    }

    private <T extends Activity> T build(Class<T> cls, Intent intent) {
        // setup() runs the full launch lifecycle; the controller is kept so destroy can end it
        // later.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    private <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // opened only once; the asserts fail if nothing, or a different screen, was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = build(cls, intent);
        startIntents.put(activity, intent);
        return activity;
    }

    // a finished screen is destroyed, as the system does
    private void destroy(Activity activity) {
        // Only a screen that has called finish may be destroyed here, which also checks that the
        // click before closed it.
        assertTrue(activity.isFinishing());
        // The lookup returns null for an activity not made through build, and the call then throws
        // NullPointerException.
        controllers.get(activity).pause().stop().destroy();
    }

    private <T extends Activity> T clickOpen(Activity from, int buttonId, Class<T> cls) {
        click(from, buttonId);
        return open(from, cls);
    }

    private void clickRow(SettingActivity settings, int position) {
        ListView list = settings.findViewById(R.id.setting_listview);
        // The row view comes fresh from the adapter and is passed as the clicked view, so
        // listeners that read it get a real row; idle runs what the click posts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private <T extends Activity> T openRow(SettingActivity settings, int position, Class<T> cls) {
        clickRow(settings, position);
        return open(settings, cls);
    }

    // the child screen has finished; its result goes to the screen that started it
    private void back(Activity child, Activity parent) {
        // The child is destroyed first, then the result code and data it set reach the parent
        // through its recorded start intent; idle lets the work that onActivityResult posts run.
        destroy(child);
        shadowOf(parent).receiveResult(startIntents.get(child), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    private String detail(SettingActivity settings, int position) {
        ListView list = settings.findViewById(R.id.setting_listview);
        // A fresh getView on each call reads the adapter's current data, so the text reflects
        // changes made since the list was laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.setting_detail_text)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        // Every click is followed by idle, so work the handler posts to the main thread has run
        // before the next step.
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toastAfter(Runnable action) throws InterruptedException {
        // Compares the toast count rather than the text, so a toast repeating the previous message
        // still counts as new.
        int before = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String loginToast(LoginActivity login, String account, String pwd) throws InterruptedException {
        type(login, R.id.email_edit_text, account);
        type(login, R.id.password_edit_text, pwd);
        return toastAfter(() -> click(login, R.id.login_button));
    }

    private static String changePwdToast(ChangePwdActivity change, String old, String pwd, String pwd2)
            throws InterruptedException {
        type(change, R.id.change_old_password, old);
        type(change, R.id.change_new_password, pwd);
        type(change, R.id.change_new_password2, pwd2);
        return toastAfter(() -> click(change, R.id.change_password_button));
    }

    private static AlertDialog waitForDialog(String title) throws InterruptedException {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The title is matched as well, because an older dialog can still be the latest while
            // the answer is pending.
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // the SMS stand-in logs each code it sends
    private static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        assertFalse(logs.isEmpty());
        String msg = logs.get(logs.size() - 1).msg;
        // The code is the last four characters of the newest SMSSDK log message.
        return msg.substring(msg.length() - 4);
    }

    private static void idle() {
        // Runs everything posted to the main looper that is due now; delayed work waits for
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // polls (idling the main looper) until the condition holds, at most 5 s
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Sleeps between polls so the app's network threads can deliver; fail throws, which
            // ends the loop after about five seconds.
            Thread.sleep(20);
        }
    }

    private String pref(String key) {
        // A missing key reads as the empty string, which is why the logged-out checks compare with
        // "".
        return PreferencesUtils.getString(app, key, "");
    }

    private void addLocalDiary() {
        Diary diary = new Diary();
        // User 0 and synStatus "0" are what the tests use for a diary written while logged out,
        // which login and registration then file or leave.
        diary.userId = "0";
        diary.synStatus = "0";
        diary.remoteId = "0";
        diary.categoryId = "10";
        diary.context = "written before login";
        diary.deleteFlag = "0";
        new DBManager(app).addDiary(diary);
    }

    private static String newPhone() {
        // 158 followed by eight zero-padded digits, 11 in all; nextInt gives 0 to 99999999, so
        // 4521 becomes 15800004521.
        return "158" + String.format("%08d", ThreadLocalRandom.current().nextInt(100_000_000));
    }

    private static void createAccount(String account, String pwd) throws Exception {
        // Registers directly on the server with the password in the form the app sends, so the app
        // then finds the account already there.
        call("addUserCommon", "email", account, "password", SystemHelper.getEncrpytPwd(pwd));
    }

    private static String serverLogin(String account, String pwd) throws Exception {
        // Returns the raw JSON reply; tests look for "result":"0" after a successful login,
        // "result":"1" after a refused one, and the userId.
        return call("login", "email", account, "password", SystemHelper.getEncrpytPwd(pwd));
    }

    // a form post straight to the server stand-in
    private static String call(String path, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        // Goes to the same base address the app uses, through the test's own client.
        Request request = new Request.Builder().url(ConstentServerInfo.SERVER_URL + path).post(form.build()).build();
        // try-with-resources closes the response after its body is read.
        try (Response response = HTTP.newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static void restore(String key, String value) {
        // null means the property was unset before, so it is removed rather than set.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
