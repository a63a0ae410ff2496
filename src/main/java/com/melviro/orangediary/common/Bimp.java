/*
 * Both public loaders go through decode, which reads a file twice: once for its size only, then
 * for its pixels at the power-of-two sample that fits the limit.
 */
package com.melviro.orangediary.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for photos chosen from the gallery and their copies in the app folder.
 */
public class Bimp {

    /**
     * Longest side a saved photo copy may keep.
     */
    private static final int MAX_SIZE = 1280;

    /**
     * Longest side of the small photo button image.
     */
    static final int THUMB_SIZE = 256;

    /**
     * Decodes the image at an absolute path, down-sampled so both sides fit MAX_SIZE.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        return decode(path, MAX_SIZE);
    }

    /**
     * A small bitmap of a photo saved in maydiary/images by name, or null when it is absent.
     */
    public static Bitmap getBitmap(String photoName) {
        // A missing file and a failed read both give null instead of an exception.
        String path = SystemHelper.getFileExistsPathByName(photoName);
        if (!new File(path).exists()) {
            return null;
        }
        try {
            return decode(path, THUMB_SIZE);
        } catch (IOException e) {
            return null;
        }
    }

    static Bitmap decode(String path, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // Example: a 4000x3000 photo with MAX_SIZE 1280 tries 2000x1500, then 1000x750, so sample
        // becomes 4; with THUMB_SIZE 256 it goes on to 16, giving 250x187.
        while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) {
            sample *= 2;
        }
        // A fresh Options leaves inJustDecodeBounds false, so the second pass returns a bitmap.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
