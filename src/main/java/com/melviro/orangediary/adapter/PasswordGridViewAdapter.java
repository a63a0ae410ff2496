/*
 * Supplies a fixed twelve-key grid whose labels come from KEYS; the adapter holds no input state,
 * so digits, clearing and deleting are all handled by the click listener, going by position.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melviro.orangediary.R;

/**
 * Passcode keypad: positions 0-8 are 1-9, 9 clears, 10 is 0 and 11 deletes the last digit, as
 * PasswordActivity's click handler reads them.
 */
public class PasswordGridViewAdapter extends BaseAdapter {

    /**
     * The order must match the positions the click handler reads; moving an entry changes the
     * label shown without changing what that position does.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9",
            "清空", "0", "删除"};
    private final LayoutInflater layoutInflater;

    public PasswordGridViewAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return KEYS.length;
    }

    @Override
    public Object getItem(int position) {
        return KEYS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_password_key, null);
            viewHolder = new ViewHolder();
            viewHolder.keyText = convertView.findViewById(R.id.password_key_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, since a recycled cell may still hold another key's label.
        viewHolder.keyText.setText(KEYS[position]);
        return convertView;
    }

    static class ViewHolder {
        public TextView keyText;
    }
}
