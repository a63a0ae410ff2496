/*
 * Lets the user choose friends from the phone's contacts, starting from a list joined with
 * full-width commas that arrives in the intent extra "friendName". onCreate parses that string
 * into friendNames, then either asks for READ_CONTACTS or starts the background contact load. The
 * permission callback starts the same load once access is granted. The load's result builds the
 * list, and each tap on a row toggles that name in friendNames. save joins the selection back with
 * the same separator and returns it under the same key, while goback finishes without setting a
 * result.
 */
package com.melviro.orangediary.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.melviro.orangediary.AppInit;
import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.FriendListViewAdapter;
import com.melviro.orangediary.common.SystemHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * 设置自定义好友
 */
public class MomentFriendActivity extends BaseActivity {

    /**
     * Matched in onRequestPermissionsResult so that only the answer to this request starts the
     * contact load.
     */
    private static final int REQUEST_READ_CONTACTS_PERMISSION_CODE = 900; //权限请求码
    public ListView friendListView;
    public FriendListViewAdapter friendListViewAdapter;
    /**
     * Current selection: seeded from the intent, toggled by row clicks and serialized by save,
     * keeping insertion order.
     */
    private ArrayList<String> friendNames = new ArrayList<String>();
    /**
     * Kept so onDestroy can dismiss the loading dialog; it stays null until a load is started.
     */
    private GetCSDNLogoTask task;

    /**
     * 重写onCreate 方法，初始化窗口，读取联系人
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moment_friend);

        TextView titlebar_text = findViewById(R.id.header_title_text);
        titlebar_text.setText(R.string.custom_friend_title);

        ImageView gbImage = findViewById(R.id.header_bg_image);
        gbImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));

        Button go_back = findViewById(R.id.header_goback_button);
        go_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goback();
            }
        });


        Button modify_submit = findViewById(R.id.header_confirm_button);
        modify_submit.setText(R.string.saveBtnText);
        modify_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                save();
            }
        });

        // requireNonNull throws if the caller sent no "friendName" extra. Splitting on the
        // full-width comma matches the separator save writes back.
        String friendStr = Objects.requireNonNull(getIntent().getStringExtra("friendName"));
        String[] splits = friendStr.split("，");
        for (String s : splits) {
            // The length check drops empty pieces, so "A，，B" yields A and B, and an empty extra
            // adds nothing.
            if (s != null && s.length() > 0) {
                friendNames.add(s);
            }
        }

        // Without permission the load waits for the permission callback; otherwise it starts at
        // once.
        if (!checkReadContactsPermission()) {
            requestReadContactsPermissions();
        } else {
            task = new GetCSDNLogoTask(this);
            task.execute();
        }

    }

    /**
     * Runs only when the load found at least one name, so otherwise the list view gets no adapter.
     */
    private void createTableView(final List<String> friendList) {
        friendListView = findViewById(R.id.moment_friends_list);

        // The adapter receives friendNames, the list that clicks change, so notifyDataSetChanged
        // can redraw the selection state.
        friendListViewAdapter = new FriendListViewAdapter(friendList, this, friendNames);

        friendListView.setAdapter(friendListViewAdapter);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String s = friendList.get(position);
                // Toggle: a selected name is removed, and any other name is appended at the end,
                // so reselecting a name moves it to the end of the saved order.
                if (friendNames.contains(s)) {
                    friendNames.remove(s);
                } else {
                    friendNames.add(s);
                }
                friendListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 保存
     */
    public void save() {

        StringBuilder sb = new StringBuilder();

        // Puts the separator only between names: ["A","B"] gives "A，B", one name gives just that
        // name, and none gives an empty string.
        for (int i = 0; i < friendNames.size(); i++) {
            String s = friendNames.get(i);
            if (i == friendNames.size() - 1) {
                sb.append(s);
            } else {
                sb.append(s).append("，");
            }
        }
        Intent intent = new Intent();
        intent.putExtra("friendName", sb.toString());
        // The result is set before finish so the caller receives it together with RESULT_OK.
        setResult(RESULT_OK, intent);

        this.finish();
    }

    //返回时不保存
    private void goback() {
        // No setResult here, so the caller sees the default cancelled result and the selection is
        // discarded.
        this.finish();
    }

    private boolean checkReadContactsPermission() {

        // The check is made against the application context from AppInit, not this activity.
        return ContextCompat.checkSelfPermission(
                AppInit.getContextObject(),
                Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestReadContactsPermissions() {
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS_PERMISSION_CODE);
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested, so only the first result is checked; a denial leaves
        // the screen without a list and shows a toast.
        if (requestCode == REQUEST_READ_CONTACTS_PERMISSION_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                task = new GetCSDNLogoTask(this);
                task.execute();
            } else {
                Toast.makeText(this, "您尚未授予访问联系人的权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 点击 android.R.id.home 时关闭页面
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * 重写系统方法，Activity可见
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 重写系统方法，Activity暂停
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A screen closed while contacts still load (e.g. on rotation) closes the loading dialog with it.
     */
    @Override
    protected void onDestroy() {
        // The dialog is created together with the task, so a non-null task always has one to
        // dismiss.
        if (task != null) {
            task.dialog.dismiss();
        }
        super.onDestroy();
    }

    public class GetCSDNLogoTask extends AsyncTask<Void, Void, List<String>> {

        /**
         * The dialog is shown when the task is constructed, before execute runs, and is dismissed
         * in onPostExecute or onCancelled, or when the screen is destroyed first.
         */
        final ProgressDialog dialog = ProgressDialog.show(MomentFriendActivity.this, "", "加载中...");

        private Context context;

        /**
         * The context is the activity, used only to reach its ContentResolver.
         */
        private GetCSDNLogoTask(Context c) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            // A set removes duplicate names, because a contact with several numbers yields one
            // phone row per number, each carrying the same display name.
            HashSet<String> friends = new HashSet<>();
            ContentResolver resolver = context.getContentResolver();

            Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);

            // Walks every contact, and runs a phone query only for those whose HAS_PHONE_NUMBER is
            // above zero.
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                int hasPhoneNumber = cursor.getInt(columnIndex);
                if (hasPhoneNumber > 0) {
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // The contact id is bound through the "=?" placeholder instead of being joined
                    // into the selection string.
                    Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                            new String[]{contactId}, null);
                    if (null != phones) {
                        while (phones.moveToNext()) {
                            String friend = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            friends.add(friend);
                        }
                    }
                    // Each per-contact cursor is closed before moving on, so open cursors do not
                    // pile up across many contacts.
                    if (phones != null && !phones.isClosed()) {
                        phones.close();
                    }
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            // Copies the set into a list, so rows appear in hash order rather than sorted by name.
            return new ArrayList<>(friends);
        }


        @Override
        protected void onPostExecute(List<String> friends) {
            // The dialog goes away even when nothing was found; the table is built only for a
            // non-empty result.
            dialog.dismiss();
            if (null != friends && friends.size() > 0) {
                createTableView(friends);
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled, so the dialog is still
            // dismissed.
            dialog.dismiss();
        }
    }

}
