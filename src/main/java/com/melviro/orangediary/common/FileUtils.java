/*
 * Prepares the app's storage folders and writes photos into them. createBaseFloder builds the
 * folder tree and, through the context held by AppInit, records in preferences that it succeeded.
 * saveBitmap resolves its target path through SystemHelper and writes JPEG data there.
 */
package com.melviro.orangediary.common;

import android.graphics.Bitmap;
import android.os.Environment;

import com.melviro.orangediary.AppInit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders on external storage and the photo copies saved in them.
 */
public class FileUtils {

    /**
     * Creates maydiary/ with images/, audio/ and locals/, and records success in
     * "createFolderSuccess".
     */
    public static void createBaseFloder() {
        String root = Environment.getExternalStorageDirectory() + "/maydiary";
        // Becomes false if any of the three folders is missing and cannot be made. The remaining
        // folders are still attempted.
        boolean ok = true;
        for (String dir : new String[]{"/images", "/audio", "/locals"}) {
            File f = new File(root + dir);
            if (!f.exists() && !f.mkdirs()) {
                ok = false;
            }
        }
        // Success is only ever written as true. A failed run leaves any earlier flag as it was,
        // and nothing is written while AppInit has no context.
        if (ok && AppInit.getContextObject() != null) {
            PreferencesUtils.putBoolean(AppInit.getContextObject(), "createFolderSuccess", true);
        }
    }

    /**
     * Writes the bitmap as JPEG to maydiary/images/picName. A null bitmap writes nothing.
     */
    public static void saveBitmap(Bitmap bm, String picName) throws IOException {
        if (bm == null) {
            return;
        }
        File file = new File(SystemHelper.getFileExistsPathByName(picName));
        File dir = file.getParentFile();
        // Parent folders are created so the write works even before createBaseFloder has run. If
        // mkdirs fails, the FileOutputStream below throws instead.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // try-with-resources closes the stream even when compress or flush throws. The JPEG
        // quality is 90 out of 100.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        }
    }
}
