/*
 * Runs one MediaStore query over external images sorted by modification time, newest first, and
 * folds the rows into buckets kept in first-seen order, so both the folder list and each folder's
 * photos come out newest first. A singleton holds the ContentResolver and the last built list.
 * init must run before the first getImagesBucketList call, because buildBucketList queries through
 * cr.
 */
package com.melviro.orangediary.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.melviro.orangediary.view.entity.ImageBucket;
import com.melviro.orangediary.view.entity.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's photos from MediaStore, grouped by folder (bucket), newest first.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver cr;
    private List<ImageBucket> bucketList;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first context is used; later init calls keep the resolver already stored.
        if (cr == null) {
            cr = context.getContentResolver();
        }
    }

    /**
     * The folders with their photos. Without refresh, the list built before is returned.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // Each refresh builds a new list instead of changing the old one, so a list a caller still
        // holds stays as it was.
        if (refresh || bucketList == null) {
            bucketList = buildBucketList();
        }
        return bucketList;
    }

    private List<ImageBucket> buildBucketList() {
        // LinkedHashMap keeps buckets in the order their newest photo appears: photos from folders
        // A, B, A by date give folders A then B, with A holding two photos.
        Map<String, ImageBucket> buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                "date_modified desc");
        if (cursor != null) {
            // getColumnIndex returns -1 for a column the provider lacks, hence the >= 0 checks
            // below.
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // Rows without a file path are skipped, so every item in a bucket has an
                // imagePath.
                if (path == null) {
                    continue;
                }
                // Without bucket columns the parent folder stands in for the bucket.
                String folder = new File(path).getParent();
                String bucketId = bucketIdIndex >= 0 ? cursor.getString(bucketIdIndex) : null;
                String bucketName = bucketNameIndex >= 0 ? cursor.getString(bucketNameIndex) : null;
                if (bucketId == null) {
                    bucketId = folder;
                }
                if (bucketName == null) {
                    bucketName = folder == null ? "" : new File(folder).getName();
                }
                ImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = bucketName;
                    bucket.imageList = new ArrayList<>();
                    buckets.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = idIndex >= 0 ? cursor.getString(idIndex) : null;
                item.imagePath = path;
                // Left empty; covers are decoded from imagePath instead.
                item.thumbnailPath = "";
                item.isSelected = false;
                bucket.imageList.add(item);
                // count is refreshed after each add, so it always equals imageList.size().
                bucket.count = bucket.imageList.size();
            }
            cursor.close();
        }
        return new ArrayList<>(buckets.values());
    }
}
