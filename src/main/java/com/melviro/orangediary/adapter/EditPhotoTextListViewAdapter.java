/*
 * Extends the add-caption adapter for editing: its constructor seeds the parent's contents map
 * from saved caption maps, and getView lets the parent bind the row, then loads the photo into the
 * row's photoImage with Universal Image Loader.
 */
package com.melviro.orangediary.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.orangediary.R;
import com.melviro.orangediary.view.entity.PhotoAndTextEntity;

import java.util.HashMap;
import java.util.List;

/**
 * Album photos with editable captions, as AddPhotoTextListViewAdapter shows them. contents starts with every
 * photo's caption, so rows never scrolled to keep theirs when saved. photoName is already a file:// or https://
 * URI, so the image loader shows it.
 */
public class EditPhotoTextListViewAdapter extends AddPhotoTextListViewAdapter {

    /**
     * Photos are cached on disk but not in memory, with placeholder images while loading, for an
     * empty URI and on failure.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_stub)
            .showImageForEmptyUri(R.mipmap.ic_empty)
            .showImageOnFail(R.mipmap.lost_photo)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();

    public EditPhotoTextListViewAdapter(Activity act, List<PhotoAndTextEntity> photoList,
                                        List<HashMap<Integer, String>> photoDetailList) {
        super(act, photoList);
        // Maps are merged in list order, so when two maps share a key the later map's caption
        // wins.
        for (HashMap<Integer, String> detail : photoDetailList) {
            contents.putAll(detail);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        PhotoAndTextEntity entity = (PhotoAndTextEntity) getItem(position);
        // The row's tag must be the parent's ViewHolder, or this cast throws.
        ImageLoader.getInstance().displayImage(entity.getPhotoName(), ((ViewHolder) view.getTag()).photoImage, options);
        return view;
    }
}
