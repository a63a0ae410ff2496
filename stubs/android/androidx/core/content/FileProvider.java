// Stand-in for androidx.core.content.FileProvider (AndroidX Core): only getUriForFile, which builds
// the content:// URI the real provider would give for a file under its root path ("root").
// The app only puts the URI into a camera Intent, so no provider is registered.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        // Maps any file; AndroidX throws for paths outside its configured roots.
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/root" + Uri.encode(file.getAbsolutePath(), "/")).build();
    }
}
