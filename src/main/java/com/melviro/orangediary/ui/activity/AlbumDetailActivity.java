/*
 * Shows one album: its cover image, name, description and a grid of its photos loaded from the
 * database by serId. The header button opens a menu of five actions, each of which starts another
 * screen under its own request code (101, 102, 103, 105) or confirms deleting the album.
 * onActivityResult then reloads the name or the photo lists. Photo file names are turned into
 * either local file URIs or OSS_USER_PATH URLs before display. albums backs the grid adapter and
 * albumsDatas holds the same entries for the full-screen browser, so both are cleared and refilled
 * together before the adapter is notified.
 */
package com.melviro.orangediary.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.AlbumDetailGridViewAdapter;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentCommon;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.view.entity.AlbumDetailEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动veiw，显示相册详情
 */
public class AlbumDetailActivity extends Activity {
    
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private DBManager manager;
    
    private AlbumDetailGridViewAdapter albumDetailGridAdapter;

    /**
     * Passed unchanged to EditPhotoTextActivity; the grid click lambda's int position shadows it.
     */
    private String position;
    
    private TextView nameText;
    private TextView detailText;
    private ImageView photoImage;
    
    private String albumName;
    private String albumDetail;
    private String serId;
    /**
     * When 0, deleting goes through deleteAlbumById(serId); otherwise through deleteDiaryById. It
     * is also the row marked by updateSyncByDiaryId.
     */
    private int _id;
    /**
     * File URI prefix of the local image folder; a photo's file name is appended to it.
     */
    private final String imageUrlPath = "file://" + Environment.getExternalStorageDirectory() + "/maydiary/images/";
    
