/*
 * Grid adapter for the album overview. Each cell shows an album's cover image, loaded
 * asynchronously by Universal Image Loader, a frame drawn as the background, and the album name.
 * Both the layout inflation and the findViewById lookups happen only once per cell view, with the
 * ViewHolder kept under a tag keyed by the layout id.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.orangediary.R;
import com.melviro.orangediary.view.entity.AlbumEntity;

import java.util.List;

public class AlbumGridViewAdapter extends ArrayAdapter<AlbumEntity> {

  //基础图片选项
  DisplayImageOptions options = new DisplayImageOptions.Builder()
          .showImageOnLoading(R.mipmap.ic_stub)
          .showImageForEmptyUri(R.mipmap.ic_empty)
          .showImageOnFail(R.mipmap.lost_photo)
          .cacheInMemory(false)
          .cacheOnDisk(true)
          .build();
  /**
   * Shared library singleton. It must already be configured with init before any cell is drawn, as
   * the library requires.
   */
  private final ImageLoader imageLoader = ImageLoader.getInstance();
  private final String imageUrlPath = "file://" + Environment.getExternalStorageDirectory() + "/maydiary/images/";

  public AlbumGridViewAdapter(Context context, int res, List<AlbumEntity> albumEntityList) {
    super(context, res, albumEntityList);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    AlbumEntity entry = getItem(position);
    ViewHolder viewHolder;
    //使用已保存的convertView，这样可以避免每次都调用layout.inflate()加载布局
    if (convertView != null) {
      // Read with the same layout-id key used when the holder was stored. A plain getTag() would
      // return nothing here.
      viewHolder = (ViewHolder) convertView
              .getTag(R.layout.album_main_grid_item);
    } else {
      viewHolder = new ViewHolder();
      convertView = LayoutInflater.from(getContext()).inflate(
              R.layout.album_main_grid_item, null);
      viewHolder.albumPhotoImage = (ImageView) convertView
              .findViewById(R.id.album_main_photo_image);
      viewHolder.albumKuangImage = (ImageView) convertView
              .findViewById(R.id.album_main_kuang_image);
      viewHolder.albumNameText = (TextView) convertView
              .findViewById(R.id.album_main_name_text);
      //保存viewHolder，这样可以避免每次都调用findViewById()加载控件
      convertView.setTag(R.layout.album_main_grid_item, viewHolder);
    }

    if (position == 0) {
      //用UniversalImageLoader显示图片
      imageLoader.displayImage(entry.getAlbumPhoto(), viewHolder.albumPhotoImage, options);
      viewHolder.albumKuangImage.setBackgroundResource(R.mipmap.album_main);
      viewHolder.albumNameText.setText(entry.getAlbumName());
    } else {
      //用UniversalImageLoader显示图片
      imageLoader.displayImage(entry.getAlbumPhoto(), viewHolder.albumPhotoImage, options);
      viewHolder.albumKuangImage.setBackgroundResource(R.mipmap.album_main);
      viewHolder.albumNameText.setText(entry.getAlbumName());
    }

    return convertView;
  }

  //利用ViewHolder静态类来保存子项控件的实体，对控件的加载加以优化
  static class ViewHolder {
    public ImageView albumPhotoImage;
    public ImageView albumKuangImage;
    public TextView albumNameText;
  }

}
