/*
 * Drives the album screens end to end under Robolectric with native graphics, starting from the
 * home list. Each screen the app starts is followed by taking the intent it queued, building that
 * activity from it, and handing results back by hand. Fixtures go straight into the app database
 * through DBManager, and real PNG files are written under maydiary/images on external storage.
 * Gallery photos go into an in-memory table registered under the MediaStore authority. Each method
 * reaches home() first, which runs the splash and privacy dialog once per instance. Every step
 * drains the main looper so queued UI work lands before the next assertion.
 */
package com.melviro.orangediary.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.orangediary.AppStart;
import com.melviro.orangediary.R;
import com.melviro.orangediary.TestApp;
import com.melviro.orangediary.common.AlbumHelper;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.commonDialog.PrivacyDialog;
import com.melviro.orangediary.constent.ConstentCommon;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.db.entity.Photo;
import com.melviro.orangediary.db.entity.Resource;
import com.melviro.orangediary.ui.activity.AddAlbumActivity;
import com.melviro.orangediary.ui.activity.AddPhotoTextActivity;
import com.melviro.orangediary.ui.activity.AlbumDetailActivity;
import com.melviro.orangediary.ui.activity.AlbumMainActivity;
import com.melviro.orangediary.ui.activity.ChooseAlbumPhotos;
import com.melviro.orangediary.ui.activity.ChooseImageActivity;
import com.melviro.orangediary.ui.activity.ChooseImageGridActivity;
import com.melviro.orangediary.ui.activity.DefaultAlbumMainActivity;
import com.melviro.orangediary.ui.activity.DeletePhotoTextActivity;
import com.melviro.orangediary.ui.activity.EditPhotoTextActivity;
import com.melviro.orangediary.ui.activity.ImagePagerActivity;
import com.melviro.orangediary.ui.activity.MomentPhotoActivity;
import com.melviro.orangediary.ui.activity.OrangeMainActivity;
import com.melviro.orangediary.ui.activity.PicAty;
import com.melviro.orangediary.ui.activity.TimelineActivity;
import com.melviro.orangediary.ui.activity.WriteMomentActivity;
import com.melviro.orangediary.view.entity.AlbumDetailEntity;
import com.melviro.orangediary.view.entity.AlbumEntity;
import com.melviro.orangediary.view.entity.DefaultAlbumEntity;
import com.melviro.orangediary.view.entity.TimelineEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The albums, from the home tile "相册" on, with photos the test puts in the device's MediaStore. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest {

    /**
     * Set in setUp; used to grant or deny storage permission and to reach the content resolver
     * that galleryPhoto inserts through.
     */
    private Application app;
    /**
     * Opened fresh in setUp and closed in tearDown; it is the database the screens read, so rows
     * added here appear on screen and rows the screens write can be checked afterwards.
     */
    private DBManager db;
    /**
     * The folder where album photo files and picker copies land; the names stored in photo and
     * resource rows are relative to it.
     */
    private File images;
    /**
     * Null until home() first runs, then reused so the splash and privacy dialog run only once per
     * method.
     */
    private OrangeMainActivity home;
    /**
     * Numbers the ids makeAlbum hands out (ser1, ser2, …); JUnit builds a new instance for every
     * method, so numbering restarts at ser1 each time.
     */
    private int albumCount;

    /** The device's media provider: image rows the gallery reads, in a table of its own. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created with SQLiteDatabase.create(null), an in-memory database, so each provider
         * instance that setUp registers starts with an empty images table.
         */
        private SQLiteDatabase media;

        @Override
        public boolean onCreate() {
            media = SQLiteDatabase.create(null);
            // Columns are named as the MediaStore.Images.Media constants, so galleryPhoto's
            // ContentValues keys and any projection or selection the app builds from those
            // constants match directly.
            media.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored, so every query under the authority reads the one images table;
            // groupBy and having are never passed on, leaving only projection, selection,
            // arguments and sort order in effect.
            return media.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the caller's uri with the new row id appended; SQLiteDatabase.insert yields
            // -1 on failure, which would end the uri in -1 rather than throw.
            return ContentUris.withAppendedId(uri, media.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the same type, whatever row it names.
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero affected rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // AlbumHelper keeps the folder list and resolver of the first app in this JVM
        Field helper = AlbumHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the folder chooser can read the gallery without a prompt;
        // addPhotosWithCaptions revokes it to take the refusal path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaProvider under MediaStore.AUTHORITY, so resolver calls on MediaStore
        // image URIs, from here or from the app, reach its table.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        db = new DBManager(app);
        // The same relative folder that makeAlbum, writeImage and the picker assertions all use.
        images = new File(Environment.getExternalStorageDirectory(), "maydiary/images");
    }

    @After
    public void tearDown() {
        db.closeDB();
    }

    @Test
    public void browseAlbums() throws Exception {
        AlbumMainActivity none = openAlbums();
        // With no diary rows and no albums even the default tile is missing, so the grid is empty
        // and the empty-state warning shows.
        assertEquals(0, grid(none).getAdapter().getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.album_main_warning2).getVisibility());

        db.addDiary(record("1", "m0.jpg"));
        db.addDiary(record("2", "m1.jpg,m2.jpg"));
        writeImage(new File(images, "m1.jpg"));
        // sea is ser1 and cat is ser2; cat is created later, so it is listed before sea.
        String sea = makeAlbum("旅行", "海边", "浪");
        String cat = makeAlbum("家", "", "猫", "狗");

        AlbumMainActivity albums = openAlbums();
        GridView grid = grid(albums);
        // One default tile plus two album tiles; records of categories "1" and "2" do not get
        // tiles of their own.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.INVISIBLE, albums.findViewById(R.id.album_main_warning2).getVisibility());
        String local = "file://" + images + "/";
        // the latest record with photos gives the first tile its cover, then the albums newest first
        assertTile(grid, 0, "点滴和日记照片", local + "m1.jpg");
        assertTile(grid, 1, "家", local + cat + "_0.jpg");
        assertTile(grid, 2, "旅行", local + sea + "_0.jpg");

        // started() consumes the queued intent, so each click is checked against the intent it
        // produced.
        click(grid, 0);
        assertEquals(DefaultAlbumMainActivity.class.getName(), started(albums).getComponent().getClassName());
        // Position 2 is 旅行, the older album, whose row fields travel as extras.
        click(grid, 2);
        Intent open = started(albums);
        assertEquals(AlbumDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("旅行", open.getStringExtra("albumName"));
        assertEquals("海边", open.getStringExtra("albumDetail"));
        assertEquals(sea, open.getStringExtra("serId"));
        assertEquals(local + sea + "_0.jpg", open.getStringExtra("albumPath"));
        // queryAlbum returns the albums in the same newest-first order as the tiles, so index 1 is
        // the 旅行 row whose id the intent carries.
        assertEquals(db.queryAlbum("0").get(1).get_id(), open.getIntExtra("_id", 0));
    }

    @Test
    public void defaultTileCoverComesFromCloudWhenNotOnDevice() throws Exception {
        // far.jpg is never written to disk, so its cover must come from the cloud path.
        db.addDiary(record("10", "far.jpg"));
        Diary deleted = record("2", "gone.jpg");
        // Added after far.jpg, this record would otherwise be the newest; deleteFlag "1" keeps it
        // out of the cover choice.
        deleted.deleteFlag = "1";
        db.addDiary(deleted);
        makeAlbum("旅行", "", "浪");

        GridView grid = grid(openAlbums());
        // Two tiles: the default tile and the single album.
        assertEquals(2, grid.getAdapter().getCount());
        // The address is OSS_USER_PATH, then "0/", then the file name, then the albumCover375
        // style suffix.
        assertTile(grid, 0, "点滴和日记照片", ConstentCommon.OSS_USER_PATH + "0/far.jpg?x-oss-process=style/albumCover375");
    }

    @Test
    public void browseDefaultAlbum() throws Exception {
        // 12 records with photos (11 of them with two), one deleted, one album: only the records' photos show
        for (int i = 0; i < 12; i++) {
            // Even i gives category "2" and odd gives "10"; i = 0 has one photo and the other
            // eleven have two each, so 1 + 11×2 = 23 photos, with r11 added last and therefore
            // newest.
            db.addDiary(record(i % 2 == 0 ? "2" : "10", i == 0 ? "r0a.jpg" : "r" + i + "a.jpg,r" + i + "b.jpg"));
        }
        Diary deleted = record("2", "gone.jpg");
        deleted.deleteFlag = "1";
        db.addDiary(deleted);
        // The album row's own photo name is not one of the default album's cells.
        makeAlbum("旅行", "", "浪");
        // Only r11a exists on disk, so it alone gets a local path.
        writeImage(new File(images, "r11a.jpg"));

        AlbumMainActivity albums = openAlbums();
        click(grid(albums), 0);
        DefaultAlbumMainActivity defaults = next(albums, DefaultAlbumMainActivity.class);
        GridView grid = defaults.findViewById(R.id.default_album_main_gridview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((DefaultAlbumEntity) grid.getAdapter().getItem(i)).getAlbumName());
        }
        // first page: the photos of the 10 newest records, newest first
        assertEquals(20, shown.size());
        // Trace: the ten newest records r11 down to r2 give 20 cells; cell 0 is local because r11a
        // is on disk, cell 1 is the cloud cover address, and cell 19 is r2b.
        assertEquals(ConstentCommon.IMAGE_SD_URL_PATH + "r11a.jpg", shown.get(0));
        assertEquals(ConstentCommon.OSS_USER_PATH + "0/r11b.jpg?x-oss-process=style/albumCover375", shown.get(1));
        assertEquals(ConstentCommon.OSS_USER_PATH + "0/r2b.jpg?x-oss-process=style/albumCover375", shown.get(19));

        // the last cell in view reads the next page
        grid.setSelection(19);
        idle();
        assertEquals(23, grid.getAdapter().getCount());
        // Only the suffix is checked, since r0a is not on disk and the full value is a cloud
        // address.
        assertTrue(((DefaultAlbumEntity) grid.getAdapter().getItem(22)).getAlbumName().contains("/r0a.jpg"));

        // The viewer receives all 23 loaded urls, with the photoFull375 style in place of the
        // cover style, and the index of the tapped cell.
        click(grid, 0);
        Intent viewer = started(defaults);
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        String[] urls = viewer.getStringArrayExtra("image_urls");
        assertEquals(23, urls.length);
        assertEquals(ConstentCommon.IMAGE_SD_URL_PATH + "r11a.jpg", urls[0]);
        assertEquals(ConstentCommon.OSS_USER_PATH + "0/r11b.jpg?x-oss-process=style/photoFull375", urls[1]);
        assertEquals(0, viewer.getIntExtra("image_index", -1));
    }

    @Test
    public void createAlbum() throws Exception {
        // c1 (modified 100) is older than c2 (200), both in Camera; s1 (300) in Screenshots is the
        // newest photo overall.
        String c1 = galleryPhoto("DCIM/Camera", "c1.png", 100);
        String c2 = galleryPhoto("DCIM/Camera", "c2.png", 200);
        galleryPhoto("Pictures/Screenshots", "s1.png", 300);

        AlbumMainActivity albums = openAlbums();
        // On the album list the header confirm button opens the new-album screen.
        albums.findViewById(R.id.header_confirm_button).performClick();
        AddAlbumActivity add = next(albums, AddAlbumActivity.class);
        // With an empty name, confirm only shows a toast and starts nothing.
        add.findViewById(R.id.header_confirm_button).performClick();
        assertEquals("请输入相册名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());

        ((EditText) add.findViewById(R.id.add_album_name_text)).setText("毕业旅行");
        ((EditText) add.findViewById(R.id.add_album_detail_text)).setText("七月的海");
        // Done with no photo ticked: asked again for photos
        ChooseImageActivity folders = next(confirm(add), ChooseImageActivity.class);
        // First pass: enter the only listed folder, then confirm in the grid with nothing ticked,
        // which unwinds back to the new-album screen and its toast.
        click(folders.findViewById(R.id.choose_image_listview), 0);
        ChooseImageGridActivity photos = next(folders, ChooseImageGridActivity.class);
        back(confirm(photos), folders);
        back(folders, add);
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());

        // No photos were chosen yet, so confirm opens the folder chooser again.
        folders = next(confirm(add), ChooseImageActivity.class);
        ListView list = folders.findViewById(R.id.choose_image_listview);
        // Idling lets the list lay out its rows, so getChildAt returns views.
        idle();
        // folders with their photo count, the one with the newest photo first
        assertEquals(2, list.getAdapter().getCount());
        // Screenshots comes first because s1 (300) is newer than Camera's newest photo (200); the
        // count is per bucket, here c1 and c2.
        assertEquals("Screenshots", text(list.getChildAt(0), R.id.name));
        assertEquals("Camera", text(list.getChildAt(1), R.id.name));
        assertEquals("2", text(list.getChildAt(1), R.id.count));
        click(list, 1);
        photos = next(folders, ChooseImageGridActivity.class);
        GridView grid = photos.findViewById(R.id.gridview);
        // Four taps toggle cells: the two taps on cell 0 between the others cancel out, leaving
        // both cells ticked, and the result lists c1 then c2.
        click(grid, 0);
        click(grid, 1);
        click(grid, 0);
        click(grid, 0);
        photos.findViewById(R.id.header_confirm_button).performClick();
        assertEquals(List.of(c1, c2), shadowOf(photos).getResultIntent().getStringArrayListExtra("photoNames"));
        back(photos, folders);
        back(folders, add);

        // Once it has photos, the new-album screen starts the caption screen.
        AddPhotoTextActivity captions = next(add, AddPhotoTextActivity.class);
        // typeCaptions waits until the photos are copied and the caption screen finishes.
        typeCaptions(captions, "沙滩", "日落");
        back(captions, add);
        back(add, albums);

        List<AlbumEntity> rows = db.queryAlbum("0");
        assertEquals(1, rows.size());
        AlbumEntity album = rows.get(0);
        // The album id comes from the app, not from albumCount.
        String serId = album.getAlbumId();
        assertEquals("毕业旅行", album.getAlbumName());
        assertEquals("七月的海", album.getAlbumDetail());
        // The album cover is the first stored photo's name.
        assertEquals(serId + "_0.jpg", album.getAlbumPhoto());
        List<AlbumDetailEntity> saved = db.queryAlbumDetail(serId);
        assertEquals(2, saved.size());
        assertPhoto(saved.get(0), serId + "_0.jpg", "沙滩");
        assertPhoto(saved.get(1), serId + "_1.jpg", "日落");
        // Each stored photo is a non-empty file with exactly one resource row under its name.
        for (AlbumDetailEntity photo : saved) {
            assertTrue(new File(images, photo.getPhotoPath()).length() > 0);
            assertEquals(1, db.countResourceByName(photo.getPhotoPath()));
        }
        GridView tiles = grid(albums);
        assertEquals(1, tiles.getAdapter().getCount());
        assertTile(tiles, 0, "毕业旅行", "file://" + images + "/" + serId + "_0.jpg");
        assertEquals(View.INVISIBLE, albums.findViewById(R.id.album_main_warning2).getVisibility());

        // the new tile has no row id yet: it opens the album, which is deleted by its album id
        click(tiles, 0);
        AlbumDetailActivity detail = next(albums, AlbumDetailActivity.class);
        assertEquals(0, detail.getIntent().getIntExtra("_id", -1));
        // The detail screen loads its two photos by album id even though the intent carries row id
        // 0.
        assertEquals(2, grid(detail).getAdapter().getCount());
        // Menu entry 4 deletes the album after a confirm dialog.
        menu(detail, 4);
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        back(detail, albums);
        // The album row is gone, the open list drops the tile without reopening, and the warning
        // returns.
        assertEquals(0, db.queryAlbum("0").size());
        assertEquals(0, tiles.getAdapter().getCount());
        assertEquals(View.VISIBLE, albums.findViewById(R.id.album_main_warning2).getVisibility());
    }

    @Test
    public void viewAlbum() throws Exception {
        // Album ser1 with photos ser1_0 (浪) and ser1_1 (沙) and an empty intro.
        String serId = makeAlbum("旅行", "", "浪", "沙");
        AlbumMainActivity albums = openAlbums();
        click(grid(albums), 0);
        AlbumDetailActivity detail = next(albums, AlbumDetailActivity.class);
        assertEquals("旅行", text(detail.getWindow().getDecorView(), R.id.album_detail_name_text));
        // An empty intro is shown as this placeholder text.
        assertEquals("暂无相册简介", text(detail.getWindow().getDecorView(), R.id.album_detail_detail_text));
        GridView grid = grid(detail);
        assertEquals(2, grid.getAdapter().getCount());

        click(grid, 1);
        Intent open = started(detail);
        // All captions go along in photo order, and url index 1 is the tapped photo.
        assertArrayEquals(new String[]{"浪", "沙"}, open.getStringArrayExtra("image_detail"));
        assertEquals("file://" + images + "/" + serId + "_1.jpg", open.getStringArrayExtra("image_urls")[1]);
        // The viewer is built from that intent, and after idling it shows the caption of the
        // tapped position.
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        idle();
        assertEquals("沙", text(viewer.getWindow().getDecorView(), R.id.image_detail));
    }

    @Test
    public void editAlbumNameAndIntro() throws Exception {
        String serId = makeAlbum("旅行", "海边", "浪");
        AlbumDetailActivity detail = openFirstAlbum();
        assertEquals("海边", text(detail.getWindow().getDecorView(), R.id.album_detail_detail_text));
        menu(detail, 0);
        AddAlbumActivity edit = next(detail, AddAlbumActivity.class);
        EditText name = edit.findViewById(R.id.add_album_name_text);
        EditText intro = edit.findViewById(R.id.add_album_detail_text);
        assertEquals("旅行", name.getText().toString());
        assertEquals("海边", intro.getText().toString());

        // A name of only a space is rejected like an empty one, and the screen stays open.
        name.setText(" ");
        edit.findViewById(R.id.header_confirm_button).performClick();
        assertEquals("请输入相册名称", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        name.setText("夏天");
        // An empty intro is accepted and stored as an empty string; the detail screen falls back
        // to the placeholder.
        intro.setText("");
        edit.findViewById(R.id.header_confirm_button).performClick();
        back(edit, detail);
        AlbumEntity row = db.queryAlbum("0").get(0);
        assertEquals(serId, row.getAlbumId());
        assertEquals("夏天", row.getAlbumName());
        assertEquals("", row.getAlbumDetail());
        // Every seeded row carries synStatus "1", so a count of one at "0" shows the edit marked
        // exactly one diary row.
        assertEquals(1, db.queryDiaryCountBySynStatus("0"));
        assertEquals("夏天", text(detail.getWindow().getDecorView(), R.id.album_detail_name_text));
        assertEquals("暂无相册简介", text(detail.getWindow().getDecorView(), R.id.album_detail_detail_text));
    }

    @Test
    public void addPhotosWithCaptions() throws Exception {
        String serId = makeAlbum("旅行", "", "浪");
        String g1 = galleryPhoto("DCIM/Camera", "g1.png", 100);
        String g2 = galleryPhoto("DCIM/Camera", "g2.png", 200);
        AlbumDetailActivity detail = openFirstAlbum();
        // Nothing is pending before photos are added.
        assertEquals(0, db.queryDiaryCountBySynStatus("0"));

        // storage refused: the folder list stays empty
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Menu entry 3 adds photos through the folder chooser.
        menu(detail, 3);
        ChooseImageActivity refused = next(detail, ChooseImageActivity.class);
        // Without the permission the chooser asks for it instead of listing folders.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // The answer is delivered by hand with the request code 901 and -1, which is
        // PackageManager.PERMISSION_DENIED.
        refused.onRequestPermissionsResult(901, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        // On refusal the list never gets an adapter.
        assertNull(((ListView) refused.findViewById(R.id.choose_image_listview)).getAdapter());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(detail, 3);
        ChooseImageActivity folders = next(detail, ChooseImageActivity.class);
        // Camera is the only gallery folder, at position 0.
        click((ListView) folders.findViewById(R.id.choose_image_listview), 0);
        // From an album, the photo grid is ChooseAlbumPhotos, which goes straight to captions with
        // the album id rather than returning a result.
        ChooseAlbumPhotos photos = next(folders, ChooseAlbumPhotos.class);
        GridView grid = photos.findViewById(R.id.gridview);
        // Tapped 1 then 0, yet the names arrive as g1, g2.
        click(grid, 1);
        click(grid, 0);
        photos.findViewById(R.id.header_confirm_button).performClick();
        AddPhotoTextActivity captions = next(photos, AddPhotoTextActivity.class);
        assertEquals(List.of(g1, g2), captions.getIntent().getStringArrayListExtra("photoNames"));
        assertEquals(serId, captions.getIntent().getStringExtra("serId"));
        typeCaptions(captions, "一", "二");
        back(captions, photos);
        back(photos, folders);
        back(folders, detail);

        // The existing photo stays first; the two new ones share one base name with suffixes _0
        // and _1, recovered by stripping "_0.jpg".
        List<AlbumDetailEntity> saved = db.queryAlbumDetail(serId);
        assertEquals(3, saved.size());
        assertEquals("浪", saved.get(0).getPhotoDetail());
        String newName = saved.get(1).getPhotoPath().replace("_0.jpg", "");
        assertPhoto(saved.get(1), newName + "_0.jpg", "一");
        assertPhoto(saved.get(2), newName + "_1.jpg", "二");
        for (int i = 1; i < 3; i++) {
            assertTrue(new File(images, saved.get(i).getPhotoPath()).length() > 0);
            assertEquals(1, db.countResourceByName(saved.get(i).getPhotoPath()));
        }
        assertEquals(3, grid(detail).getAdapter().getCount());
        // Adding photos marks one diary row as pending.
        assertEquals(1, db.queryDiaryCountBySynStatus("0"));
    }

    @Test
    public void albumSavedWhileScreenTurns() throws Exception {
        String serId = makeAlbum("旅行", "", "浪");
        galleryPhoto("DCIM/Camera", "g1.png", 100);
        AlbumDetailActivity detail = openFirstAlbum();
        menu(detail, 3);
        ChooseImageActivity folders = next(detail, ChooseImageActivity.class);
        click((ListView) folders.findViewById(R.id.choose_image_listview), 0);
        ChooseAlbumPhotos photos = next(folders, ChooseAlbumPhotos.class);
        click((GridView) photos.findViewById(R.id.gridview), 0);
        photos.findViewById(R.id.header_confirm_button).performClick();
        // AsyncTask work is collected here instead of run, so the store happens only when the
        // method runs it.
        List<Runnable> saves = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(saves::add);
        // Built directly rather than through next() so the controller can recreate the activity.
        ActivityController<AddPhotoTextActivity> captions =
                Robolectric.buildActivity(AddPhotoTextActivity.class, started(photos)).setup();
        // Confirm on the first instance queues the store.
        confirm(captions.get());
        // the screen turns while the photos are stored
        captions.recreate();
        // The queued store runs after the recreate, against the instance that was torn down, and
        // idling delivers its completion on the main thread.
        saves.get(0).run();
        idle();
        // The original photo plus the one just added.
        assertEquals(2, db.queryAlbumDetail(serId).size());
    }

    @Test
    public void editPhotoCaptions() throws Exception {
        // Six captions, with the cover moved to _3 so a return to _0 can be seen.
        String serId = makeAlbum("旅行", "", "c0", "c1", "c2", "c3", "c4", "c5");
        db.updateAlbumImage(serId, serId + "_3.jpg");
        AlbumDetailActivity detail = openFirstAlbum();
        menu(detail, 2);
        EditPhotoTextActivity edit = next(detail, EditPhotoTextActivity.class);
        ListView list = edit.findViewById(R.id.add_album_photo_list);
        idle();
        // The adapter holds six rows, but the ListView lays out fewer children than fit, so only
        // visible rows can be edited; the first is changed.
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(list.getChildCount() < 6);
        assertEquals("c0", text(list.getChildAt(0), R.id.add_photo_text_context));
        ((EditText) list.getChildAt(0).findViewById(R.id.add_photo_text_context)).setText("新的");
        edit.findViewById(R.id.header_confirm_button).performClick();
        back(edit, detail);

        List<AlbumDetailEntity> saved = db.queryAlbumDetail(serId);
        String[] expected = {"新的", "c1", "c2", "c3", "c4", "c5"};
        for (int i = 0; i < 6; i++) {
            assertEquals(expected[i], saved.get(i).getPhotoDetail());
        }
        // back on the album the first photo is the cover again
        assertEquals(serId + "_0.jpg", db.queryAlbum("0").get(0).getAlbumPhoto());
        click(grid(detail), 0);
        // Edited captions flow through to the viewer intent in photo order.
        assertArrayEquals(expected, started(detail).getStringArrayExtra("image_detail"));
    }

    @Test
    public void deletePhotos() throws Exception {
        String serId = makeAlbum("旅行", "", "a", "b", "c");
        AlbumDetailActivity detail = openFirstAlbum();

        // a photo that is not the cover: the cover stays
        DeletePhotoTextActivity delete = openDelete(detail, 3);
        // Confirming with nothing ticked only shows a toast.
        confirm(delete);
        assertEquals("请选择要删除的照片", ShadowToast.getTextOfLatestToast());
        // Position 2 is ser1_2.jpg, which is not the cover.
        click(grid(delete), 2);
        confirm(delete);
        back(delete, detail);
        assertEquals(2, grid(detail).getAdapter().getCount());
        assertEquals(serId + "_0.jpg", db.queryAlbum("0").get(0).getAlbumPhoto());
        // Its resource row goes with it.
        assertEquals(0, db.countResourceByName(serId + "_2.jpg"));

        // all photos: refused, nothing goes
        delete = openDelete(detail, 2);
        // Ticking both remaining photos would empty the album.
        click(grid(delete), 0);
        click(grid(delete), 1);
        confirm(delete);
        assertEquals("相册至少保留一张照片", ShadowToast.getTextOfLatestToast());
        // Refused: the screen stays open and both rows remain.
        assertFalse(delete.isFinishing());
        assertEquals(2, db.queryAlbumDetail(serId).size());

        // the cover: the next remaining photo becomes the cover
        click(grid(delete), 1);
        confirm(delete);
        back(delete, detail);
        List<AlbumDetailEntity> left = db.queryAlbumDetail(serId);
        assertEquals(1, left.size());
        assertEquals(serId + "_1.jpg", left.get(0).getPhotoPath());
        assertEquals(serId + "_1.jpg", db.queryAlbum("0").get(0).getAlbumPhoto());
        assertEquals(1, grid(detail).getAdapter().getCount());
        // One diary row is marked pending, as after the edits above.
        assertEquals(1, db.queryDiaryCountBySynStatus("0"));
    }

    @Test
    public void deleteAlbum() throws Exception {
        // keep is ser1 and gone is ser2; gone is newer, so it is tile 0.
        String keep = makeAlbum("家", "", "猫");
        String gone = makeAlbum("旅行", "", "浪", "沙");
        AlbumMainActivity albums = openAlbums();
        click(grid(albums), 0);
        AlbumDetailActivity detail = next(albums, AlbumDetailActivity.class);
        menu(detail, 4);
        // Deleting asks first in a dialog with this title and message.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除提醒", shadowOf(ask).getTitle());
        assertEquals("您确定要相册吗？", shadowOf(ask).getMessage());
        // The negative button leaves the screen open and both albums in place.
        answer(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(detail.isFinishing());
        assertEquals(2, db.queryAlbum("0").size());

        menu(detail, 4);
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        back(detail, albums);
        assertEquals("相册删除成功", ShadowToast.getTextOfLatestToast());
        GridView grid = grid(albums);
        assertEquals(1, grid.getAdapter().getCount());
        // Only the older album's tile remains, with its local cover.
        assertTile(grid, 0, "家", "file://" + images + "/" + keep + "_0.jpg");
        assertEquals(1, db.queryAlbum("0").size());
        // Photo rows and resource rows of the deleted album are removed as well.
        assertEquals(0, db.queryAlbumDetail(gone).size());
        assertEquals(0, db.countResourceByName(gone + "_1.jpg"));
        assertEquals(1, db.queryDiaryCountBySynStatus("0"));

        // from the timeline: the album row opens the album, and after the delete the row is gone
        ((ListView) home.findViewById(R.id.homepage_listview)).performItemClick(null, 0, 0);
        TimelineActivity timeline = next(home, TimelineActivity.class);
        ListView rows = timeline.findViewById(R.id.list);
        // albumRow finds the row of category "11", the category makeAlbum gives album rows.
        int position = albumRow(rows);
        click(rows, position);
        detail = next(timeline, AlbumDetailActivity.class);
        // The timeline passes the album id to the detail screen.
        assertEquals(keep, detail.getIntent().getStringExtra("serId"));
        assertEquals("家", text(detail.getWindow().getDecorView(), R.id.album_detail_name_text));
        menu(detail, 4);
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        back(detail, timeline);
        // After the result, the same list no longer holds an album row, and a freshly built
        // timeline shows none either.
        assertEquals(-1, albumRow(rows));
        assertEquals(0, db.queryAlbum("0").size());
        assertEquals(-1, albumRow(Robolectric.buildActivity(TimelineActivity.class).setup().get().findViewById(R.id.list)));
    }

    // ---- the moment photo picker ----

    @Test
    public void pickerKeepsCopiesTheCallerShows() throws Exception {
        // Three gallery photos in DCIM, modified at 0, 1 and 2.
        for (int i = 0; i < 3; i++) {
            galleryPhoto("DCIM", "p" + i + ".png", i);
        }
        // home() builds the home screen if needed, so the field is set before next(home, …).
        home().findViewById(R.id.writeMomentBtn).performClick();
        WriteMomentActivity write = next(home, WriteMomentActivity.class);
        write.findViewById(R.id.moment_photo_button).performClick();
        MomentPhotoActivity photo = next(write, MomentPhotoActivity.class);
        // two picks, the first dropped again, then a third: each kept pick has a copy of its own
        PicAty picker = openPicker(photo);
        // Taps 0, 1, 0, 2: cell 0 is ticked then unticked, leaving 1 and 2, hence two copies.
        for (int tap : new int[]{0, 1, 0, 2}) {
            tapPic(picker, tap);
        }
        close(picker, R.id.tv_img_size, photo);
        // No album was made here, so every file in the folder is a picker copy.
        assertEquals(2, images.list().length);
        // a kept pick deselected, then back: the photo screen still shows it, so its copy stays
        picker = openPicker(photo);
        tapPic(picker, 1);
        close(picker, R.id.iv_back, photo);
        assertEquals(2, images.list().length);
        // both deselected, then done: the photo screen shows none, and the copies go
        picker = openPicker(photo);
        tapPic(picker, 1);
        tapPic(picker, 2);
        close(picker, R.id.tv_img_size, photo);
        // The first delete button is hidden because no photo is shown.
        assertEquals(View.GONE, photo.findViewById(R.id.delete_photo_button1).getVisibility());
        assertEquals(0, images.list().length);
    }

    // ---- helpers ----

    /** The picker opened from the photo screen, its intent marshalled as the system hands it over. */
    private static PicAty openPicker(MomentPhotoActivity photo) {
        photo.findViewById(R.id.choose_photo_button).performClick();
        return Robolectric.buildActivity(PicAty.class, MomentsTest.parcelled(started(photo))).setup().get();
    }

    private static void tapPic(PicAty picker, int index) {
        AdapterView<?> grid = picker.findViewById(R.id.recyclerView);
        // Clicks a freshly built cell view from getView with no convertView, so whatever click
        // listener the adapter sets on the cell runs.
        grid.getAdapter().getView(index, null, grid).performClick();
        idle();
    }

    /** A tap that closes the picker, and its result, marshalled, to the photo screen. */
    private static void close(PicAty picker, int button, MomentPhotoActivity photo) {
        picker.findViewById(button).performClick();
        // The button must finish the picker; its result is then read from the shadow.
        assertTrue(picker.isFinishing());
        // The picker's own intent is passed as the request, as back() does, so the result is
        // matched to the photo screen's request.
        shadowOf(photo).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                MomentsTest.parcelled(shadowOf(picker).getResultIntent()));
        idle();
    }

    /** The home screen, then a tap on "相册". */
    private AlbumMainActivity openAlbums() {
        ((ListView) home().findViewById(R.id.homepage_listview)).performItemClick(null, 1, 1);
        // Position 1 on the home list opens the album list.
        return next(home, AlbumMainActivity.class);
    }

    /** The app started and the privacy notice accepted through PrivacyDialog. */
    private OrangeMainActivity home() {
        // Built lazily once per instance, so each method sees a single splash.
        if (home == null) {
            AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
            // Runs work the splash posted with a delay of up to one second, which queues the home
            // screen.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            home = next(splash, OrangeMainActivity.class);
            Dialog privacy = ShadowDialog.getLatestDialog();
            // The latest dialog must be the privacy notice; the home screen has not settled until
            // it is accepted.
            assertTrue(privacy instanceof PrivacyDialog);
            privacy.findViewById(R.id.btn_enter).performClick();
            idle();
        }
        return home;
    }

    private AlbumDetailActivity openFirstAlbum() {
        AlbumMainActivity albums = openAlbums();
        click(grid(albums), 0);
        return next(albums, AlbumDetailActivity.class);
    }

    private DeletePhotoTextActivity openDelete(AlbumDetailActivity detail, int count) {
        // Menu entry 1 opens the delete screen; count is the number of photos it must list.
        menu(detail, 1);
        DeletePhotoTextActivity delete = next(detail, DeletePhotoTextActivity.class);
        assertEquals(count, grid(delete).getAdapter().getCount());
        return delete;
    }

    /** The album screen's 更多 menu, then the entry at index. */
    private void menu(AlbumDetailActivity detail, int index) {
        // The header confirm button opens the operation menu; the indices used are 0 edit name, 1
        // delete photos, 2 edit captions, 3 add photos and 4 delete album.
        detail.findViewById(R.id.header_confirm_button).performClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择操作", shadowOf(menu).getTitle());
        shadowOf(menu).clickOnItem(index);
        idle();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Returns the activity so calls can chain, as in next(confirm(x), …).
     */
    private <T extends Activity> T confirm(T activity) {
        activity.findViewById(R.id.header_confirm_button).performClick();
        idle();
        return activity;
    }

    private void typeCaptions(AddPhotoTextActivity captions, String... texts) throws InterruptedException {
        ListView list = captions.findViewById(R.id.add_album_photo_list);
        idle();
        // Only rows already laid out can be edited; more texts than visible rows would find a null
        // child.
        for (int i = 0; i < texts.length; i++) {
            ((EditText) list.getChildAt(i).findViewById(R.id.add_photo_text_context)).setText(texts[i]);
        }
        confirm(captions);
        // the photos are copied and stored in the background
        for (int i = 0; i < 250 && !captions.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(captions.isFinishing());
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views are ready.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent started(Activity from) {
        // getNextStartedActivity removes the intent from the queue; a null means nothing was
        // started and fails the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void back(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // The child's own intent is passed as the request, so the shadow can pair the result with
        // the matching startActivityForResult call.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    private static void click(AdapterView<?> view, int position) {
        idle();
        // The child index is the position less the first visible position; an off-screen position
        // gives a null cell, but performItemClick still fires the listener.
        View cell = view.getChildAt(position - view.getFirstVisiblePosition());
        view.performItemClick(cell, position, position);
        idle();
    }

    /**
     * Returns the first item of category "11", or -1 when there is none.
     */
    private static int albumRow(ListView rows) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof TimelineEntity && "11".equals(((TimelineEntity) item).categoryId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any other activity falls through to the delete screen's grid.
     */
    private static GridView grid(Activity activity) {
        int id = activity instanceof AlbumMainActivity ? R.id.album_main_gridview
                : activity instanceof AlbumDetailActivity ? R.id.album_detail_gridview : R.id.delete_photo_gridview;
        return activity.findViewById(id);
    }

    private static void assertTile(GridView grid, int position, String name, String cover) {
        idle();
        assertEquals(name, text(grid.getChildAt(position), R.id.album_main_name_text));
        // The name is read from the laid-out cell, and the cover from the adapter's entity.
        assertEquals(cover, ((AlbumEntity) grid.getAdapter().getItem(position)).getAlbumPhoto());
    }

    private static void assertPhoto(AlbumDetailEntity photo, String name, String caption) {
        assertEquals(name, photo.getPhotoPath());
        assertEquals(caption, photo.getPhotoDetail());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only tasks already due; it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A diary-table row of this category, written today, with these photo names. */
    private static Diary record(String category, String imagePath) {
        // One Date feeds every date field, so all of a record's day and time strings agree.
        Date now = new Date();
        Diary diary = new Diary();
        // userId "0" matches the user that queryAlbum("0") reads.
        diary.userId = "0";
        diary.categoryId = category;
        diary.imagePath = imagePath;
        diary.context = "text";
        diary.deleteFlag = "0";
        // synStatus "1" keeps seeded rows out of queryDiaryCountBySynStatus("0"), so any count
        // there comes from the screens.
        diary.synStatus = "1";
        diary.remoteId = "0";
        diary.beikao2 = "0";
        diary.createYmd = DateFormatHelper.getYYYYMMDD(now);
        diary.createYm = DateFormatHelper.getYYYYMM(now);
        diary.createMd = DateFormatHelper.getMMDD(now);
        diary.sortTime = DateFormatHelper.getSortTime(now);
        diary.createTime = DateFormatHelper.getYMDHMS(now);
        diary.updateTime = diary.createTime;
        return diary;
    }

    /** An album row and its photos (files in maydiary/images), as a download leaves them. */
    private String makeAlbum(String name, String detail, String... captions) throws IOException {
        // Ids run ser1, ser2, …; the album row takes category "11" and the first photo,
        // serId_0.jpg, as its image path.
        String serId = "ser" + (++albumCount);
        Diary album = record("11", serId + "_0.jpg");
        // The album id goes in sceneImg, the name in context and the intro in sceneName.
        album.sceneImg = serId;
        album.context = name;
        album.sceneName = detail;
        db.addDiary(album);
        for (int i = 0; i < captions.length; i++) {
            Photo photo = new Photo();
            photo.serId = serId;
            photo.userId = "0";
            // Photos are named serId_i.jpg, so index 0 is the cover.
            photo.photoName = serId + "_" + i + ".jpg";
            photo.photoDetail = captions[i];
            photo.syncFlag = "1";
            photo.deleteFlag = "0";
            photo.beikao2 = "0";
            db.addPhoto(photo);
            Resource resource = new Resource();
            resource.resourcePath = photo.photoName;
            // Each photo gets one resource row under the "/images/" root.
            resource.resourceRootPath = "/images/";
            resource.resourceSyncFlag = "1";
            resource.deleteFlag = "0";
            db.addResource(resource);
            // The file exists on disk, so the album's cover and photo urls are local.
            writeImage(new File(images, photo.photoName));
        }
        return serId;
    }

    /** A real PNG in a device folder, listed in MediaStore as the gallery lists it. */
    private String galleryPhoto(String folder, String name, long modified) throws IOException {
        // The path is external storage plus folder plus name.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        writeImage(file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // The bucket id is the folder path and the display name is its last segment, so
        // DCIM/Camera is listed as Camera.
        values.put(MediaStore.Images.Media.BUCKET_ID, folder);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        // The modified time decides which folder has the newest photo.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        // The insert reaches MediaProvider.insert through the authority registered in setUp.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    private static void writeImage(File file) throws IOException {
        // Creates the parent folders, maydiary/images included, on first write.
        file.getParentFile().mkdirs();
        // A 60×40 bitmap in one colour, saved as PNG; for PNG the quality value of 100 is ignored.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(240, 140, 0));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
