/*
 * Creates the local SQLite file maydiary.db at schema version 1 with five tables: user, diary,
 * custom_menu, photo and resource. SQLiteOpenHelper calls onCreate once, when the file does not
 * exist yet, and each table is created with its own statement. Most tables keep a local
 * autoincrement _id beside remote or server ids, sync and delete flags, and spare beikao columns,
 * and their columns line up with the entity classes in db.entity.
 */
package com.melviro.orangediary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "maydiary.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file, and raising it is
     * what makes onUpgrade run on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        // A null cursor factory selects the default SQLite cursors, and the file is opened lazily
        // on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column types follow SQLite affinity, not strict typing: VARCHAR and CHAR(n) get TEXT
        // affinity and their lengths are not enforced. The type name long contains no INT, so
        // create_time and update_time get NUMERIC affinity. IF NOT EXISTS stops the statement from
        // failing when the table is already there.
        String CREATE_USER_DATABASE = "CREATE TABLE IF NOT EXISTS user("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id INTEGER, "
                + "user_name VARCHAR, "
                + "user_image_path VARCHAR, "
                + "password VARCHAR, "
                + "pwd_flag CHAR(1), "
                + "answer VARCHAR, "
                + "question VARCHAR, "
                + "skin VARCHAR, "
                + "font_style VARCHAR, "
                + "font_size VARCHAR, "
                + "delete_flag CHAR(1), "
                + "create_time long, "
                + "update_time long, "

                +"beikao1 VARCHAR, "
                +"beikao2 VARCHAR, "
                +"beikao3 VARCHAR, "
                +"beikao4 VARCHAR, "
                +"beikao5 VARCHAR, "
                +"beikao6 VARCHAR, "
                +"beikao7 VARCHAR, "
                +"beikao8 VARCHAR, "
                +"beikao9 VARCHAR, "
                +"beikao10 VARCHAR"
                + ")";
        // execSQL runs a single statement, so each CREATE TABLE is executed on its own rather than
        // joined with semicolons.
        db.execSQL(CREATE_USER_DATABASE);
        // lat and lon are DOUBLE, which gives REAL affinity. create_time and update_time are
        // VARCHAR here, unlike the long columns in user and photo, so they sort as text. remote_id
        // is INTEGER here but VARCHAR in custom_menu and photo.
        String CREATE_DIARY_DATABASE = "CREATE TABLE IF NOT EXISTS diary("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id INTEGER, "
                + "syn_status CHAR(1), "
                + "version CHAR(200), "
                + "remote_id INTEGER, "
                + "address_name VARCHAR, "
                + "tag_name VARCHAR, "
                + "diary_face VARCHAR, "
                + "scene_name VARCHAR, "
                + "scene_img VARCHAR, "
                + "category_id CHAR(2), "
                + "city VARCHAR, "
                + "context TEXT, "
                + "create_ymd CHAR(10), "
                + "create_ym CHAR(10), "
                + "create_md CHAR(10), "
                + "font_style VARCHAR, "
                + "font_color VARCHAR, "
                + "font_size VARCHAR, "
                + "friend VARCHAR, "
                + "image_path VARCHAR, "
                + "lat DOUBLE, "
                + "lon DOUBLE, "
                + "letter_paper VARCHAR, "
                + "sort_time VARCHAR, "
                + "sound_path VARCHAR, "
                + "sound_count VARCHAR, "
                + "sticker VARCHAR, "
                + "weather VARCHAR, "
                + "byte_length VARCHAR, "
                + "delete_flag CHAR(1), "
                + "create_time VARCHAR, "
                + "update_time VARCHAR, "

                +"beikao1 VARCHAR, "
                +"beikao2 VARCHAR, "
                +"beikao3 VARCHAR, "
                +"beikao4 VARCHAR, "
                +"beikao5 VARCHAR, "
                +"beikao6 VARCHAR, "
                +"beikao7 VARCHAR, "
                +"beikao8 VARCHAR, "
                +"beikao9 VARCHAR, "
                +"beikao10 VARCHAR"
                + ")";
        db.execSQL(CREATE_DIARY_DATABASE);
        // This table has no timestamps and no beikao columns, and sync_flag and version match the
        // fields of CustomMenu.
        String CREATE_CUSTOM_MENU_DATABASE = "CREATE TABLE IF NOT EXISTS custom_menu("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id INTEGER, "
                + "menu_image VARCHAR, "
                + "menu_name VARCHAR, "
                + "remote_id VARCHAR, "
                + "sync_flag CHAR(1), "
                + "delete_flag CHAR(1), "
                + "version VARCHAR"
                + ")";
        db.execSQL(CREATE_CUSTOM_MENU_DATABASE);
        // ser_id and remote_id are text columns, while create_time and update_time use the long
        // type name and so get NUMERIC affinity, as in the user table.
        String CREATE_PHOTO_DATABASE = "CREATE TABLE IF NOT EXISTS photo("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ser_id VARCHAR, "
                + "remote_id VARCHAR, "
                + "user_id INTEGER, "
                + "sync_flag CHAR(1), "
                + "version VARCHAR, "
                + "photo_name VARCHAR, "
                + "photo_detail VARCHAR, "
                + "photo_address VARCHAR, "
                + "create_ymd CHAR(10), "
                + "byte_length VARCHAR, "
                + "delete_flag CHAR(1), "
                + "create_time long, "
                + "update_time long, "
                +"beikao1 VARCHAR, "
                +"beikao2 VARCHAR, "
                +"beikao3 VARCHAR, "
                +"beikao4 VARCHAR, "
                +"beikao5 VARCHAR"
                + ")";
        db.execSQL(CREATE_PHOTO_DATABASE);
        // diary_id declares no foreign key, so SQLite does not check that it matches a diary _id,
        // and deleting a diary row leaves its resource rows in place.
        String CREATE_RESOURCE_DATABASE = "CREATE TABLE IF NOT EXISTS resource("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "diary_id INTEGER, "
                + "resource_path VARCHAR, "
                + "resource_root_path VARCHAR, "
                + "resource_up_down_flag CHAR(1), "
                + "resource_sync_flag CHAR(1), "
                + "error_count INTEGER, "
                + "delete_flag CHAR(1), "
                + "beikao1 VARCHAR, "
                +"beikao2 VARCHAR, "
                +"beikao3 VARCHAR, "
                +"beikao4 VARCHAR, "
                +"beikao5 VARCHAR"
                + ")";
        db.execSQL(CREATE_RESOURCE_DATABASE);
    }

    /**
     * onCreate runs only for a new database file, so schema changes for existing installs have to
     * come through here after DATABASE_VERSION is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
