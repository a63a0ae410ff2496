/*
 * Lists CustomMenu entries, each with an icon, a name and a check mark. Each icon's drawable id
 * comes from its image file name through ImageNameUtil. The check mark appears on every row whose
 * menuName equals the adapter's public menuName field.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.db.entity.CustomMenu;

import java.util.ArrayList;

//自定义菜单列表适配器类
public class CustomMenuListViewAdapter extends BaseAdapter {

    private ArrayList<CustomMenu> menuList = null;
    private LayoutInflater layoutInflater = null;

    /**
     * The name of the currently chosen menu. It must be non-null, since getView calls equals on
     * it. Changing it affects rows only when they are bound again.
     */
    public String menuName;

    public CustomMenuListViewAdapter(ArrayList<CustomMenu> menuList,Context context,String menuName){
        this.menuName = menuName;
        this.menuList = menuList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (this.menuList == null ? 0  : this.menuList.size());
    }

    @Override
    public Object getItem(int position) {
        return (this.menuList == null ? null  : this.menuList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // customMenu is non-null while the list is non-null, because a null list gives a count of
        // 0.
        CustomMenu customMenu = (CustomMenu) getItem(position);
        ViewHolder viewHolder = null;

        if (convertView == null){
            convertView = this.layoutInflater.inflate(R.layout.custom_menu_list_item,null);

            viewHolder = new ViewHolder();
            viewHolder.menuImage = (ImageView) convertView.findViewById(R.id.custom_menu_image);
            viewHolder.menuSelectImage = (ImageView) convertView.findViewById(R.id.custom_menu_select);
            viewHolder.menuName = (TextView) convertView.findViewById(R.id.custom_menu_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name is turned into a resource name the same way as in the grid adapter, e.g.
        // "menu-a.png" becomes "menu_a".
        int backgroundId = ImageNameUtil.getDrawableId("com.melviro.orangediary",customMenu.menuImage.replace(".png","").replace("-","_"));
        viewHolder.menuImage.setBackgroundResource(backgroundId);
        viewHolder.menuName.setText(customMenu.menuName);

        // Names are compared, not objects, so if names repeat, each row with the selected name is
        // checked.
        if (this.menuName.equals(customMenu.menuName)){
            viewHolder.menuSelectImage.setVisibility(View.VISIBLE);
            viewHolder.menuSelectImage.setBackgroundResource(R.mipmap.checkbox_yes);
        }else{
            // A recycled row must hide the mark explicitly. Its background is left as it was but
            // not shown.
            viewHolder.menuSelectImage.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder{
        public ImageView menuImage;
        public TextView menuName;
        public ImageView menuSelectImage;
    }
}
