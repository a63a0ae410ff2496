/*
 * Grid adapter for one album's photos. Each cell's ImageView is filled asynchronously by Universal
 * Image Loader from the entity's photo path. The ViewHolder is stored under a tag keyed by the
 * layout id, so each convertView is inflated and searched only once.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.orangediary.R;
import com.melviro.orangediary.view.entity.AlbumDetailEntity;

import java.util.List;

public class AlbumDetailGridViewAdapter extends ArrayAdapter<AlbumDetailEntity> {

  //基础图片选项
  DisplayImageOptions options = new DisplayImageOptions.Builder()
          .showImageOnLoading(R.mipmap.ic_stub)        //加载过程中显示的等待图
          .showImageForEmptyUri(R.mipmap.ic_empty)        //path为空时显示的等待图
          .showImageOnFail(R.mipmap.lost_photo)           //path错误，无法获取图片时显示
          .cacheInMemory(false)                //是否缓存在内存中,即加载过的图片在内存中缓存
          .cacheOnDisk(true)                  //是否缓存在磁盘中
          .build();
  /**
   * Shared library singleton. It must already be configured with init before getView runs, as the
   * library requires.
   */
  private final ImageLoader imageLoader = ImageLoader.getInstance();

  public AlbumDetailGridViewAdapter(Context context, int res,
                                    List<AlbumDetailEntity> albumDetailEntityList) {
    super(context, res, albumDetailEntityList);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    AlbumDetailEntity entry = getItem(position);
    ViewHolder viewHolder;
    //使用已保存的convertView，这样可以避免每次都调用layout.inflate()加载布局
    if (convertView != null) {
      // Must use the same key as the setTag call below. A plain getTag() would not return this
      // holder.
      viewHolder = (ViewHolder) convertView
              .getTag(R.layout.album_detail_grid_item);
    } else {
      viewHolder = new ViewHolder();
      convertView = LayoutInflater.from(getContext()).inflate(
              R.layout.album_detail_grid_item, null);
      viewHolder.albumDetailPhoto = (ImageView) convertView
              .findViewById(R.id.album_detail_photo_image);
      //保存viewHolder，这样可以避免每次都调用findViewById()加载控件
      convertView.setTag(R.layout.album_detail_grid_item, viewHolder);
    }
    //用UniversalImageLoader显示图片
    imageLoader.displayImage(entry.getPhotoPath(),
            viewHolder.albumDetailPhoto, options);
    return convertView;
  }

  //利用ViewHolder静态类来保存子项控件的实体，对控件的加载加以优化
  static class ViewHolder {
    public ImageView albumDetailPhoto;
  }

}
