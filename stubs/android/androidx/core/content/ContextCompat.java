// Stand-in for androidx.core.content.ContextCompat (AndroidX Core): only the member the app calls,
// handing on to the framework's own permission check.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // AndroidX throws on a null permission.
        return context.checkSelfPermission(permission);
    }
}
