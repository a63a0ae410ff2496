/*
 * Wraps Universal Image Loader so screens can show local files as thumbnails with one shared,
 * prebuilt set of display options.
 */
package com.melviro.orangediary.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Image loading helpers on top of Universal Image Loader (set up by AppInit).
 */
public class ImageUtils {

    /**
     * Kept in memory and decoded at about the size of the view, so a grid of thumbnails stays small.
     */
    private static final DisplayImageOptions SMALL_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**
     * Shows a thumbnail of the local image at the absolute path, loaded in the background.
     */
    public static void loadLocalSmallPic(Context context, String path, ImageView imageView) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView, SMALL_OPTIONS);
    }
}
