/*
 * Shows an album grid backed by ArrayAdapter's own list of DefaultAlbumEntity. getView inflates
 * its own cell layout and keeps a holder under a tag keyed by that layout id. It then hands each
 * album's getAlbumName value to the shared Universal Image Loader as the image URI.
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
import com.melviro.orangediary.view.entity.DefaultAlbumEntity;

import java.util.List;

//默认相册主页网格视图适配器类
public class DefaultAlbumGridViewAdapter extends ArrayAdapter<DefaultAlbumEntity>{

    //加载器设置
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_stub)
            .showImageForEmptyUri(R.mipmap.ic_empty)
            .showImageOnFail(R.mipmap.lost_photo)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();

    private final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The resource id goes to ArrayAdapter, but getView inflates default_album_main_grid_item
     * itself, so that id is not used for cells.
     */
    public DefaultAlbumGridViewAdapter(Context context, int resource, List<DefaultAlbumEntity> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DefaultAlbumEntity album = getItem(position);
        ViewHolder viewHolder = null;
        View view;
        if (convertView != null){
            view = convertView;
            // The holder is read under the same layout-id key it was stored with, so other tags on
            // the view do not clash with it.
            viewHolder = (ViewHolder) view.getTag(R.layout.default_album_main_grid_item);
        }else{
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.default_album_main_grid_item, null);
            viewHolder.albumPhotoImage = (ImageView) view.findViewById(R.id.default_album_main_photo_image);
            view.setTag(R.layout.default_album_main_grid_item, viewHolder);
        }

        // getAlbumName is used as the image URI. A null or empty value shows ic_empty, and a
        // failed load shows lost_photo. Loading is asynchronous and cached on disk only.
        imageLoader.displayImage(album.getAlbumName(), viewHolder.albumPhotoImage, options);
        return view;
    }

    static class ViewHolder{
        public ImageView albumPhotoImage;
    }
}
