/*
 * Collects an album's name and description and either saves them onto an existing album or starts
 * the chain that creates a new one. fromType picks the mode once in onCreate. submit then either
 * writes through DBManager and returns, or opens the photo chooser. onActivityResult moves through
 * the chain, using request 101 for the chosen photos and 102 for the captioned set. saveAlbum then
 * inserts the album row and returns its id, name and detail.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;

import java.util.ArrayList;
import java.util.Date;

/**
 * 创建相册 / 修改相册详情 (fromType 1).
 * Create: name and description, then photos (ChooseImageActivity, AddPhotoTextActivity), then the
 * album row. Edit: saves name and description.
 */
public class AddAlbumActivity extends BaseActivity {

    private EditText nameText;
    private EditText detailText;
    /**
     * 1 means edit an existing album. Any other value, including the default 0, means create.
     */
    private int fromType;
    /**
     * Id of the album being edited; unused when creating.
     */
    private String serId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_album);

        fromType = getIntent().getIntExtra("fromType", 0);
        serId = getIntent().getStringExtra("serId");

        TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
        ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
        headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
        Button headerGoBackButton = (Button) findViewById(R.id.header_goback_button);
        headerGoBackButton.setOnClickListener(v -> goback());
        Button headerConfirmButton = (Button) findViewById(R.id.header_confirm_button);
        headerConfirmButton.setOnClickListener(v -> submit());

        nameText = (EditText) findViewById(R.id.add_album_name_text);
        detailText = (EditText) findViewById(R.id.add_album_detail_text);

        // In edit mode the fields start from the albumName and albumDetail extras.
        if (fromType == 1) {
            headerTitleText.setText(R.string.edit_album_title);
            headerConfirmButton.setText(R.string.saveBtnText);
            nameText.setText(getIntent().getStringExtra("albumName"));
            detailText.setText(getIntent().getStringExtra("albumDetail"));
        } else {
            headerTitleText.setText(R.string.add_album_title);
            headerConfirmButton.setText(R.string.add_album_next);
        }
    }

    private void submit() {
        String name = nameText.getText().toString().trim();
        // Only the name is required, and trimming means a name made only of spaces is rejected
        // too.
        if (name.length() == 0) {
            Toast.makeText(this, "请输入相册名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (fromType == 1) {
            DBManager dbManager = new DBManager(this);
            // The name is stored trimmed and the detail as typed.
            dbManager.updateAlbum(serId, name, detailText.getText().toString());
            dbManager.closeDB();
            Intent intent = new Intent();
            // The edit path returns its values under nameText and detailText, not the keys that
            // saveAlbum returns.
            intent.putExtra("nameText", name);
            intent.putExtra("detailText", detailText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // fromType other than 1 goes through ChooseImageGridActivity and returns photoNames
            Intent intent = new Intent(this, ChooseImageActivity.class);
            // Both extras go to ChooseImageActivity, and the chosen names come back in
            // onActivityResult under request 101.
            intent.putExtra("fromType", 0);
            intent.putExtra("photoCount", 0);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == RESULT_OK) {
            ArrayList<String> photoNames = data.getStringArrayListExtra("photoNames");
            // An empty choice leaves the user on this screen with the typed fields intact, so
            // submit can be tried again.
            if (photoNames == null || photoNames.size() == 0) {
                Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
            } else {
                // No serId: AddPhotoTextActivity makes a new one and names the files serId_i.jpg
                Intent intent = new Intent(this, AddPhotoTextActivity.class);
                intent.putStringArrayListExtra("photoNames", photoNames);
                startActivityForResult(intent, 102);
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // The id created by AddPhotoTextActivity becomes both the album id and the cover name
            // prefix.
            saveAlbum(data.getStringExtra("serId"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // The album is a diary row of category 11
    private void saveAlbum(String newSerId) {
        // The name is read and trimmed again, matching the check in submit.
        String name = nameText.getText().toString().trim();
        String detail = detailText.getText().toString();
        // One instant feeds every date field, so the day, month, sort and create times all agree.
        Date currentDate = new Date();

        Diary diary = new Diary();
        diary.userId = SystemHelper.getUserId(this);
        // A new row: not deleted, not yet synced, with no remote id.
        diary.deleteFlag = "0";
        diary.synStatus = "0";
        diary.remoteId = "0";
        diary.version = "";
        diary.categoryId = "11"; // category_id
        diary.sceneImg = newSerId; // album id
        diary.context = name; // album name
        diary.sceneName = detail; // album detail
        diary.imagePath = newSerId + "_0.jpg"; // cover
        diary.lat = "0.0";
        diary.lon = "0.0";
        diary.city = "";
        diary.byteLength = "";
        // A fresh token from getRetryFlag for this row.
        diary.beikao1 = DateFormatHelper.getRetryFlag(currentDate);
        diary.beikao2 = "0";
        diary.beikao3 = "";
        diary.createYmd = DateFormatHelper.getYYYYMMDD(currentDate);
        diary.createYm = DateFormatHelper.getYYYYMM(currentDate);
        diary.createMd = DateFormatHelper.getMMDD(currentDate);
        diary.sortTime = DateFormatHelper.getSortTime(currentDate);
        diary.createTime = DateFormatHelper.getYMDHMS(currentDate);
        diary.updateTime = DateFormatHelper.getYMDHMS(currentDate);
        DBManager dbManager = new DBManager(this);
        dbManager.addDiary(diary);
        dbManager.closeDB();

        Intent intent = new Intent();
        intent.putExtra("serId", newSerId);
        intent.putExtra("albumName", name);
        // Returned so the caller can show the new album without reading it back.
        intent.putExtra("albumDetail", detail);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void goback() {
        // Leaves without a result, so the caller sees RESULT_CANCELED.
        finish();
    }
}
