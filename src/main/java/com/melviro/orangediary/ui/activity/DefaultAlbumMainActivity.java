/*
 * Shows a grid of the photos attached to diaries, loaded page by page through one DBManager kept
 * open for the activity's life. Each entity's name is swapped for a display address, preferring
 * the local copy, while the bare names are kept in the same order in names. A tap rebuilds
 * full-size addresses from those names and opens ImagePagerActivity at the tapped index.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.DefaultAlbumGridViewAdapter;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentCommon;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.view.entity.DefaultAlbumEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 点滴和日记照片: the photos attached to diaries and moments, paged, a tap shows the photo full screen.
 */
public class DefaultAlbumMainActivity extends BaseActivity {

    // Diary rows per page (queryDefaultAlbum pages over rows, not photos)
    private static final int PAGE_SIZE = 10;

    /**
     * Opened in onCreate and closed in onDestroy; every page query reuses it.
     */
    private DBManager manager;
    private String userId;
    private final List<DefaultAlbumEntity> albums = new ArrayList<>();
    // Bare file names, parallel to albums
    private final List<String> names = new ArrayList<>();
    private DefaultAlbumGridViewAdapter adapter;
    /**
     * Offset of the next query; it grows by PAGE_SIZE on each call.
     */
    private int start = 0;
    /**
     * Cleared once a query returns nothing, which stops further loads.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.default_album_main);

        TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
        headerTitleText.setText(R.string.default_album_title);
        ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
        headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
        Button headerGoBackButton = (Button) findViewById(R.id.header_goback_button);
        headerGoBackButton.setOnClickListener(v -> goback());
        Button headerConfirmButton = (Button) findViewById(R.id.header_confirm_button);
        headerConfirmButton.setVisibility(View.GONE);

        manager = new DBManager(this);
        userId = SystemHelper.getUserId(this);
        // The first page is read before the adapter exists, so it needs no notify.
        loadPage();

        GridView gridView = (GridView) findViewById(R.id.default_album_main_gridview);
        adapter = new DefaultAlbumGridViewAdapter(this, 0, albums);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> imageBrower(position));
        // The next page is read when the last cell comes into view
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll keeps firing while the end of the grid stays visible, so pages keep
                // loading until an empty one clears hasMore. The totalItemCount > 0 test stops
                // loading into an empty grid.
                if (hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // Names become a local file URI when the file is here, else the cloud address
    private void loadPage() {
        List<DefaultAlbumEntity> page = manager.queryDefaultAlbum(userId, start, PAGE_SIZE);
        // The offset moves by a full page even when fewer rows came back. For example, with 23
        // rows the reads at 0, 10 and 20 return 10, 10 and 3, and the read at 30 returns none and
        // ends paging.
        start += PAGE_SIZE;
        hasMore = page.size() > 0;
        for (DefaultAlbumEntity entity : page) {
            String name = entity.getAlbumName();
            if (new File(SystemHelper.getFileExistsPathByName(name)).exists()) {
                // The entity's name now holds the display address, while the bare name is kept in
                // names for the full view.
                entity.setAlbumName(ConstentCommon.IMAGE_SD_URL_PATH + name);
            } else {
                entity.setAlbumName(SystemHelper.getAliyunImagePathByName(name, "albumCover375"));
            }
            names.add(name);
            albums.add(entity);
        }
    }

    //查看大图
    private void imageBrower(int position) {
        // Local presence is checked again at tap time, and remote images use the full-size style
        // instead of the cover style. position indexes both lists because names and albums are
        // filled together.
        String[] imageUrls = new String[names.size()];
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            if (new File(SystemHelper.getFileExistsPathByName(name)).exists()) {
                imageUrls[i] = ConstentCommon.IMAGE_SD_URL_PATH + name;
            } else {
                imageUrls[i] = SystemHelper.getAliyunImagePathByName(name, "photoFull375");
            }
        }
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    private void goback() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if onCreate stopped before the manager was created.
        if (manager != null) {
            manager.closeDB();
        }
    }
}
