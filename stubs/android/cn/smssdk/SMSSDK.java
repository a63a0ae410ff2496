// Stand-in for cn.smssdk.SMSSDK (the SMS verification SDK). No SMS is sent: getVerificationCode
// issues a random 4-digit code for the phone and writes it to the log (tag "SMSSDK");
// submitVerificationCode accepts only the last code issued to that phone. Handlers are told the
// result on the main thread, after the call returns.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_GET_VOICE_VERIFICATION_CODE = 8;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    // The error status the service gives for a wrong code.
    private static final int STATUS_WRONG_CODE = 468;

    private static final List<EventHandler> handlers = new ArrayList<>();
    // Last code issued, by country and phone.
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        synchronized (SMSSDK.class) {
            codes.put(country + " " + phone, code);
        }
        Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
        notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String issued;
        synchronized (SMSSDK.class) {
            issued = codes.get(country + " " + phone);
        }
        if (issued != null && issued.equals(code)) {
            notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            Throwable error = new Throwable("{\"status\":" + STATUS_WRONG_CODE
                    + ",\"detail\":\"verification code is wrong\"}");
            notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error);
        }
    }

    private static void notifyHandlers(final int event, final int result, final Object data) {
        final List<EventHandler> targets;
        synchronized (SMSSDK.class) {
            targets = new ArrayList<>(handlers);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (EventHandler handler : targets) {
                handler.afterEvent(event, result, data);
            }
        });
    }
}
