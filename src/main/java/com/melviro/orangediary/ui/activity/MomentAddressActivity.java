/*
 * Lets the user pick or add a place name for a moment and returns the choice to the caller. Saved
 * places are one comma-joined string under the preference key "customAddress", split into the list
 * rows. Tapping a row toggles it as the current selection in addressName, which the adapter also
 * reads to mark the row. Confirming or adding with typed text first appends that text to the
 * stored string. Either path then returns addressName in the "addressName" extra with RESULT_OK.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.AddressListViewAdapter;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;

public class MomentAddressActivity extends BaseActivity {
    /**
     * Starts as an empty array, so the adapter shows zero rows when nothing is saved.
     */
    private String[] addrs = {};
    public ListView addressListView;
    public AddressListViewAdapter addressListViewAdapter;
    private EditText addressEditText;
    private String addressName = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moment_address);

        //初始化头部
        TextView titleText = (TextView)findViewById(R.id.header_title_text);
        titleText.setText(R.string.custom_address_title);
        ImageView headerBgImage = (ImageView)findViewById(R.id.header_bg_image);
        headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
        //goback button
        Button gobackButton = (Button)findViewById(R.id.header_goback_button);
        gobackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goback();
            }
        });
        Button confirmButton = (Button)findViewById(R.id.header_confirm_button);
        confirmButton.setText(R.string.saveBtnText);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Typed text takes precedence: it is stored and returned. With an empty field,
                // confirm returns the current list selection, which may be empty.
                if(addressEditText.getText().length() > 0) {
                    addressName = addressEditText.getText().toString();
                    insertCustomAddress();
                }
                save();
            }
        });

        addressName = getIntent().getStringExtra("addressName");
        addressEditText = (EditText) findViewById(R.id.add_address_edittext);
        addressListView = (ListView) findViewById(R.id.moment_address_list);
        Button addAddressButton = (Button) findViewById(R.id.add_address_button);
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike confirm, the add button never returns without text; it shows a toast
                // instead.
                if(addressEditText.getText().length() > 0) {
                    addressName = addressEditText.getText().toString();
                    insertCustomAddress();
                    save();
                }else {
                    Toast.makeText(MomentAddressActivity.this, "请输入地点名称", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //读取本地常用地点
        String address = PreferencesUtils.getString(MomentAddressActivity.this, "customAddress", "");
        if(address!=null && address.length()>0) {
            // For example, "Home,Office" becomes two rows, "Home" and "Office", in stored order.
            addrs = address.split(",");
        }
        //初始化列表
        addressListViewAdapter = new AddressListViewAdapter(addrs, this, addressName);
        addressListView.setAdapter(addressListViewAdapter);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position indexes addrs directly, so the adapter must show the rows in the
                // same order as the array.
                String address = addrs[position];
                // Tapping the selected row clears the selection, and tapping any other row selects
                // it. The adapter field is updated before notifyDataSetChanged so the redraw shows
                // the new mark.
                if(address.equals(addressName)) {
                    addressName = "";
                }else {
                    addressName = address;
                }

                addressListViewAdapter.addressName = addressName;
                //重新更新列表
                addressListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends without checking for duplicates, so adding a name that already exists stores it
     * twice. For example, "Home" plus "Park" is saved as "Home,Park", and an empty store becomes
     * just "Park".
     */
    private void insertCustomAddress() {
        if(addressName.length() > 0 ) {
            //把地点插入到常用地点
            String address = PreferencesUtils.getString(MomentAddressActivity.this, "customAddress", "");
            if(address!=null && address.length()>0) {
                address = address + "," + addressName;
            }else {
                address = addressName;
            }
            PreferencesUtils.putString(MomentAddressActivity.this, "customAddress", address);
        }
    }

    /**
     * Ends the screen with RESULT_OK and the current addressName, even when it is empty.
     */
    public void save() {
        Intent intent = new Intent();
        intent.putExtra("addressName", addressName);
        setResult(RESULT_OK, intent);
        finish();
    }
    //gobackButton click
    private void goback() {
        finish();
    }

    //方法一：返回图标
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the action bar's up item. It closes the screen without setting a
        // result.
        if(id==android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //活动界面显示时调用
    public void onResume() {
        super.onResume();
    }

    //活动界面失去焦点时调用
    public void onPause() {
        super.onPause();
    }
}
