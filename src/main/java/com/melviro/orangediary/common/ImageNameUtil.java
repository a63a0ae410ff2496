/*
 * Maps a resource name to its generated mipmap id by reflection over the package's R class.
 */
package com.melviro.orangediary.common;

/**
 * Looks up an image resource by its name.
 */
public class ImageNameUtil {

    /**
     * The R.mipmap id named resName in packageName, or 0 when there is none.
     */
    public static int getDrawableId(String packageName, String resName) {
        // Null or empty names return 0 without any reflection.
        if (resName == null || resName.length() == 0) {
            return 0;
        }
        try {
            // R$mipmap is the nested class that holds the ids. Any failure, such as a missing
            // class or field, returns 0.
            return Class.forName(packageName + ".R$mipmap").getField(resName).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
