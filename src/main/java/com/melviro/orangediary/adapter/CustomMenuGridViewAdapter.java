/*
 * Shows a grid of menu icons whose drawable resources are found from image file names. getView
 * turns each name into a resource name and looks up its id through ImageNameUtil for this app's
 * package.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.ImageNameUtil;

//自定义菜单网格列表适配器类
public class CustomMenuGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * The array must be non-null, because getCount reads its length without a check.
     */
    private String[] listItems;

    public CustomMenuGridViewAdapter(Context context,String[] listItems){
        this.context = context;
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.length;
    }

    @Override
    public Object getItem(int position) {
        return listItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_menu_grid_item,null);

            viewHolder = new ViewHolder();
            viewHolder.customMenuImage = (ImageView) convertView.findViewById(R.id.custom_menu_grid_image);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // The ".png" suffix is removed and hyphens become underscores, because Android resource
        // names cannot contain "-". For example "menu-a.png" becomes "menu_a".
        int backgroundId = ImageNameUtil.getDrawableId("com.melviro.orangediary",listItems[position].replace(".png","").replace("-","_"));
        viewHolder.customMenuImage.setBackgroundResource(backgroundId);

        return convertView;
    }

    static class ViewHolder{
        public ImageView customMenuImage;
    }
}
