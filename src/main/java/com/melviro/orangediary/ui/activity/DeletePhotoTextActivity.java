/*
 * Lets the user mark photos of one album in a grid and delete them, always keeping at least one.
 * onCreate loads the album's rows from DBManager by the serId extra and builds one ImageItem per
 * row in the same order, so index i of photos and of items always refers to the same photo. Grid
 * taps only flip ImageItem.isSelected. The confirm button runs deletePhotos, which checks the
 * selection, reads the album's current cover, deletes the marked rows and resource entries, and
 * moves the cover to the first kept photo when needed. The DBManager opened in onCreate is closed
 * in onDestroy.
 */
package com.melviro.orangediary.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.ChooseImageGridAdapter;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.view.entity.AlbumDetailEntity;
import com.melviro.orangediary.view.entity.AlbumEntity;
import com.melviro.orangediary.view.entity.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除照片: the album's photos, the marked ones are deleted. At least one photo stays.
 */
public class DeletePhotoTextActivity extends BaseActivity {

    /**
     * Opened in onCreate and closed in onDestroy; every query and delete on this screen goes
     * through it.
     */
    private DBManager dbManager;
    /**
     * Album id from the launching intent; it selects both the photo rows and the album whose cover
     * may change. It is null when the extra is missing.
     */
    private String serId;
    // Rows of the album (bare file names) and the grid items, in the same order
    private List<AlbumDetailEntity> photos = new ArrayList<>();
    private final List<ImageItem> items = new ArrayList<>();
    /**
     * Shares the items list, so flipping an item's isSelected and notifying the adapter is enough
     * to redraw the grid.
     */
    private ChooseImageGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_photo_text);

        TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
        headerTitleText.setText(R.string.delete_photo_title);
        ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
        headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
        Button headerGoBackButton = (Button) findViewById(R.id.header_goback_button);
        headerGoBackButton.setOnClickListener(v -> goback());
        Button headerConfirmButton = (Button) findViewById(R.id.header_confirm_button);
        headerConfirmButton.setText(R.string.delete_photo_btn);
        headerConfirmButton.setOnClickListener(v -> deletePhotos());

        dbManager = new DBManager(this);
        serId = getIntent().getStringExtra("serId");
        // Replaces the empty initial list. Its order sets the order of the grid and the index
        // pairing that deletePhotos relies on.
        photos = dbManager.queryAlbumDetail(serId);
        for (AlbumDetailEntity photo : photos) {
            ImageItem item = new ImageItem();
            // The row holds a bare file name. The grid gets the path SystemHelper resolves from
            // it, while the deletes later still use the bare name.
            item.imagePath = SystemHelper.getFileExistsPathByName(photo.getPhotoPath());
            items.add(item);
        }

        GridView gridView = (GridView) findViewById(R.id.delete_photo_gridview);
        // A transparent selector hides the grid's own press highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ChooseImageGridAdapter(this, items);
        gridView.setAdapter(adapter);
        // A tap flips the mark, so tapping the same photo twice leaves it unmarked.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            ImageItem item = items.get(position);
            item.isSelected = !item.isSelected;
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Collects the marked photos' names and the first unmarked one in album order, then refuses to
     * act on an empty selection or on a selection of every photo. Example: photos a, b and c with
     * a and b marked gives deleted [a, b] and firstRemaining c; marking all three leaves
     * firstRemaining null and only shows a toast. Otherwise each marked photo loses its album row
     * and its resource entry, and the screen closes with RESULT_OK.
     */
    private void deletePhotos() {
        List<String> deleted = new ArrayList<>();
        String firstRemaining = null;
        for (int i = 0; i < photos.size(); i++) {
            if (items.get(i).isSelected) {
                deleted.add(photos.get(i).getPhotoPath());
            } else if (firstRemaining == null) {
                firstRemaining = photos.get(i).getPhotoPath();
            }
        }
        if (deleted.size() == 0) {
            Toast.makeText(this, "请选择要删除的照片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (firstRemaining == null) {
            Toast.makeText(this, "相册至少保留一张照片", Toast.LENGTH_SHORT).show();
            return;
        }
        // The cover is read before the deletes
        String cover = null;
        // Scans the user's albums for the one whose id equals serId, and the last match wins. If
        // none matches, or serId is null, cover stays null and the cover update below runs.
        for (AlbumEntity album : dbManager.queryAlbum(SystemHelper.getUserId(this))) {
            if (serId != null && serId.equals(album.getAlbumId())) {
                cover = album.getAlbumPhoto();
            }
        }
        // Deletes by row id and by file name, both taken from the same index as the mark.
        for (int i = 0; i < photos.size(); i++) {
            if (items.get(i).isSelected) {
                dbManager.deleteAlbumPhoto(photos.get(i).get_id());
                dbManager.deleteResourceByName(photos.get(i).getPhotoPath());
            }
        }
        // Example: with cover a and deleted [a, b], the cover becomes c. A cover that was kept is
        // left as it is.
        if (cover == null || deleted.contains(cover)) {
            dbManager.updateAlbumImage(serId, firstRemaining);
        }
        // Signals success to the activity that started this one for a result.
        setResult(RESULT_OK);
        finish();
    }

    private void goback() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate never reached the point of creating it.
        if (dbManager != null) {
            dbManager.closeDB();
        }
    }
}
