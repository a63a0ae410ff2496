/*
 * List adapter where each row shows a photo, loaded through BitmapCache, and an EditText for its
 * caption. Typed text is kept in the shared contents map, keyed by row position, because recycled
 * rows would otherwise lose or mix captions. The EditText's tag always holds the row's current
 * position. The one listener attached per inflated row reads that tag at change time, so text
 * follows recycling. All rows report as disabled for list clicks.
 */
package com.melviro.orangediary.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.BitmapCache;
import com.melviro.orangediary.view.entity.PhotoAndTextEntity;

import java.util.HashMap;
import java.util.List;

public class AddPhotoTextListViewAdapter extends BaseAdapter {
  final String TAG = this.getClass().getSimpleName();
  /**
   * Caption text by row position, written by every listener and read back in getView. It is
   * public, so it can be read outside the adapter.
   */
  public HashMap<Integer, String> contents = new HashMap<>();
  /**
   * The image view's tag, set in getView, is compared with the first extra value the cache passes
   * back. A mismatch means the view has since been reused for another row, so the bitmap is
   * dropped rather than shown in the wrong row.
   */
  BitmapCache.ImageCallback callback = (imageView, bmp, objects) -> {
    if (imageView == null || bmp == null) {
      Log.e(TAG, "callback, bmp null");
    } else if ((objects[0] == null)
            || (!objects[0].equals(imageView.getTag()))) {
      Log.e(TAG, "callback, bmp not match");
    } else {
      imageView.setImageBitmap(bmp);
    }
  };
  private final List<PhotoAndTextEntity> photoList;
  private final Activity act;
  BitmapCache cache;

  public AddPhotoTextListViewAdapter(Activity act, List<PhotoAndTextEntity> photoList) {
    this.act = act;
    this.photoList = photoList;
    cache = new BitmapCache();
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
      convertView = LayoutInflater.from(act).inflate(
              R.layout.item_add_photo_text, null);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
      // Created only once per inflated view and bound to the holder, not to a position. That is
      // why it reads the position from the tag instead of capturing it.
      MyTextChangedListener listener = new MyTextChangedListener(holder, contents);
      holder.photoText.addTextChangedListener(listener);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    PhotoAndTextEntity entity = photoList.get(position);


    holder.photoImage.setTag(entity.getPhotoName());
    cache.displayBmp(holder.photoImage, "", entity.getPhotoName(), callback);

    // The tag must be set before the setText calls below. setText fires afterTextChanged, which
    // reads this tag; set afterwards, the restored text would be stored under the view's previous
    // position.
    holder.photoText.setTag(position);
    //如果contents中存有这个Index,说明之前至少写过一个字在他上面
    if (!TextUtils.isEmpty(contents.get(position))) {
      holder.photoText.setText(contents.get(position));
    } else {
      holder.photoText.setText("");
    }
    // A second, keyed tag on the root; it does not replace the ViewHolder tag set on first
    // inflation.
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
      if (holder != null && contents != null) {
        // Unboxes the Integer tag. getView sets it before any setText, so it is present whenever
        // text changes.
        int index = (int) holder.photoText.getTag(); // 取出存储的index
        contents.put(index, s.toString());
      }
    }
  }
}
