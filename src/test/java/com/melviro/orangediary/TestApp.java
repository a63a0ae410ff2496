/*
 * Puts SystemHelper's static session fields and the preference file name back to their starting
 * values. Robolectric gives each test a new Application and new storage, but statics set by an
 * earlier test in the same run would carry over. Call it at the start of each test's setup, as
 * AccountTest does.
 */
package com.melviro.orangediary;

import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;

/** Each test gets a fresh application and storage; the app's static fields are cleared here. */
public final class TestApp {

    private TestApp() {
    }

    public static void reset() {
        SystemHelper.sessionId = null;
        SystemHelper.diaryEmail = null;
        SystemHelper.userId = null;
        SystemHelper.countryCode = null;
        SystemHelper.cloudEndDate = null;
        SystemHelper.vipInfo = null;
        SystemHelper.password = null;
        SystemHelper.serverDate = null;
        // The one field reset to true; every other field goes back to null or false.
        SystemHelper.isActive = true;
        SystemHelper.deviceId = null;
        SystemHelper.passcode = null;
        SystemHelper.touchLock = false;
        // Puts back the name of the preference file, so a test that changed it does not send the
        // next test to a different file.
        PreferencesUtils.PREFERENCE_NAME = "tgSecret";
    }
}
