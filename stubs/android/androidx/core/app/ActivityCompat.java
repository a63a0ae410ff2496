// Stand-in for androidx.core.app.ActivityCompat (AndroidX Core): only the member the app calls,
// handing on to the framework's own permission request.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // No pre-Android 6 fallback, unlike AndroidX.
        activity.requestPermissions(permissions, requestCode);
    }
}
