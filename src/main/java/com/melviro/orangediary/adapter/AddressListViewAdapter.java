/*
 * Adapter for a list of address strings. Each row shows the address, plus a checkbox icon only
 * when it equals addressName. The public addressName field is re-read on every getView call, so
 * the marked row follows its current value.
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

public class AddressListViewAdapter extends BaseAdapter {
  public String addressName;
  private String[] addressList = null;
  private LayoutInflater layoutInflater;

  public AddressListViewAdapter(String[] addressList, Context context,
                                String addressName) {
    this.addressName = addressName;
    this.addressList = addressList;
    layoutInflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return addressList == null ? 0 : addressList.length;
  }

  @Override
  public Object getItem(int position) {
    return addressList == null ? null : addressList[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Goes through getItem, so a null array is handled there. In that case getCount is 0 and
    // getView is not reached.
    String address = (String) getItem(position);

    ViewHolder holder;
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.item_address, null);

      holder = new ViewHolder();
      holder.addrSelectImage = (ImageView) convertView
              .findViewById(R.id.address_select);
      holder.addressName = (TextView) convertView
              .findViewById(R.id.address_name_text);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.addressName.setText(address);

    // addressName must be non-null. Only an exact string match marks the row.
    if (addressName.equals(address)) {
      holder.addrSelectImage.setVisibility(View.VISIBLE);
      holder.addrSelectImage.setImageResource(R.mipmap.checkbox_yes);
    } else {
      // The icon is reset on every row because converted views may still show a previous row's
      // mark. GONE also frees the icon's space.
      holder.addrSelectImage.setVisibility(View.GONE);
    }

    return convertView;
  }

  static class ViewHolder {
    public ImageView addrSelectImage;
    public TextView addressName;
  }

}
