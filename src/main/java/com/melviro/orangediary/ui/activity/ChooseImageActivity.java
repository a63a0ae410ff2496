/*
 * Lists the device's image albums once storage permission is granted. It then opens one of two
 * picker screens for the tapped album, chosen by the "fromType" extra. Until the permission is
 * granted the extras are not read and the list stays empty. A RESULT_OK from the picker is passed
 * back to this screen's caller and the screen closes; a cancel keeps it open so another album can
 * be picked.
 */
package com.melviro.orangediary.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.ChooseImageAdapter;
import com.melviro.orangediary.common.AlbumHelper;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.view.entity.ImageBucket;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ChooseImageActivity extends Activity {

    public static final String EXTRA_IMAGE_LIST = "imagelist";

    List<ImageBucket> dataList;
    ListView listView;
    ChooseImageAdapter adapter;
    AlbumHelper helper;

    /**
     * Read in getAlbum. photoCount is passed to the grid picker, fromType chooses the picker, and
     * serId goes only to the album-photos path.
     */
    int photoCount = 0;
    int fromType = 0;
    String serId = "";
    /**
     * Request code that ties the permission reply in onRequestPermissionsResult to this screen's
     * request.
     */
    private static final int MY_PERMISSIONS_REQUEST_OPEN_ALBUM = 901;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_bucket);

        TextView title = (TextView) findViewById(R.id.header_title_text);
        title.setText(R.string.choose_image_title);

        ImageView bg_image = (ImageView) findViewById(R.id.header_bg_image);
        bg_image.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));

        Button back_button = (Button) findViewById(R.id.header_goback_button);
        back_button.setOnClickListener(v-> goback());

        Button confirm_button = (Button) findViewById(R.id.header_confirm_button);
        confirm_button.setVisibility(View.GONE);

        // With the permission missing, loading waits for the user's answer, and getAlbum then runs
        // from onRequestPermissionsResult instead of here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_OPEN_ALBUM);
        } else {
           getAlbum();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_OPEN_ALBUM: {
                // An empty grantResults array counts as a denial; a denial shows a toast and
                // leaves the album list unloaded.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getAlbum();
                } else {
                    Toast.makeText(ChooseImageActivity.this, "Permission Denied", Toast.LENGTH_SHORT)
                            .show();

                }
                break;
            }
            default:
                break;
        }
    }

    private void getAlbum() {
        // requireNonNull throws if the screen was started without extras, and a missing
        // "photoCount" or "fromType" key reads as 0.
        photoCount = Objects.requireNonNull(getIntent().getExtras()).getInt("photoCount");
        fromType = getIntent().getExtras().getInt("fromType");
        serId = getIntent().getStringExtra("serId");
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        initData();
        initView();
    }

    /**
     * 返回事件
     */
    private void goback() {
        this.finish();
    }

    private void initData() {
        // The bucket list from the helper backs the list view; each entry's imageList is what a
        // tap sends on.
        dataList = helper.getImagesBucketList(false);
    }


    private void initView() {
        listView = (ListView) findViewById(R.id.choose_image_listview);
        adapter = new ChooseImageAdapter(ChooseImageActivity.this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
                // fromType 1 opens ChooseAlbumPhotos with serId under request 102; any other
                // value, including the default 0, opens ChooseImageGridActivity with photoCount
                // under request 101.
                if (fromType == 1) {
                    Intent intent = new Intent(ChooseImageActivity.this, ChooseAlbumPhotos.class);
                    intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
                    intent.putExtra("serId", serId);
                    startActivityForResult(intent, 102);
                } else {
                    Intent intent = new Intent(ChooseImageActivity.this, ChooseImageGridActivity.class);
                    intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
                    intent.putExtra("photoCount", photoCount);
                    startActivityForResult(intent, 101);
                }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                Intent returnData = new Intent();
                // For request 101 only "photoNames" is copied into a new result intent, so any
                // other extras from the grid picker are dropped.
                returnData.putStringArrayListExtra("photoNames", data.getStringArrayListExtra("photoNames"));
                setResult(Activity.RESULT_OK, returnData);
                this.finish();
            }
        } else if (requestCode == 102) {
                if (resultCode == Activity.RESULT_OK) {
                	// For request 102 the album screen's intent is passed back whole.
                	setResult(Activity.RESULT_OK, data);
                	this.finish();
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
