package com.melviro.orangediary.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.orangediary.R;
import com.melviro.orangediary.view.entity.PhotoAndTextEntity;

import java.util.HashMap;
import java.util.List;

/**
 * Album photos with editable captions. contents starts with every photo's caption, so rows never
 * scrolled to keep theirs when saved. photoName is already a file:// or https:// URI.
 */
public class EditPhotoTextListViewAdapter extends BaseAdapter {
    public HashMap<Integer, String> contents = new HashMap<>();
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_stub)
            .showImageForEmptyUri(R.mipmap.ic_empty)
            .showImageOnFail(R.mipmap.lost_photo)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final List<PhotoAndTextEntity> photoList;
    private final Activity act;

    public EditPhotoTextListViewAdapter(Activity act, List<PhotoAndTextEntity> photoList,
                                        List<HashMap<Integer, String>> photoDetailList) {
        this.act = act;
        this.photoList = photoList;
        for (HashMap<Integer, String> detail : photoDetailList) {
            contents.putAll(detail);
        }
    }

    @Override
    public int getCount() {
        return photoList == null ? 0 : photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoList == null ? null : photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(R.layout.item_add_photo_text, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            holder.photoText.addTextChangedListener(new MyTextChangedListener(holder, contents));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoAndTextEntity entity = photoList.get(position);
        imageLoader.displayImage(entity.getPhotoName(), holder.photoImage, options);

        // The tag must change before setText, whose watcher stores the text under the tag's index.
        holder.photoText.setTag(position);
        if (!TextUtils.isEmpty(contents.get(position))) {
            holder.photoText.setText(contents.get(position));
        } else {
            holder.photoText.setText("");
        }
        convertView.setTag(R.id.item_root, position);
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public static class ViewHolder {
        public ImageView photoImage;
        public EditText photoText;

        public ViewHolder(View root) {
            photoImage = (ImageView) root.findViewById(R.id.add_photo_text_image);
            photoText = (EditText) root.findViewById(R.id.add_photo_text_context);
        }
    }

    public static class MyTextChangedListener implements TextWatcher {
        public HashMap<Integer, String> contents;
        public ViewHolder holder;

        public MyTextChangedListener(ViewHolder holder, HashMap<Integer, String> contents) {
            this.holder = holder;
            this.contents = contents;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int index = (int) holder.photoText.getTag();
            contents.put(index, s.toString());
        }
    }
}
