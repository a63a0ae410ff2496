/*
 * Shows the photos of one album, selected by the "serId" extra, as a list in which each photo's
 * description can be edited, and saves the descriptions back. getData reads the album's photos
 * from the database, turns each photo name into a local or remote display path, and builds a
 * parallel list of existing descriptions. Both lists go to the adapter. submitAlbum reads the
 * edited text from the adapter by position, updates each photo by its id, and finishes with
 * RESULT_OK.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.EditPhotoTextListViewAdapter;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentCommon;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.view.entity.PhotoAndTextEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑相册照片描述页面
 */
public class EditPhotoTextActivity extends BaseActivity {

    // 控件
    private EditPhotoTextListViewAdapter editPhotoTextViewAdapter;
    private DBManager dbManager;
    // 相册相关
    private String serId;
    /**
     * Both lists are filled once by getData before the adapter is built. Index i in each refers to
     * the same photo, and also to index i in the adapter's contents.
     */
    private final List<PhotoAndTextEntity> photoList = new ArrayList<>();
    private final List<HashMap<Integer, String>> photoDetailList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_album_photo_text);
        // Header
        TextView titleText = findViewById(R.id.header_title_text);
        titleText.setText(R.string.update_photo_detail);
        ImageView headerImage = findViewById(R.id.header_bg_image);
        headerImage.setBackgroundColor(Color.parseColor(SystemHelper
                .getThemeColor()));
        // goBack
        Button gobackButton = findViewById(R.id.header_goback_button);

        gobackButton.setOnClickListener(v -> goback());
        // 完成按钮
        Button submitButton = findViewById(R.id.header_confirm_button);
        submitButton.setText(R.string.diaryEditSaveBtnText);
        submitButton.setOnClickListener(v -> submitAlbum());
        // 初始化DB
        dbManager = new DBManager(this);
        // 获取传输参数
        Intent intentIn = getIntent();
        serId = intentIn.getStringExtra("serId");

        // 初始化相册
        getData();
        ListView listView = findViewById(R.id.add_album_photo_list);
        editPhotoTextViewAdapter = new EditPhotoTextListViewAdapter(this,photoList,photoDetailList);
        listView.setAdapter(editPhotoTextViewAdapter);
        // Item clicks do nothing; the descriptions are edited inside the rows.
        listView.setOnItemClickListener((parent, itemView, position, id) -> {});
    }

    private void getData() {
        String userId = SystemHelper.getUserId(this);
        List<PhotoAndTextEntity> albumPhotoEntities = dbManager.queryAlbumPhoto(serId);
        for (int i = 0; i < albumPhotoEntities.size(); i++) {
            PhotoAndTextEntity albumPhotoEntity = albumPhotoEntities.get(i);
            // A photo found locally gets the local image URL prefix; otherwise a remote path is
            // built from the user id and name, with the "diaryListCommon320" processing style.
            File f = new File(SystemHelper.getFileExistsPathByName(albumPhotoEntity.getPhotoName()));
            if (f.exists()) {
                albumPhotoEntity.setPhotoName(ConstentCommon.IMAGE_SD_URL_PATH + albumPhotoEntity.getPhotoName());
            } else {
                albumPhotoEntity.setPhotoName(ConstentCommon.OSS_USER_PATH + userId + "/" + albumPhotoEntity.getPhotoName() + "?x-oss-process=style/diaryListCommon320");
            }
            photoList.add(albumPhotoEntity);
            HashMap<Integer, String> photoDetail = new HashMap<>();
            // Each map holds a single entry keyed by the photo's position, for example the third
            // photo gives {2: its description}.
            photoDetail.put(i, albumPhotoEntity.getPhotoDetail());
            photoDetailList.add(photoDetail);
        }

    }

    private void submitAlbum() {
        for (int i = 0; i < photoList.size(); i++) {
            PhotoAndTextEntity photoEntity = photoList.get(i);
            // Assumes the adapter holds a text for every position. Every photo is updated,
            // including photos whose text did not change.
            String contentText = editPhotoTextViewAdapter.contents.get(i);
            dbManager.updateAlbumPhotoText(photoEntity.getPhotoId(), contentText);
        }
        completeSave();
    }

    private void completeSave() {
        setResult(RESULT_OK);
        EditPhotoTextActivity.this.finish();
    }

    private void goback() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbManager != null) {
            // Closes the database manager opened in onCreate.
            dbManager.closeDB();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
