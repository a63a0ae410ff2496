/*
 * Shows the photos picked on the previous screen as a list where the user types a caption for each
 * one, then saves them on confirm. onCreate reads the album id and photo paths from the intent and
 * builds the adapter from getPhotoList. The confirm button runs UpdateTextTask, which saves a
 * scaled copy of each image and writes one Photo row and one Resource row per image. It then hands
 * the album id back to the caller through completeSave. The saving flag is shared by onDestroy and
 * onPostExecute so that whichever of them runs last closes the database.
 */
package com.melviro.orangediary.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.AddPhotoTextListViewAdapter;
import com.melviro.orangediary.common.Bimp;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.FileUtils;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Photo;
import com.melviro.orangediary.db.entity.Resource;
import com.melviro.orangediary.view.entity.PhotoAndTextEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动veiw，添加图片详情（增加相册）
 */
public class AddPhotoTextActivity extends BaseActivity {

    /**
     * Its contents list holds the caption typed for each row, and doInBackground reads it by the
     * same index as photoArray.
     */
    private AddPhotoTextListViewAdapter addPhotoTextViewAdapter;

    /**
     * onCreate replaces this with the "photoNames" extra, and position i here matches row i of the
     * list and caption i.
     */
    private List<String> photoArray = new ArrayList<>();
    /**
     * Album id from the intent; when it is null or empty the save task starts a new album id
     * instead.
     */
    private String serId;
    /**
     * Opened in onCreate and closed either in onDestroy or, if a save is still running then, in
     * onPostExecute.
     */
    private DBManager dbManager;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog proDialog;
    // True while the save task runs: the database then stays open past onDestroy until it ends.
    private boolean saving;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_album_photo_text);

        TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
        headerTitleText.setText(R.string.add_photo_detail);

        ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
        headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));

        Button headerGoBackButton = (Button) findViewById(R.id.header_goback_button);
        headerGoBackButton.setOnClickListener(v -> goback());

        Button headerConfirmButton = (Button) findViewById(R.id.header_confirm_button);
        headerConfirmButton.setText(R.string.choosePhotoConfirmBtnText);
        headerConfirmButton.setOnClickListener(v -> submitAlbum());

        dbManager = new DBManager(this);
        serId = getIntent().getStringExtra("serId");
        // Both extras are read before the adapter is built, because getPhotoList walks photoArray.
        photoArray = getIntent().getStringArrayListExtra("photoNames");

        ListView lv = (ListView) findViewById(R.id.add_album_photo_list);
        addPhotoTextViewAdapter = new AddPhotoTextListViewAdapter(this,getPhotoList());
        lv.setAdapter(addPhotoTextViewAdapter);

        lv.setOnItemClickListener((parent, view, index, id) -> {

        });
    }

    /**
     * Wraps each path in an entity with only the photo name set, keeping order, so two paths give
     * two rows.
     */
    public List<PhotoAndTextEntity> getPhotoList(){
        List<PhotoAndTextEntity> photoAndTextList = new ArrayList<>();
        for(int i=0;i<photoArray.size();i++){
            PhotoAndTextEntity data = new PhotoAndTextEntity();
            data.setPhotoName(photoArray.get(i));
            photoAndTextList.add(data);
        }
        return photoAndTextList;
    }

    //相册提交
    private void submitAlbum(){
        // The flag is set before the task starts, so an onDestroy that arrives mid-save leaves the
        // database open for the background loop.
        saving = true;
        new UpdateTextTask().execute();
    }

    //后台保存照片并写入数据库
    private class UpdateTextTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            proDialog = ProgressDialog.show(AddPhotoTextActivity.this, "", "相册生成中...");
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // A single Date serves the whole batch, so every file name, date field and timestamp
            // in it agree.
            Date createDate = new Date();
            String newName = DateFormatHelper.getSortTime(createDate);
            String clientNo = SystemHelper.getUserId(AddPhotoTextActivity.this);
            String newSerId;
            // Adding to an existing album keeps its id; otherwise the batch's sort-time name
            // becomes the new album id.
            if(serId!=null&&serId.length()>0){
                newSerId = serId;
            }else{
                newSerId = newName;
            }
            for(int i=0;i<photoArray.size();i++){
                String sourcePath = photoArray.get(i);
                // For example, with newName N the third path gives "N_2.jpg"; a photo skipped on
                // error leaves a gap in this numbering.
                String imageName = newName + "_" + i + ".jpg";
                try {
                    // The preference flag is checked for every photo, and the base folder is
                    // created only while it is false.
                    boolean createFlag = PreferencesUtils.getBoolean(AddPhotoTextActivity.this,"createFolderSuccess");
                    if (!createFlag){
                        FileUtils.createBaseFloder();
                    }

                    // Saves a resized bitmap of the source image under the new name.
                    FileUtils.saveBitmap(Bimp.revitionImageSize(sourcePath), imageName);
                } catch (IOException e) {
                    e.printStackTrace();
                    // When saving fails, the photo gets no Photo or Resource row and the loop goes
                    // on; the album id is still returned.
                    continue;
                }
                // The caption is read by index, so it lines up with the image only while the
                // adapter rows keep photoArray's order.
                String photoDetail = addPhotoTextViewAdapter.contents.get(i);

                // Sync and version fields start at "0", and the creation and update times are both
                // set from createDate.
                Photo photo = new Photo();
                photo.serId = newSerId;
                photo.userId = clientNo;
                photo.remoteId = "0";
                photo.syncFlag = "0";
                photo.version = "0";
                photo.photoName = imageName;
                photo.photoDetail = photoDetail;
                photo.photoAddress = "";
                photo.createYmd = DateFormatHelper.getYYYYMMDD(createDate);
                photo.byteLength = "";
                photo.deleteFlag = "0";
                photo.beikao1 = DateFormatHelper.getRetryFlag(createDate);
                photo.beikao2 = "0";
                photo.beikao3 = "";
                photo.createTime = DateFormatHelper.getYMDHMS(createDate);
                photo.updateTime = DateFormatHelper.getYMDHMS(createDate);

                dbManager.addPhoto(photo);

                // The Resource row records only the file name, under the "/images/" root, with
                // diary id "0".
                Resource resource = new Resource();
                resource.diaryId = "0";
                resource.resourcePath = imageName;
                resource.resourceRootPath = "/images/";
                resource.resourceUpDownFlag = "0";
                resource.resourceSyncFlag = "0";
                resource.errorCount = "0";
                resource.deleteFlag = "0";

                dbManager.addResource(resource);
            }

            // Passed to onPostExecute and from there to the caller.
            return newSerId;
        }

        @Override
        protected void onPostExecute(String newSerId) {
            // Runs on the UI thread after every row is written, so the dialog stays up for the
            // whole save loop. A screen destroyed meanwhile left its database open for the loop.
            saving = false;
            if (isDestroyed()) {
                dbManager.closeDB();
            }
            proDialog.dismiss();
            completeSave(newSerId);
        }

    }

    /**
     * Sends the album id back with RESULT_OK and closes, so a caller that started a new album
     * learns the generated id.
     */
    private void completeSave(String newSerId){
        Intent intent = new Intent();
        intent.putExtra("serId",newSerId);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void goback(){
        // Closes without calling setResult, so the caller gets Activity's default RESULT_CANCELED
        // and no data.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skipped while a save runs; onPostExecute then closes the database after the loop ends.
        if(dbManager != null && !saving){
            dbManager.closeDB();
        }
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

}
