/*
 * Returns the ticked photos to the caller as a list of strings.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;

/**
 * The photos of one device folder, as ChooseAlbumPhotos shows them; several can be ticked, confirm returns their
 * paths as photoNames.
 */
public class ChooseImageGridActivity extends ChooseAlbumPhotos {

    /**
     * The parent's photoList is sent back as photoNames, and the screen then closes.
     */
    @Override
    protected void selectComplete() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("photoNames", photoList);
        setResult(RESULT_OK, intent);
        finish();
    }
}