    /**
     * Stub image while loading, and separate images for an empty URI and for a failed load; cached
     * on disk only.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_stub) // resource or drawable
            .showImageForEmptyUri(R.mipmap.ic_empty) // resource or drawable
            .showImageOnFail(R.mipmap.lost_photo) // resource or drawable
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();
    
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    
    private final List<AlbumDetailEntity> albums = new ArrayList<>();
    /**
     * Filled in the same order as albums, so a grid index is valid in the browser arrays built
     * from this list.
     */
    private final List<AlbumDetailEntity> albumsDatas = new ArrayList<>();
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.album_detail);

        TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
        headerTitleText.setText(R.string.album_detail_title);

        ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
        headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));

        Button headerGoBackButton = (Button) findViewById(R.id.header_goback_button);
        headerGoBackButton.setOnClickListener(v -> goback());

        Button headerConfirmButton = (Button) findViewById(R.id.header_confirm_button);
        headerConfirmButton.setText(R.string.albumDetailMoreBtnText);
        headerConfirmButton.setOnClickListener(v -> editAlbum());

        manager = new DBManager(this);
        
        position = getIntent().getStringExtra("position");

        photoImage = (ImageView) findViewById(R.id.album_detail_photo_image);
        String albumPath = getIntent().getStringExtra("albumPath");
        imageLoader.displayImage(albumPath,photoImage, options);

        albumName = getIntent().getStringExtra("albumName");
        nameText = (TextView) findViewById(R.id.album_detail_name_text);

        albumDetail = getIntent().getStringExtra("albumDetail");
        detailText = (TextView) findViewById(R.id.album_detail_detail_text);
        initData();

        _id = getIntent().getIntExtra("_id",0);
        serId = getIntent().getStringExtra("serId");
        
        // Runs only after serId is read, because the query is keyed by it.
        getAlbums();
              
        GridView gridView = (GridView) findViewById(R.id.album_detail_gridview);
        albumDetailGridAdapter = new AlbumDetailGridViewAdapter(this, 0, albums);
        gridView.setAdapter(albumDetailGridAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {

            // For example, tapping the third cell opens the browser at index 2 with every URL and
            // caption of the album.
            String[] image_urls = new String[albumsDatas.size()];
            String[] image_details = new String[albumsDatas.size()];
            for(int i=0;i<albumsDatas.size();i++){
                AlbumDetailEntity album = albumsDatas.get(i);
                image_urls[i] = album.getPhotoPath();
                image_details[i] = album.getPhotoDetail();
            }
            imageBrower(image_urls,image_details,position);
        });
    }
    //加载相册详情
    private void initData(){
 
        nameText.setText(albumName);

        // A null or empty description shows a placeholder.
        if(albumDetail != null && albumDetail.length() > 0){
            detailText.setText(albumDetail);
        }else{
            detailText.setText("暂无相册简介");
        }
        
        
    }
    
    //获取相册照片
    private void getAlbums(){
    	
    	String userId = SystemHelper.getUserId(this);
    	
        // A photoPosition of "1" gives name "a.jpg" the URL OSS_USER_PATH + userId +
        // "/a.jpg?x-oss-process=style/albumCover375"; any other value gives imageUrlPath +
        // "a.jpg".
        List<AlbumDetailEntity> list = manager.queryAlbumDetail(serId);  
        for(int i=0; i<list.size(); i++){
        	AlbumDetailEntity album = list.get(i);
        	if(album.getPhotoPosition()!=null&&album.getPhotoPosition().equals("1")){
        		album.setPhotoPath(ConstentCommon.OSS_USER_PATH + userId + "/" + album.getPhotoPath()+"?x-oss-process=style/albumCover375");
        	}else{
        		album.setPhotoPath(imageUrlPath + album.getPhotoPath());
        	}
            albumsDatas.add(album);
        }
        // Appends without clearing, so callers that reload must clear both lists first, as
        // onActivityResult does.
        albums.addAll(albumsDatas);

    }
    //相册编辑（菜单）
    private void editAlbum(){

        final CharSequence[] editItems = { "修改相册详情", "删除照片", "编辑照片描述", "增加照片", "删除相册" };
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("选择操作");
        // which is the index into editItems, from 0 ("修改相册详情") to 4 ("删除相册").
        dialog.setItems(editItems, (dialogInterface, which) -> {
            if (which == 0) {
            	editAlbumDetail();
            }else if(which == 1){
            	deletePhoto();
            } else if (which == 2) {
            	editPhoto();
            	
            } else if (which == 3) {
            	addPhoto();
            	
            } else if (which == 4) {
            	deleteAlbum();
            }
        });
        dialog.create().show();
    }
    
    //修改相册详情
    private void editAlbumDetail(){
    	
    	// Request 101; the result carries the new name and description as "nameText" and
    	// "detailText".
    	Intent intent = new Intent(this, AddAlbumActivity.class);    	
		intent.putExtra("fromType",1);
		intent.putExtra("albumName",albumName);
		intent.putExtra("albumDetail",albumDetail);
		intent.putExtra("serId",serId);
		startActivityForResult(intent, 101);

    }
    //修改照片详情
    private void editPhoto(){
    	Intent intent = new Intent(this, EditPhotoTextActivity.class);    	
		intent.putExtra("serId",serId);
		intent.putExtra("position",position);
		
        startActivityForResult(intent, 102);
    }
    //添加照片
    private void addPhoto(){
    	Intent intent = new Intent(this, ChooseImageActivity.class);    	
		intent.putExtra("fromType",1);
		intent.putExtra("photoCount",0);
		intent.putExtra("serId",serId);
		
        startActivityForResult(intent, 103);
    }
    //删除照片
    private void deletePhoto(){
    	Intent intent = new Intent(this, DeletePhotoTextActivity.class);
		intent.putExtra("fromType",1);
		intent.putExtra("albumName",albumName);
	    intent.putExtra("albumDetail",albumDetail);
		intent.putExtra("serId",serId);
		
        startActivityForResult(intent, 105);
    }
    //删除相册
    private void deleteAlbum(){
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除提醒");
		builder.setMessage("您确定要相册吗？");
		// Only the positive button deletes; the negative button just closes the dialog.
		builder.setPositiveButton("确定删除", (dialogInterface, which) -> realDeleteAlbum());

		builder.setNegativeButton("取消",null);
		builder.show();

    }
    //实际删除方法
    private void realDeleteAlbum(){
        int result = 0;
        // deleteAlbumById(serId) is used when no _id was passed, and the diary row by _id
        // otherwise.
        if(_id == 0){
            result = manager.deleteAlbumById(serId);
        }else{
            result = manager.deleteDiaryById(_id);
        }
        // Success requires exactly one deleted row; only then are the photo and resource rows
        // removed and RESULT_OK returned.
        if(result == 1){
            deleteResource();
            setResult(RESULT_OK);
            finish();
        }else{
            Toast.makeText(this,
                    "删除相册失败，请稍后再试",
                    Toast.LENGTH_SHORT).show();
        }
    }
    //删除本地图片资源
    private void deleteResource(){
    	// Resource rows hold bare file names, so they are read before the photo rows are deleted.
    	List<AlbumDetailEntity> photos = manager.queryAlbumDetail(serId);
    	manager.deletePhotoBySerId(serId);
    	// Each name is passed as the query returns it; the URI prefixes are added only inside
    	// getAlbums and reseetAlbums.
    	for(int i=0; i<photos.size(); i++){
    		AlbumDetailEntity album = photos.get(i);
    		manager.deleteResourceByName(album.getPhotoPath());
        }
    }
    //查看大图
    private void imageBrower(String[] image_urls, String[] image_details, int position) {
        // Opens the full-screen pager at the tapped index, with the URL and caption arrays and an
        // "album" marker.
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", image_urls);
        intent.putExtra("image_index", position);
        intent.putExtra("image_detail", image_details); 
        intent.putExtra("album", "album"); 
        startActivity(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) { // 修改相册详情
            if (resultCode == RESULT_OK){
				albumName = data.getStringExtra("nameText");
				albumDetail = data.getStringExtra("detailText");
				
				// Only the texts are redrawn; the photo lists are not reloaded.
				initData();
            }
            
        }else if (requestCode == 102) { // 修改照片详情
            if (resultCode == RESULT_OK){
            	albums.clear();
       		 	albumsDatas.clear();
            	// Reloads through reseetAlbums, which also resets the stored album image and the
            	// cover.
            	reseetAlbums();
            	albumDetailGridAdapter.notifyDataSetChanged();
            }
            
        }else if (requestCode == 103) { // 添加照片
            if (resultCode == RESULT_OK){
            	albums.clear();
       		 	albumsDatas.clear();
       		 	getAlbums();
       		 	albumDetailGridAdapter.notifyDataSetChanged();
       		 	// Once the lists are reloaded, the diary row _id is marked through
       		 	// updateSyncByDiaryId.
       		 	manager.updateSyncByDiaryId(_id);
            }
        }else if (requestCode == 105) { // 删除照片
            if (resultCode == RESULT_OK){
            	albums.clear();
       		 	albumsDatas.clear();
       		 	getAlbums();
       		 	// The cover is set from the first entry after the reload.
       		 	String path = albums.get(0).getPhotoPath();
       		 	imageLoader.displayImage(path, photoImage, options);
       		 	
       		 	albumDetailGridAdapter.notifyDataSetChanged();
       		 	manager.updateSyncByDiaryId(_id);
            }
            
        }
    }
    
    /**
     * Like getAlbums, but it picks a local URI or an OSS URL by whether the file exists on disk
     * rather than by photoPosition. The first photo also becomes the album image.
     */
    private void reseetAlbums(){
    	
    	String userId = SystemHelper.getUserId(this);
    	
        List<AlbumDetailEntity> list = manager.queryAlbumDetail(serId);  
        for(int i=0; i<list.size(); i++){
        	AlbumDetailEntity album = list.get(i);
        	if(i==0){
        		// The first photo's bare file name is stored as the album image before its path is
        		// rewritten below.
        		manager.updateAlbumImage(serId,album.getPhotoPath());
        		File f = new File(SystemHelper.getFileExistsPathByName(album.getPhotoPath()));
                if(f.exists()){        			
        			imageLoader.displayImage(imageUrlPath + album.getPhotoPath(), photoImage, options);
                }else{
                	imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(album.getPhotoPath(), "albumCover375"), photoImage, options);
                }
        	}
        	File f = new File(SystemHelper.getFileExistsPathByName(album.getPhotoPath()));
            if(f.exists()){
            	album.setPhotoPath(imageUrlPath + album.getPhotoPath());
            }else{
            	album.setPhotoPath(ConstentCommon.OSS_USER_PATH + userId + "/" + album.getPhotoPath()+"?x-oss-process=style/albumCover375");
            }
            albumsDatas.add(album);
        }
        albums.addAll(albumsDatas);
    }
    
    private void goback(){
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
    
    /**
     * @see Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * @see Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(manager != null){
            // Closed here because the manager stays open for reloads while the screen is alive.
            manager.closeDB();
        }
    }
}
