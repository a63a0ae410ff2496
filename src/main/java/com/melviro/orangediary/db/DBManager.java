/*
 * Provides one object through which the app reads and writes its SQLite tables: user, custom_menu,
 * photo, diary and resource. The constructor opens a single writable connection. Every method
 * shares it until closeDB closes it. Inserts copy entity fields into columns, queries copy cursor
 * columns back into new entity objects, and count methods return a single aggregate. Deletion is
 * soft: rows get delete_flag "1" and their sync marker reset to "0", so they stay in the table and
 * the unsynced queries still return them. Sync work follows a cycle: query rows whose marker is
 * "0", send them elsewhere, then call an update*BySynStatus method to set the marker to "1" and
 * store the returned remote id and version; update*ByRemoteId methods overwrite local rows from
 * server entities.
 */
package com.melviro.orangediary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melviro.orangediary.db.entity.CustomMenu;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.db.entity.Photo;
import com.melviro.orangediary.db.entity.Resource;
import com.melviro.orangediary.view.entity.AlbumDetailEntity;
import com.melviro.orangediary.view.entity.AlbumEntity;
import com.melviro.orangediary.view.entity.DefaultAlbumEntity;
import com.melviro.orangediary.view.entity.PhotoAndTextEntity;
import com.melviro.orangediary.view.entity.RemoteDiaryEntity;
import com.melviro.orangediary.view.entity.RemotePhotoEntity;
import com.melviro.orangediary.view.entity.RemoteSceneEntity;
import com.melviro.orangediary.view.entity.TagEntity;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	/**
	 * The only connection used by every method. It is opened writable once in the constructor and
	 * released only by closeDB; after that, calls on this instance cannot use it.
	 */
	private final SQLiteDatabase db;

	/**
	 * Opening happens eagerly here, so constructing a DBManager does disk work and can throw if
	 * the database cannot be opened for writing.
	 */
	public DBManager(Context context) {
		DBHelper dbHelper = new DBHelper(context);
		// getWritableDatabase lets the helper create or upgrade the schema on first open. Every
		// query below assumes the tables and column names that helper defines.
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Gives the file location of the open database, as reported by SQLiteDatabase.getPath.
	 */
	public String getDatabasePath() {
		return db.getPath();
	}

	/**
	 * Inserts one user row built entirely from fixed values plus the current time. Nothing here
	 * looks for an existing row, so each call attempts a fresh insert.
	 */
	public void addUser() {
		try {
			// One timestamp feeds both create_time and update_time, so a newly added user starts
			// with equal creation and update times.
			long time = System.currentTimeMillis();
			db.execSQL("INSERT INTO user(user_id, user_name, user_image_path, password, pwd_flag, answer, question, skin, font_style, font_size, delete_flag, create_time, update_time) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { "0", "", "touxiang.png", "", "0", "", "", "10001", "", "", "0", time, time });

		} catch (Exception e) {
			// The exception is rethrown unchanged, so any SQLException from execSQL reaches the
			// caller exactly as thrown.
			throw e;
		}
	}

	// 增加场景
	public boolean addMenu(CustomMenu menu) {
		// The result reports success instead of throwing. A false return is the only sign that the
		// insert failed, because the exception itself is discarded.
		boolean result;
		try {
			// The seven values are bound in the same order as the seven listed columns. Adding a
			// column means changing both lists together.
			db.execSQL("INSERT INTO custom_menu(user_id, menu_image, menu_name, remote_id, version, sync_flag, delete_flag) VALUES(?,?,?,?,?,?,?)",
					new Object[] { menu.userId, menu.menuImage, menu.menuName, menu.remoteId, menu.version, menu.syncFlag, menu.deleteFlag });
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	// 按照用户id和删除状态检索场景
	public List<CustomMenu> queryCustomMenu(String userId) {
		List<CustomMenu> customMenuList = new ArrayList<CustomMenu>();
		// Matches rows that belong either to the given user or to user_id "100", and that have
		// delete_flag "0". Results come back newest _id first, so the most recently inserted menu
		// is at index 0.
		Cursor c = db.rawQuery("SELECT * FROM custom_menu where (user_id = ? OR user_id = ?) AND delete_flag = ? order by _id DESC", new String[] { userId, "100", "0" });
		while (c.moveToNext()) {
			CustomMenu customMenu = new CustomMenu();
			// Every column except _id is read with getString, so flags and versions come back as
			// text such as "0" and "1", and callers compare them as strings.
			customMenu._id = c.getInt(c.getColumnIndex("_id"));
			customMenu.userId = c.getString(c.getColumnIndex("user_id"));
			customMenu.menuImage = c.getString(c.getColumnIndex("menu_image"));
			customMenu.menuName = c.getString(c.getColumnIndex("menu_name"));
			customMenu.remoteId = c.getString(c.getColumnIndex("remote_id"));
			customMenu.version = c.getString(c.getColumnIndex("version"));
			customMenu.syncFlag = c.getString(c.getColumnIndex("sync_flag"));
			customMenu.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			customMenuList.add(customMenu);
		}
		// Closed only after every row has been copied into the list, because the returned objects
		// hold no reference to the cursor.
		c.close();
		return customMenuList;
	}

	// 按照远程id查询场景
	public CustomMenu querySceneByRemoteId(int remoteId, int userId) {
		// Filters on user, remote id and delete_flag "0". If several rows match, only the first
		// one the cursor returns is used.
		Cursor c = db.rawQuery("SELECT * FROM custom_menu where user_id = ? and delete_flag = ? and remote_id = ?", new String[] { String.valueOf(userId), "0", String.valueOf(remoteId) });
		// The object exists before any row is found. When nothing matches, the caller gets this
		// unfilled instance rather than null, so a null check cannot detect the miss.
		CustomMenu customMenu = new CustomMenu();
		if (c.moveToFirst()) {
			// move(0) shifts the cursor by zero rows, so reading stays on the first row that
			// moveToFirst selected.
			c.move(0);
			customMenu._id = c.getInt(c.getColumnIndex("_id"));
			customMenu.userId = c.getString(c.getColumnIndex("user_id"));
			customMenu.menuImage = c.getString(c.getColumnIndex("menu_image"));
			customMenu.menuName = c.getString(c.getColumnIndex("menu_name"));
			customMenu.remoteId = c.getString(c.getColumnIndex("remote_id"));
			customMenu.version = c.getString(c.getColumnIndex("version"));
			customMenu.syncFlag = c.getString(c.getColumnIndex("sync_flag"));
			customMenu.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
		}
		c.close();
		return customMenu;
	}

	// 根据服务器数据更新场景数据
	public void updateSceneByRemoteId(RemoteSceneEntity scene) {
		// Builds a full replacement of a scene row from the server entity, including user_id,
		// remote_id and delete_flag.
		ContentValues cv = new ContentValues();
		cv.put("user_id", scene.getUser_id());
		cv.put("menu_image", scene.getScene_img());
		cv.put("menu_name", scene.getScene_name());
		cv.put("remote_id", scene.getScene_id());
		cv.put("version", scene.getVersion());
		// sync_flag is forced to "1" because the values come from the server, so the row must not
		// be reported as pending upload again.
		cv.put("sync_flag", "1");
		// The delete state comes from the server's client_delete_flag. A server-side deletion
		// therefore becomes a local soft delete.
		cv.put("delete_flag", scene.getClient_delete_flag());
		// The WHERE clause uses only remote_id, so every local row carrying that remote id is
		// overwritten, whatever its user. If no row has the id, nothing changes and no row is
		// inserted.
		db.update("custom_menu", cv, "remote_id = ?", new String[] { String.valueOf(scene.getScene_id()) });
	}

	// 更新所有的默认场景为用户的默认场景
	public void updateSceneByUserId(String userId) {
		// Reassigns every custom_menu row whose user_id is "0" to the given user. A later
		// queryCustomMenu with that user id then finds them.
		ContentValues cv = new ContentValues();
		cv.put("user_id", userId);
		// user_id is the only column changed. sync_flag stays as it was, so these rows are not
		// queued for upload by this step.
		db.update("custom_menu", cv, "user_id = ?", new String[] { "0" });
	}

	// 按照id删除场景
	public int deleteSceneById(String id) {
		// Soft delete: the row stays in custom_menu with delete_flag "1", so queryCustomMenu and
		// querySceneByRemoteId stop returning it.
		ContentValues cv = new ContentValues();
		cv.put("delete_flag", "1");
		// Resetting sync_flag to "0" puts the deleted row back into querySceneBySynStatus, which
		// is how the deletion gets uploaded.
		cv.put("sync_flag", "0");
		// Returns the number of rows changed, so 0 means no row has that _id.
		return db.update("custom_menu", cv, "_id = ?", new String[] { id });
	}

	// 查询本地没有同步的场景
	public List<CustomMenu> querySceneBySynStatus(int userId) {
		List<CustomMenu> customMenuList = new ArrayList<CustomMenu>();
		// Has no delete_flag filter, so soft-deleted menus are returned alongside new and edited
		// ones and the sync step sees deletions too.
		Cursor c = db.rawQuery("SELECT * FROM custom_menu where user_id = ? and sync_flag = ?", new String[] { String.valueOf(userId), "0" });
		while (c.moveToNext()) {
			CustomMenu customMenu = new CustomMenu();
			customMenu._id = c.getInt(c.getColumnIndex("_id"));
			customMenu.userId = c.getString(c.getColumnIndex("user_id"));
			customMenu.menuImage = c.getString(c.getColumnIndex("menu_image"));
			customMenu.menuName = c.getString(c.getColumnIndex("menu_name"));
			customMenu.remoteId = c.getString(c.getColumnIndex("remote_id"));
			customMenu.version = c.getString(c.getColumnIndex("version"));
			customMenu.syncFlag = c.getString(c.getColumnIndex("sync_flag"));
			customMenu.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			customMenuList.add(customMenu);
		}
		c.close();
		return customMenuList;
	}

	// 同步之后更新本地数据的状态
	public void updateSceneBySynStatus(String id, String remoteId, String version) {
		// Marks one local row as uploaded. id is the local _id, while remoteId and version are the
		// values the server assigned.
		ContentValues cv = new ContentValues();
		cv.put("sync_flag", "1");
		cv.put("remote_id", remoteId);
		cv.put("version", version);
		// Matching by _id ties the server's identifiers to the exact row that was sent. A later
		// updateSceneByRemoteId can then find it by remote_id.
		db.update("custom_menu", cv, "_id = ?", new String[] { id });
	}

	// 添加照片
	public void addPhoto(Photo photo) {
		try {
			// Sixteen columns and sixteen placeholders, bound in the listed order from the Photo
			// fields. The beikao columns are stored exactly as given.
			db.execSQL("INSERT INTO photo(ser_id, remote_id, user_id, sync_flag, version, photo_name, photo_detail, photo_address, create_ymd,byte_length, delete_flag, create_time, update_time,beikao1,beikao2,beikao3) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { photo.serId, photo.remoteId,
					photo.userId, photo.syncFlag, photo.version, photo.photoName, photo.photoDetail, photo.photoAddress, photo.createYmd, photo.byteLength, photo.deleteFlag, photo.createTime, photo.updateTime, photo.beikao1, photo.beikao2, photo.beikao3 });
		} catch (Exception e) {
			throw e;
		}
	}

	// 按照远程的id查询照片
	public Photo queryPhotoByRemoteId(int remoteId, int userId) {
		// Looks up one live photo by user and remote id. Rows with delete_flag other than "0" are
		// invisible here.
		Cursor c = db.rawQuery("SELECT * FROM photo where user_id = ? and delete_flag = ? and remote_id = ?", new String[] { String.valueOf(userId), "0", String.valueOf(remoteId) });
		// When no row matches, the caller receives this unfilled Photo rather than null.
		Photo photo = new Photo();
		if (c.moveToFirst()) {
			c.move(0);
			photo._id = c.getInt(c.getColumnIndex("_id"));
			photo.serId = c.getString(c.getColumnIndex("ser_id"));
			photo.remoteId = c.getString(c.getColumnIndex("remote_id"));
			photo.userId = c.getString(c.getColumnIndex("user_id"));
			photo.syncFlag = c.getString(c.getColumnIndex("sync_flag"));
			photo.version = c.getString(c.getColumnIndex("version"));
			photo.photoName = c.getString(c.getColumnIndex("photo_name"));
			photo.photoDetail = c.getString(c.getColumnIndex("photo_detail"));
			photo.photoAddress = c.getString(c.getColumnIndex("photo_address"));
			photo.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			photo.byteLength = c.getString(c.getColumnIndex("byte_length"));
			photo.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			photo.createTime = c.getString(c.getColumnIndex("create_time"));
			// update_time may be NULL, for example on rows inserted without it. In that case
			// updateTime falls back to create_time, so callers always get a timestamp when
			// create_time is set. For instance, a row with create_time set and update_time NULL
			// yields updateTime equal to create_time.
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				photo.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				photo.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
		}
		c.close();
		return photo;
	}

	// 按照远程的id更新照片
	public void updatePhotoByRemoteId(RemotePhotoEntity photoEntity) {
		// Replaces a photo row's content with the server's copy and matches it by remote_id.
		ContentValues cv = new ContentValues();
		cv.put("ser_id", photoEntity.getSeq_id());
		cv.put("remote_id", photoEntity.getPhoto_id());
		cv.put("user_id", photoEntity.getUser_id());
		// sync_flag becomes "1" because the row now mirrors the server.
		cv.put("sync_flag", "1");
		cv.put("version", photoEntity.getVersion());
		cv.put("photo_name", photoEntity.getPhoto_name());
		cv.put("photo_detail", photoEntity.getPhoto_context());
		// photo_address and create_ymd are overwritten with empty strings, so any local values in
		// those columns are lost on every server update.
		cv.put("photo_address", "");
		cv.put("create_ymd", "");
		cv.put("byte_length", photoEntity.getByte_length());
		cv.put("delete_flag", photoEntity.getClient_delete_flag());
		cv.put("create_time", photoEntity.getClient_create_time());
		cv.put("update_time", photoEntity.getClient_update_time());
		// If no local row carries this remote id, update changes nothing and no new row is
		// created.
		db.update("photo", cv, "remote_id = ?", new String[] { String.valueOf(photoEntity.getPhoto_id()) });
	}

	// 查询未同步的照片数量
	public int queryPhotoCountBySynStatus(String userId) {
		// Counts the user's photos with sync_flag "0" and returns a single number through the
		// photo_sum alias. Soft-deleted photos are included because deleting also resets
		// sync_flag.
		Cursor c = db.rawQuery("SELECT count(*) as photo_sum FROM photo where user_id = ? AND sync_flag = ?", new String[] { userId, "0" });
		// Starts at 0, so the method returns 0 if the cursor somehow yields no row. A count query
		// normally returns exactly one row.
		int photoSum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			photoSum = c.getInt(c.getColumnIndex("photo_sum"));
		}
		c.close();
		return photoSum;
	}

	// 查询本地没有同步的照片
	public List<Photo> queryPhotoBySynStatus(String userId) {
		List<Photo> photoList = new ArrayList<Photo>();
		// Returns every unsynced photo of the user, deleted or not, in whatever order SQLite
		// produces, because there is no ORDER BY.
		Cursor c = db.rawQuery("SELECT * FROM photo where user_id = ? and sync_flag = ?", new String[] { userId, "0" });
		while (c.moveToNext()) {
			Photo photo = new Photo();
			photo._id = c.getInt(c.getColumnIndex("_id"));
			photo.serId = c.getString(c.getColumnIndex("ser_id"));
			photo.remoteId = c.getString(c.getColumnIndex("remote_id"));
			photo.userId = c.getString(c.getColumnIndex("user_id"));
			photo.syncFlag = c.getString(c.getColumnIndex("sync_flag"));
			photo.version = c.getString(c.getColumnIndex("version"));
			photo.photoName = c.getString(c.getColumnIndex("photo_name"));
			photo.photoDetail = c.getString(c.getColumnIndex("photo_detail"));
			photo.photoAddress = c.getString(c.getColumnIndex("photo_address"));
			photo.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			photo.byteLength = c.getString(c.getColumnIndex("byte_length"));
			photo.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			photo.createTime = c.getString(c.getColumnIndex("create_time"));
			// Same fallback as in queryPhotoByRemoteId: a NULL update_time is replaced by
			// create_time.
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				photo.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				photo.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			photoList.add(photo);
		}
		c.close();
		return photoList;
	}

	// 同步之后更新本地数据照片的状态
	public void updatePhotoBySynStatus(String id, String remoteId, String version) {
		// Completes the upload cycle for one photo: sync_flag "1", the server's remote id and
		// version, and a cleared beikao3.
		ContentValues cv = new ContentValues();
		cv.put("sync_flag", "1");
		cv.put("remote_id", remoteId);
		cv.put("version", version);
		// beikao3 is the column updatePhotoRetryFlag writes. Blanking it here means a successful
		// sync also removes any retry mark set earlier.
		cv.put("beikao3", "");
		db.update("photo", cv, "_id = ?", new String[] { id });
	}

	// 设置重传标记
	public void updatePhotoRetryFlag(String id, String retryFlag) {
		// Writes the given retry value into beikao3 for one photo. sync_flag is left alone, so the
		// photo stays in the unsynced queries.
		ContentValues cv = new ContentValues();
		cv.put("beikao3", retryFlag);
		db.update("photo", cv, "_id = ?", new String[] { id });
	}

	// 添加日记
	public void addDiary(Diary diary) {
		try {
			// The column list, the 35 placeholders and the 35-element array must stay aligned one
			// for one. Inserting a value out of order would silently store it in the wrong column.
			db.execSQL(
					"INSERT INTO diary(user_id, syn_status, version, remote_id, address_name, tag_name, diary_face, scene_name, scene_img, category_id, city, context, create_ymd, create_ym , create_md, font_style, font_color, font_size, friend, image_path, lat, lon, letter_paper, sort_time, sound_path, sound_count, sticker, weather, byte_length ,delete_flag, create_time, update_time,beikao1,beikao2,beikao3) "
							+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { diary.userId, diary.synStatus, diary.version, diary.remoteId, diary.addressName, diary.tagName, diary.diaryFace, diary.sceneName, diary.sceneImg, diary.categoryId, diary.city,
							diary.context, diary.createYmd, diary.createYm, diary.createMd, diary.fontStyle, diary.fontColor, diary.fontSize, diary.friend, diary.imagePath, diary.lat, diary.lon, diary.letterPaper,
							diary.sortTime, diary.soundPath, diary.soundCount, diary.sticker, diary.weather, diary.byteLength, diary.deleteFlag, diary.createTime, diary.updateTime, diary.beikao1, diary.beikao2,
							diary.beikao3 });
		} catch (Exception e) {
			// Any SQLException from execSQL propagates unchanged to the caller.
			throw e;
		}
	}

	/**
	 * Finds a paging boundary among rows with category_id 10. limit 19,1 skips the 19 newest rows,
	 * ordered by sort_time, whose create_ym is before dateObj, and returns the 20th row's
	 * create_ym. With 25 such rows, the create_ym of the 20th newest is returned. With fewer than
	 * 20, the method returns an empty string.
	 */
	public String queryDiaryEndYM(String dateObj, String userId) {
		// The result is meant as endYm for queryDiaryByCreateYM(dateObj, result, userId). Because
		// that query takes whole create_ym values, a page includes every row sharing the 20th
		// row's create_ym, so it can hold more than 20 rows.
		Cursor c = db.rawQuery("SELECT create_ym FROM diary where user_id = ? and category_id =10 and delete_flag = ? and create_ym < ? order by sort_time DESC limit 19,1", new String[] { userId, "0", dateObj });
		String endYM = "";
		if (c.moveToFirst()) {
			c.move(0);
			endYM = c.getString(c.getColumnIndex("create_ym"));
		}
		c.close();
		return endYM;
	}

	/**
	 * Keyword variant of queryDiaryEndYM. The keyword is wrapped in % so it matches anywhere in
	 * context. Rows with category_id 11 or 12 are excluded and all other categories are counted.
	 */
	public String queryDiaryEndYMForKwSearch(String dateObj, String userId, String keyword) {
		// LIKE treats % and _ in the keyword as wildcards, and SQLite's LIKE ignores ASCII case. A
		// keyword of "a_c" therefore also matches "abc".
		Cursor c = db.rawQuery("SELECT create_ym FROM diary where context like ? and user_id = ? and category_id <> 11 and category_id <> 12  and delete_flag = ? and create_ym < ? order by sort_time DESC limit 19,1", new String[] {
				"%" + keyword + "%", userId, "0", dateObj });
		String endYM = "";
		if (c.moveToFirst()) {
			c.move(0);
			endYM = c.getString(c.getColumnIndex("create_ym"));
		}
		c.close();
		return endYM;
	}

	/**
	 * Tag variant: tag_name must equal the keyword exactly, with no wildcard wrapping, and the
	 * same category exclusions and 20th-row boundary apply.
	 */
	public String queryDiaryEndYMForTagSearch(String dateObj, String userId, String keyword) {
		Cursor c = db.rawQuery("SELECT create_ym FROM diary where tag_name = ? and user_id = ? and category_id <> 11  and category_id <> 12 and delete_flag = ? and create_ym < ? order by sort_time DESC limit 19,1", new String[] { keyword, userId, "0",
				dateObj });
		String endYM = "";
		if (c.moveToFirst()) {
			c.move(0);
			endYM = c.getString(c.getColumnIndex("create_ym"));
		}
		c.close();
		return endYM;
	}

	/**
	 * Counts live rows with category_id 10 whose create_ym equals dateObj exactly, through the
	 * diary_sum alias.
	 */
	public int queryDiarySum(String dateObj, String userId) {
		Cursor c = db.rawQuery("SELECT count(*) as diary_sum FROM diary where user_id = ? and category_id = ? and create_ym = ? and delete_flag = ?", new String[] { userId, "10", dateObj, "0" });
		int diarySum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			diarySum = c.getInt(c.getColumnIndex("diary_sum"));
		}
		c.close();
		return diarySum;
	}

	/**
	 * Counts keyword matches within one create_ym. The "11" exclusion is bound as a parameter and
	 * the 12 exclusion is written inline, and the two forms filter identically.
	 */
	public int queryDiarySumForKwSearch(String dateObj, String userId, String keyword) {
		Cursor c = db.rawQuery("SELECT count(*) as diary_sum FROM diary where context like ? and user_id = ? and category_id <> ?  and category_id <> 12 and create_ym = ? and delete_flag = ?", new String[] { "%" + keyword + "%",
				userId, "11", dateObj, "0" });
		int diarySum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			diarySum = c.getInt(c.getColumnIndex("diary_sum"));
		}
		c.close();
		return diarySum;
	}

	/**
	 * Same count as the keyword version, but with an exact tag_name match instead of LIKE.
	 */
	public int queryDiarySumForTagSearch(String dateObj, String userId, String keyword) {
		Cursor c = db.rawQuery("SELECT count(*) as diary_sum FROM diary where tag_name = ? and user_id = ? and category_id <> ?  and category_id <> 12 and create_ym = ? and delete_flag = ?", new String[] { keyword, userId, "11",
				dateObj, "0" });
		int diarySum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			diarySum = c.getInt(c.getColumnIndex("diary_sum"));
		}
		c.close();
		return diarySum;
	}

	/**
	 * Counts live rows with category_id 10 on one create_ymd. Pair it with queryMomentSumByYmd for
	 * the other categories of that day.
	 */
	public int queryDiarySumByYmd(String dateObj, String userId) {
		Cursor c = db.rawQuery("SELECT count(*) as diary_sum FROM diary where user_id = ? and category_id = ? and create_ymd = ? and delete_flag = ?", new String[] { userId, "10", dateObj, "0" });
		int diarySum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			diarySum = c.getInt(c.getColumnIndex("diary_sum"));
		}
		c.close();
		return diarySum;
	}

	/**
	 * Returns every live row of one create_ymd except categories 11 and 12. There is no ORDER BY,
	 * so callers that need a display order must sort the list themselves.
	 */
	public List<Diary> queryRecodeByCreateYMD(String dateObj, String userId) {
		List<Diary> diaryList = new ArrayList<Diary>();
		Cursor c = db.rawQuery(
				"SELECT * FROM diary where user_id = ? and category_id <> ? and category_id <> ? and delete_flag = ? and create_ymd = ?",
				new String[] { userId, "11", "12", "0", dateObj });
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			diary.beikao2 = c.getString(c.getColumnIndex("beikao2"));
			// A NULL update_time falls back to create_time, the same rule every diary reader here
			// applies except queryRecodePhotoForLast.
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}

	/**
	 * Counts live rows on one create_ymd whose category_id is neither 10 nor 12. Rows with
	 * category_id 11 are therefore counted here but not by queryDiarySumByYmd.
	 */
	public int queryMomentSumByYmd(String dateObj, String userId) {
		Cursor c = db.rawQuery("SELECT count(*) as diary_sum FROM diary where user_id = ? and category_id <> ?  and category_id <> 12 and create_ymd = ? and delete_flag = ?", new String[] { userId, "10", dateObj, "0" });
		int diarySum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			diarySum = c.getInt(c.getColumnIndex("diary_sum"));
		}
		c.close();
		return diarySum;
	}

	// 查询给定时间区间内的日记，包括结束时间，不包括开始时间(根据ym)
	public List<Diary> queryDiaryByCreateYM(String startYm, String endYm, String userId) {
		// Range query over create_ym, with startYm exclusive and endYm inclusive. The parameter
		// order is swapped relative to the SQL text: startYm feeds "create_ym < ?" and endYm feeds
		// "create_ym >= ?". Calling it with the two arguments reversed returns nothing.
		Cursor c = db.rawQuery("SELECT * FROM diary where user_id = ? and category_id = ? and delete_flag = ? and create_ym < ? and create_ym >= ? order by sort_time DESC", new String[] { userId, "10", "0", startYm,
				endYm });
		List<Diary> diaryList = new ArrayList<Diary>();
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			diary.beikao2 = c.getString(c.getColumnIndex("beikao2"));
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}

	// 查询给定时间区间内的日记，包括结束时间，不包括开始时间(根据ym,根据关键字)
	public List<Diary> queryDiaryByCreateYMForKwSearch(String startYm, String endYm, String userId, String keyword) {
		// userId goes through String.valueOf, which turns a null into the text "null", so a null
		// userId simply matches no rows instead of failing at bind time.
		Cursor c = db.rawQuery("SELECT * FROM diary where context like ? and user_id = ? and category_id <> ?  and category_id <> 12 and delete_flag = ? and create_ym < ? and create_ym >= ? order by sort_time DESC", new String[] {
				"%" + keyword + "%", String.valueOf(userId), "11", "0", startYm, endYm });
		List<Diary> diaryList = new ArrayList<Diary>();
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.beikao2 = c.getString(c.getColumnIndex("beikao2"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}

	// 查询给定时间区间内的日记，包括结束时间，不包括开始时间(根据ym,根据标签)
	public List<Diary> queryDiaryByCreateYMForTagSearch(String startYm, String endYm, String userId, String keyword) {
		// Tag version of the range query. Only rows whose tag_name equals keyword exactly are
		// returned, newest sort_time first.
		Cursor c = db.rawQuery("SELECT * FROM diary where tag_name = ? and user_id = ? and category_id <> ?  and category_id <> 12 and delete_flag = ? and create_ym < ? and create_ym >= ? order by sort_time DESC", new String[] {
				keyword, userId, "11", "0", startYm, endYm });
		List<Diary> diaryList = new ArrayList<Diary>();
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.beikao2 = c.getString(c.getColumnIndex("beikao2"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}

	// 按照ymd查询某一天的日记
	public List<Diary> queryDiaryByCreateYMD(String dateObj, String userId) {
		// Every live row with category_id 10 on one create_ymd, newest sort_time first.
		// queryLastDiaryByCreateYMD returns the head of this same ordering.
		Cursor c = db.rawQuery("SELECT * FROM diary where user_id = ? and category_id = ? and delete_flag = ? and create_ymd = ? order by sort_time DESC", new String[] { userId, "10", "0", dateObj });
		List<Diary> diaryList = new ArrayList<Diary>();
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			diary.beikao2 = c.getString(c.getColumnIndex("beikao2"));
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}

	// 按照ymd进行查询最后一篇某一天的日记
	public Diary queryLastDiaryByCreateYMD(String dateObj, String userId) {
		// limit 1 with descending sort_time returns only the newest matching row. On a fresh
		// cursor, moveToNext reaches that first row just as moveToFirst would.
		Cursor c = db.rawQuery("SELECT * FROM diary where user_id = ? and category_id = ? and delete_flag = ? and create_ymd = ? order by sort_time DESC limit 1", new String[] { userId, "10", "0", dateObj });
		// An unfilled Diary is returned when the day has no matching row.
		Diary diary = new Diary();
		if (c.moveToNext()) {
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
		}
		c.close();
		return diary;
	}

	/**
	 * Paging boundary by day: returns the create_ymd of the 20th newest live row, by sort_time,
	 * before dateObj. Unlike the month versions, it applies no category filter. It returns an
	 * empty string when fewer than 20 rows precede dateObj.
	 */
	public String queryDiaryEndYMD(String dateObj, String userId) {
		Cursor c = db.rawQuery("SELECT create_ymd FROM diary where create_ymd < ? AND user_id = ? and delete_flag = ? order by sort_time DESC limit 19,1", new String[] { dateObj, userId, "0" });
		String endYMD = "";
		if (c.moveToFirst()) {
			c.move(0);
			endYMD = c.getString(c.getColumnIndex("create_ymd"));
		}
		c.close();
		return endYMD;
	}

	// 查询给定时间区间内的记录，包括结束时间，不包括开始时间(根据ymd)
	public List<Diary> queryDiaryByCreateYMD(String startYmd, String endYmd, String userId) {
		// Day-range query with startYmd exclusive and endYmd inclusive. Every category except 12
		// is included. Secondary ordering by _id descending gives a stable order to rows that
		// share a sort_time.
		Cursor c = db
				.rawQuery(
						"SELECT * FROM diary where user_id = ? and category_id <> ? and delete_flag = ? and create_ymd < ? and create_ymd >= ? order by sort_time DESC, _id DESC",
						new String[] { userId, "12", "0", startYmd, endYmd });
		List<Diary> diaryList = new ArrayList<Diary>();
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			// This reader also fills beikao1 and beikao3, which most other diary readers leave
			// unset, so callers of this method can see the retry mark in beikao3.
			diary.beikao1 = c.getString(c.getColumnIndex("beikao1"));
			diary.beikao2 = c.getString(c.getColumnIndex("beikao2"));
			diary.beikao3 = c.getString(c.getColumnIndex("beikao3"));
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}

	// 根据id查询未删除的记录
	public Diary queryMomentById(int id) {
		// Looks up a row by _id only while it is live. A soft-deleted id yields an unfilled Diary,
		// unlike queryDiaryById.
		Cursor c = db.rawQuery("SELECT * FROM diary where delete_flag = ? and _id = ?", new String[] { "0", String.valueOf(id) });
		Diary diary = new Diary();
		if (c.moveToFirst()) {
			c.move(0);
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.beikao2 = c.getString(c.getColumnIndex("beikao2"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
		}
		c.close();
		return diary;
	}

	// 按照id查询日记
	public Diary queryDiaryById(int id) {
		// No delete_flag filter: soft-deleted rows are returned too, and their deleteFlag field
		// shows "1".
		Cursor c = db.rawQuery("SELECT * FROM diary where _id = ?", new String[] { String.valueOf(id) });
		Diary diary = new Diary();
		if (c.moveToFirst()) {
			c.move(0);
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.beikao2 = c.getString(c.getColumnIndex("beikao2"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
		}
		c.close();
		return diary;
	}

	// 查询本地没有同步的日记数量
	public int queryDiaryCountBySynStatus(String userId) {
		// Counts the user's diary rows with syn_status "0", in every category and including
		// soft-deleted ones, because deleting resets syn_status.
		Cursor c = db.rawQuery("SELECT count(*) as diary_sum FROM diary where user_id = ? AND syn_status = ?", new String[] { userId, "0" });
		int diarySum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			diarySum = c.getInt(c.getColumnIndex("diary_sum"));
		}
		c.close();
		return diarySum;
	}

	// 查询本地没有同步的日记
	public List<Diary> queryDiaryBySynStatus(String userId, String counts) {
		// Takes at most counts rows, oldest _id first, so repeated upload batches drain pending
		// rows in insertion order. counts is bound as text and must be a numeric string for LIMIT
		// to accept it.
		Cursor c = db.rawQuery("SELECT * FROM diary where user_id = ? and syn_status = ? order by _id limit ?", new String[] { userId, "0", counts });
		List<Diary> diaryList = new ArrayList<Diary>();
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			// Unlike the display readers, this one fills synStatus, version, remoteId, byteLength,
			// lat and lon, the fields an upload needs.
			diary.synStatus = c.getString(c.getColumnIndex("syn_status"));
			diary.version = c.getString(c.getColumnIndex("version"));
			diary.remoteId = c.getString(c.getColumnIndex("remote_id"));
			diary.byteLength = c.getString(c.getColumnIndex("byte_length"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.lat = c.getString(c.getColumnIndex("lat"));
			diary.lon = c.getString(c.getColumnIndex("lon"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			// beikao1 is carried along, but beikao3, the retry mark, is not read here.
			diary.beikao1 = c.getString(c.getColumnIndex("beikao1"));
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}

	// 按照id删除日记
	public int deleteDiaryById(int id) {
		// Soft delete of one diary row. Setting syn_status to "0" makes queryDiaryBySynStatus pick
		// the deletion up for upload.
		ContentValues cv = new ContentValues();
		cv.put("delete_flag", "1");
		cv.put("syn_status", "0");
		// Returns the number of rows changed, so 0 means the id was not present.
		return db.update("diary", cv, "_id = ?", new String[] { String.valueOf(id) });
	}

	// 按照相册id删除相册
	public int deleteAlbumById(String sceneImg) {
		// Soft-deletes every diary row whose scene_img equals the given value. That includes the
		// category 11 album row read by queryAlbum. Photos are not touched here;
		// deletePhotoBySerId handles the photo table.
		ContentValues cv = new ContentValues();
		cv.put("delete_flag", "1");
		cv.put("syn_status", "0");
		return db.update("diary", cv, "scene_img = ?", new String[] { sceneImg });
	}

	// 按照远程id查询日记
	public Diary queryDiaryByRemoteId(int remoteId, int userId) {
		// Finds one live row by user and remote id. When none matches, the returned Diary is
		// unfilled.
		Cursor c = db.rawQuery("SELECT * FROM diary where user_id = ? and delete_flag = ? and remote_id = ?", new String[] { String.valueOf(userId), "0", String.valueOf(remoteId) });
		Diary diary = new Diary();
		if (c.moveToFirst()) {
			c.move(0);
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.synStatus = c.getString(c.getColumnIndex("syn_status"));
			diary.version = c.getString(c.getColumnIndex("version"));
			diary.remoteId = c.getString(c.getColumnIndex("remote_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.lat = c.getString(c.getColumnIndex("lat"));
			diary.lon = c.getString(c.getColumnIndex("lon"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
		}
		c.close();
		return diary;
	}

	// 按照id更新记录
	public void updateMomentById(int id, Diary diary) {
		// Overwrites the listed columns of one row and marks it unsynced. font_style, font_color,
		// font_size, letter_paper, sticker, city, lat and lon keep their stored values.
		ContentValues cv = new ContentValues();
		cv.put("syn_status", "0");
		cv.put("category_id", diary.categoryId);
		cv.put("scene_img", diary.sceneImg);
		cv.put("scene_name", diary.sceneName);
		cv.put("tag_name", diary.tagName);
		cv.put("diary_face", diary.diaryFace);
		cv.put("context", diary.context);
		cv.put("image_path", diary.imagePath);
		cv.put("sort_time", diary.sortTime);
		cv.put("sound_path", diary.soundPath);
		cv.put("sound_count", diary.soundCount);
		cv.put("weather", diary.weather);
		cv.put("friend", diary.friend);
		cv.put("address_name", diary.addressName);
		cv.put("create_ymd", diary.createYmd);
		cv.put("create_ym", diary.createYm);
		cv.put("create_md", diary.createMd);
		// create_time is written from the argument too, so a Diary whose createTime is null clears
		// the stored creation time.
		cv.put("create_time", diary.createTime);
		cv.put("update_time", diary.updateTime);
		db.update("diary", cv, "_id = ?", new String[] { String.valueOf(id) });
	}

	// 按照id更新日记
	public void updateDiaryById(int id, Diary diary) {
		// Edit path with a different column set from updateMomentById. It writes fonts,
		// letter_paper and sticker, but leaves category_id, scene_img, scene_name, friend and
		// address_name unchanged.
		ContentValues cv = new ContentValues();
		cv.put("syn_status", "0");
		cv.put("tag_name", diary.tagName);
		cv.put("diary_face", diary.diaryFace);
		cv.put("context", diary.context);
		cv.put("create_ymd", diary.createYmd);
		cv.put("create_ym", diary.createYm);
		cv.put("create_md", diary.createMd);
		cv.put("font_style", diary.fontStyle);
		cv.put("font_color", diary.fontColor);
		cv.put("font_size", diary.fontSize);
		cv.put("image_path", diary.imagePath);
		cv.put("letter_paper", diary.letterPaper);
		cv.put("sort_time", diary.sortTime);
		cv.put("sound_path", diary.soundPath);
		cv.put("sound_count", diary.soundCount);
		cv.put("sticker", diary.sticker);
		cv.put("weather", diary.weather);
		cv.put("create_time", diary.createTime);
		cv.put("update_time", diary.updateTime);
		db.update("diary", cv, "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Only resets syn_status to "0", which queues the row for the next queryDiaryBySynStatus
	 * without changing its content.
	 */
	public void updateSyncByDiaryId(int id) {
		ContentValues cv = new ContentValues();
		cv.put("syn_status", "0");
		db.update("diary", cv, "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Moves every diary row owned by user_id "0" whose remote_id is not "-1" to the given user. It
	 * has exactly the same effect as updateUserIdForLogin.
	 */
	public void updateDiaryUserId(String userId) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", userId);
		db.update("diary", cv, "user_id = ? and remote_id != ?", new String[] { "0", "-1" });
	}

	// 按照远程的id更新日记
	public void updateDiaryByRemoteId(RemoteDiaryEntity diary) {
		// Replaces a local diary row with the server's version, matched by remote_id. syn_status
		// becomes "1" so the row does not go back into the upload queue.
		ContentValues cv = new ContentValues();
		cv.put("user_id", diary.getUser_id());
		cv.put("syn_status", "1");
		cv.put("version", diary.getVersion());
		cv.put("remote_id", diary.getDiary_id());
		cv.put("address_name", diary.getAddress_name());
		cv.put("tag_name", diary.getTag_name());
		cv.put("diary_face", diary.getDiary_face());
		cv.put("scene_name", diary.getScene_name());
		cv.put("scene_img", diary.getScene_img());
		cv.put("category_id", diary.getCategory_id());
		cv.put("city", diary.getCity());
		cv.put("context", diary.getContext());
		cv.put("create_ymd", diary.getClient_create_ymd());
		cv.put("create_ym", diary.getClient_create_ym());
		// create_md is derived by dropping the first four characters of client_create_ymd. For an
		// eight-character value, the last four remain. A null or shorter value throws before any
		// update runs.
		cv.put("create_md", diary.getClient_create_ymd().substring(4));
		cv.put("font_style", diary.getFont_style());
		cv.put("font_color", diary.getFont_color());
		cv.put("font_size", diary.getFont_size());
		cv.put("friend", diary.getFriend());
		cv.put("image_path", diary.getImage_path());
		cv.put("lat", diary.getLat());
		cv.put("lon", diary.getLon());
		cv.put("letter_paper", diary.getLatter_paper());
		cv.put("sort_time", diary.getClient_sort_time());
		cv.put("sound_path", diary.getSound_path());
		cv.put("sound_count", diary.getSound_count());
		cv.put("sticker", diary.getSticker());
		cv.put("weather", diary.getWeather());
		cv.put("byte_length", diary.getByte_length());
		// The server's delete flag is copied in, so a deletion made elsewhere becomes a local soft
		// delete.
		cv.put("delete_flag", diary.getClient_delete_flag());
		cv.put("create_time", diary.getClient_create_time());
		cv.put("update_time", diary.getClient_update_time());
		// Rows are matched only on remote_id. If none carries it, nothing changes and no row is
		// inserted.
		db.update("diary", cv, "remote_id = ?", new String[] { String.valueOf(diary.getDiary_id()) });
	}

	// 同步之后更新本地数据日记的状态
	public void updateDiaryBySynStatus(String id, String remoteId, String version) {
		// Finishes the upload of one diary row: syn_status "1", the server's remote id and
		// version, and beikao3 cleared, which also removes any retry mark.
		ContentValues cv = new ContentValues();
		cv.put("syn_status", "1");
		cv.put("remote_id", remoteId);
		cv.put("version", version);
		cv.put("beikao3", "");
		db.update("diary", cv, "_id = ?", new String[] { id });
	}

	/**
	 * Writes the retry value into beikao3 of one row. syn_status is not changed, so the row stays
	 * pending.
	 */
	public void updateDiaryRetryFlag(String id, String retryFlag) {
		ContentValues cv = new ContentValues();
		cv.put("beikao3", retryFlag);
		db.update("diary", cv, "_id = ?", new String[] { id });
	}

	/**
	 * Returns live rows, excluding categories 11 and 12, whose create_ymd equals dateObj exactly.
	 * Note that the argument order is userId first, the reverse of most methods here.
	 */
	public List<Diary> queryTenYearsDiary(String userId, String dateObj) {
		List<Diary> diaryList = new ArrayList<Diary>();
		Cursor c = db
				.rawQuery(
						"SELECT * FROM diary where delete_flag = ?  and category_id <> 11 and category_id <> 12 AND user_id = ? AND create_ymd = ?",
						new String[] { "0", userId, dateObj });
		while (c.moveToNext()) {
			Diary diary = new Diary();
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			diary.beikao2 = c.getString(c.getColumnIndex("beikao2"));
			if (c.getString(c.getColumnIndex("update_time")) == null) {
				diary.updateTime = c.getString(c.getColumnIndex("create_time"));
			} else {
				diary.updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			diaryList.add(diary);
		}
		c.close();
		return diaryList;
	}

	/**
	 * Lists the days that hold at least one live row, excluding categories 11 and 12, within one
	 * create_ym.
	 */
	public List<Integer> queryDiaryByYM(String dateObj, String userId) {
		List<Integer> ymdList = new ArrayList<Integer>();
		Cursor c = db.rawQuery(
				"SELECT distinct(create_ymd) as ymd FROM diary where user_id = ? and delete_flag = ?  and category_id <> 11 "
						+ "and category_id <> 12 and create_ym = ?", new String[] { userId, "0", dateObj });
		while (c.moveToNext()) {
			String ymd = c.getString(c.getColumnIndex("ymd"));
			// The day is taken from the characters after index 6 of create_ymd and parsed as an
			// int, so a value ending in "07" yields 7. A value shorter than six characters, or a
			// tail that is not numeric, throws and ends the loop without closing the cursor.
			int day = Integer.parseInt(ymd.substring(6));
			ymdList.add(day);
		}
		c.close();
		return ymdList;
	}

	// 查询所有的标签
	public List<String> queryTag() {
		List<String> tagList = new ArrayList<String>();
		// Distinct non-empty tag names across all live rows. No user filter applies, so tags of
		// every user stored in this database are returned.
		Cursor c = db.rawQuery("SELECT distinct tag_name FROM diary where delete_flag = ? AND tag_name != ?", new String[] { "0", "" });
		while (c.moveToNext()) {
			tagList.add(c.getString(c.getColumnIndex("tag_name")));
		}
		c.close();
		return tagList;
	}

	// 查询所有的标签(包括标签名和这个标签所涵盖的日记数量)
	public List<TagEntity> queryTagAndNum(String userId) {
		List<TagEntity> tagList = new ArrayList<TagEntity>();
		// Groups the user's live rows by tag_name and counts each group. The count is read as a
		// string through the tag_num alias. For example, three rows tagged the same give one entry
		// whose tag_num is "3".
		Cursor c = db.rawQuery("SELECT tag_name, count(tag_name) as tag_num FROM diary where user_id = ? AND delete_flag = ? AND tag_name != ? group by tag_name", new String[] { userId, "0", "" });
		while (c.moveToNext()) {
			TagEntity tag = new TagEntity();
			tag.setTagName(c.getString(c.getColumnIndex("tag_name")));
			tag.setTagNum(c.getString(c.getColumnIndex("tag_num")));
			tagList.add(tag);
		}
		c.close();
		return tagList;
	}

	// 查询所有相册
	public List<AlbumEntity> queryAlbum(String userId) {
		List<AlbumEntity> albumList = new ArrayList<AlbumEntity>();
		// Album rows are diary rows with category_id 11. Each column is reused as an album field:
		// scene_img holds the album id, context its name, scene_name its detail, image_path its
		// cover and beikao2 its position. updateAlbum and updateAlbumImage write back through
		// these same columns.
		Cursor c = db.rawQuery("SELECT _id, context, scene_img, scene_name, image_path, beikao2 FROM diary where category_id = ? AND user_id = ? AND delete_flag = ? ORDER BY _id DESC", new String[] { "11", userId,
				"0" });
		while (c.moveToNext()) {
			AlbumEntity album = new AlbumEntity();
			album.set_id(c.getInt(c.getColumnIndex("_id")));
			album.setAlbumId(c.getString(c.getColumnIndex("scene_img")));
			album.setAlbumName(c.getString(c.getColumnIndex("context")));
			album.setAlbumDetail(c.getString(c.getColumnIndex("scene_name")));
			album.setAlbumPhoto(c.getString(c.getColumnIndex("image_path")));
			album.setAlbumPosition(c.getString(c.getColumnIndex("beikao2")));
			albumList.add(album);
		}
		c.close();
		return albumList;
	}
	
	//修改相册名字和相册简介
	public int updateAlbum(String albumID, String newAlbumName, String newAlbumDetail) {
		// Renames an album by writing context and scene_name on every row whose scene_img equals
		// albumID, and queues those rows for upload. Returns the number of rows changed.
		ContentValues cv = new ContentValues();
		cv.put("context", newAlbumName);
		cv.put("scene_name", newAlbumDetail);
		cv.put("syn_status", "0");
		return db.update("diary", cv, "scene_img = ?", new String[] { albumID });
	}
	
	//修改相册对应的照片
	public void updateAlbumImage(String albumID, String photoName) {
		// Sets the cover, stored in image_path, of every row with this scene_img and marks them
		// unsynced.
		ContentValues cv = new ContentValues();
		cv.put("image_path", photoName);
		cv.put("syn_status", "0");
		db.update("diary", cv, "scene_img = ?", new String[] { albumID });
	}
	
	//删除相册内的照片
	public int deleteAlbumPhoto(int id) {
		// Soft-deletes one photo and clears its sync_flag, so queryPhotoBySynStatus returns it for
		// upload. Returns the number of rows changed.
		ContentValues cv = new ContentValues();
        cv.put("delete_flag", 1);
        cv.put("sync_flag", "0");
        return db.update("photo", cv, "_id = ?", new String[] { String.valueOf(id) });
	}
	
	//批量删除相册照片
	public void deletePhotoBySerId(String serId) {
		// Soft-deletes every photo whose ser_id matches, the same grouping that queryAlbumDetail
		// and queryAlbumPhoto read by.
		ContentValues cv = new ContentValues();
        cv.put("delete_flag", 1);
        cv.put("sync_flag", "0");
        db.update("photo", cv, "ser_id = ?", new String[] { serId });
	}
	
	//更新相册照片描述
	public void updateAlbumPhotoText(int id, String newPhotoDetail) {
		// Changes only photo_detail and marks the photo unsynced. The photo file name is left as
		// it is.
		ContentValues cv = new ContentValues();
		cv.put("photo_detail", newPhotoDetail);
		cv.put("sync_flag", "0");
		db.update("photo", cv, "_id = ?", new String[] { String.valueOf(id) });
	}

	// 查询默认相册
	public List<DefaultAlbumEntity> queryDefaultAlbum(String userId, int start, int pageSize) {
		List<DefaultAlbumEntity> defaultAlbumList = new ArrayList<DefaultAlbumEntity>();
		// The limit applies to diary rows, not to images. Each row's comma-separated image_path
		// becomes one entry per path, so limit 0,10 over rows with three images each returns 30
		// entries. The next page therefore starts at start + pageSize rows, not at the size of the
		// returned list.
		Cursor c = db.rawQuery("SELECT _id, image_path, category_id, beikao2 FROM diary where category_id != ? AND image_path != ? AND user_id = ? AND delete_flag = ? ORDER BY _id DESC limit ?,?", new String[] { "11", "", userId,
				"0", String.valueOf(start), String.valueOf(pageSize) });
		while (c.moveToNext()) {
			String path = c.getString(c.getColumnIndex("image_path"));
			if (path != null && path.length()>0) {
				String[] pathArray = path.split(",");
				for (String p : pathArray) {
					DefaultAlbumEntity defaultAlbum = new DefaultAlbumEntity();
					defaultAlbum.setAlbumId(c.getInt(c.getColumnIndex("_id")));
					defaultAlbum.setAlbumName(p);
					defaultAlbum.setCategoryId(c.getString(c.getColumnIndex("category_id")));
					defaultAlbum.setAlbumPosition(c.getString(c.getColumnIndex("beikao2")));
					defaultAlbumList.add(defaultAlbum);
				}
			}
		}
		c.close();
		return defaultAlbumList;
	}

	// 查询相册详情
	public List<AlbumDetailEntity> queryAlbumDetail(String id) {
		List<AlbumDetailEntity> albumDetailList = new ArrayList<AlbumDetailEntity>();
		// Returns the live photos sharing one ser_id, in no guaranteed order since there is no
		// ORDER BY. beikao2 is exposed as the photo position.
		Cursor c = db.rawQuery("SELECT _id, photo_name, photo_detail, beikao2 FROM photo where ser_id = ? AND delete_flag = ?", new String[] { id, "0" });
		while (c.moveToNext()) {
			AlbumDetailEntity albumDetail = new AlbumDetailEntity();
			albumDetail.set_id(c.getInt(c.getColumnIndex("_id")));
			albumDetail.setPhotoPath(c.getString(c.getColumnIndex("photo_name")));
			albumDetail.setPhotoDetail(c.getString(c.getColumnIndex("photo_detail")));
			albumDetail.setPhotoPosition(c.getString(c.getColumnIndex("beikao2")));
			albumDetailList.add(albumDetail);
		}
		c.close();
		return albumDetailList;
	}

	// 根据系列id查询系列内所有照片
	public List<PhotoAndTextEntity> queryAlbumPhoto(String serId) {
		// Same filter as queryAlbumDetail, but it builds PhotoAndTextEntity objects instead.
		Cursor c = db.rawQuery("SELECT _id, photo_name, photo_detail FROM photo where ser_id = ? AND delete_flag = ?", new String[] { serId, "0" });
		List<PhotoAndTextEntity> photoList = new ArrayList<PhotoAndTextEntity>();
		while (c.moveToNext()) {
			PhotoAndTextEntity photo = new PhotoAndTextEntity();
			photo.setPhotoId(c.getInt(c.getColumnIndex("_id")));
			// Both the previous and the current name start as the stored photo_name. The two
			// fields differ only if a caller later changes one of them.
			photo.setPrePhotoName(c.getString(c.getColumnIndex("photo_name")));
			photo.setPhotoName(c.getString(c.getColumnIndex("photo_name")));
			photo.setPhotoDetail(c.getString(c.getColumnIndex("photo_detail")));
			photoList.add(photo);
		}
		c.close();
		return photoList;
	}

	//添加资源
	public void addResource(Resource resource) {
		try {
			// Seven columns bound in order from the Resource fields. Any SQLException is rethrown
			// unchanged.
			db.execSQL(
					"INSERT INTO resource(diary_id, resource_path, resource_root_path, resource_up_down_flag, resource_sync_flag, error_count, delete_flag) VALUES(?,?,?,?,?,?,?)",
					new Object[] { resource.diaryId, resource.resourcePath, resource.resourceRootPath, resource.resourceUpDownFlag, resource.resourceSyncFlag, resource.errorCount, resource.deleteFlag });
		} catch (Exception e) {
			throw e;
		}
	}

	//根据名称查找数量
	public int countResourceByName(String resourceName) {
		// Counts live resource rows whose resource_path equals the name exactly. A result above 1
		// means the path was inserted more than once.
		Cursor c = db.rawQuery("SELECT count(*) as resource_sum FROM resource where resource_path = ? AND delete_flag = ?", new String[] { resourceName, "0" });
		int resourceSum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			resourceSum = c.getInt(c.getColumnIndex("resource_sum"));
		}
		c.close();
		return resourceSum;
	}

	//根据名字查询资源
	public Resource queryResourceByName(String resourceName) {
		// Returns the first live resource with this path, or an unfilled Resource when there is
		// none.
		Cursor c = db.rawQuery("SELECT * FROM resource where resource_path = ? AND delete_flag = ?", new String[] { resourceName, "0" });
		Resource resource = new Resource();
		if (c.moveToFirst()) {
			c.move(0);
			resource._id = c.getInt(c.getColumnIndex("_id"));
			resource.diaryId = c.getString(c.getColumnIndex("diary_id"));
			resource.resourcePath = c.getString(c.getColumnIndex("resource_path"));
			resource.resourceRootPath = c.getString(c.getColumnIndex("resource_root_path"));
			resource.resourceUpDownFlag = c.getString(c.getColumnIndex("resource_up_down_flag"));
			resource.resourceSyncFlag = c.getString(c.getColumnIndex("resource_sync_flag"));
			resource.errorCount = c.getString(c.getColumnIndex("error_count"));
			resource.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
		}
		c.close();
		return resource;
	}

	//查询未同步的资源数量
	public int queryReourceCountBySynStatus() {
		// Counts pending resources: not synced, not deleted, and error_count below 10. A resource
		// whose error_count reaches 10 drops out of this count and out of queryResourceBySyncFlag.
		Cursor c = db.rawQuery("SELECT count(*) as resource_sum FROM resource where resource_sync_flag = ? AND delete_flag = ? AND error_count < ?", new String[] { "0", "0", "10" });
		int resourceSum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			resourceSum = c.getInt(c.getColumnIndex("resource_sum"));
		}
		c.close();
		return resourceSum;
	}
	
	//根据同步状态查询资源
	public List<Resource> queryResourceBySyncFlag() {
		List<Resource> resourceList = new ArrayList<Resource>();
		// Same filter as queryReourceCountBySynStatus, so the list length equals that count at the
		// moment both run.
		Cursor c = db.rawQuery("SELECT * FROM resource where resource_sync_flag = ? AND delete_flag = ? AND error_count < ?", new String[] { "0", "0", "10" });
		while (c.moveToNext()) {
			Resource resource = new Resource();
			resource._id = c.getInt(c.getColumnIndex("_id"));
			resource.diaryId = c.getString(c.getColumnIndex("diary_id"));
			resource.resourcePath = c.getString(c.getColumnIndex("resource_path"));
			resource.resourceRootPath = c.getString(c.getColumnIndex("resource_root_path"));
			resource.resourceUpDownFlag = c.getString(c.getColumnIndex("resource_up_down_flag"));
			resource.resourceSyncFlag = c.getString(c.getColumnIndex("resource_sync_flag"));
			resource.errorCount = c.getString(c.getColumnIndex("error_count"));
			resource.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			resourceList.add(resource);
		}
		c.close();
		return resourceList;
	}

	//更新资源实体
	public void updateResource(Resource resource) {
		// Writes every mutable field back to the row with resource._id, including the error_count
		// the caller has changed. diary_id is not updated.
		ContentValues cv = new ContentValues();
		cv.put("resource_path", resource.resourcePath);
		cv.put("resource_root_path", resource.resourceRootPath);
		cv.put("resource_up_down_flag", resource.resourceUpDownFlag);
		cv.put("resource_sync_flag", resource.resourceSyncFlag);
		cv.put("error_count", resource.errorCount);
		cv.put("delete_flag", resource.deleteFlag);
		db.update("resource", cv, "_id = ?", new String[] { String.valueOf(resource._id) });
	}

	//根据名字更新同步状态
	public void updateResourceSyncFlag(String name) {
		// Marks every resource row with this path as synced, including duplicates and soft-deleted
		// rows.
		ContentValues cv = new ContentValues();
		cv.put("resource_sync_flag", "1");
		db.update("resource", cv, "resource_path = ?", new String[] { name });
	}

	//根据名字删除资源
	public void deleteResourceByName(String name) {
		// Soft-deletes every row with this path. resource_sync_flag is not changed, so an unsynced
		// row stops appearing only because of the delete_flag filter in the pending queries.
		ContentValues cv = new ContentValues();
		cv.put("delete_flag", "1");
		db.update("resource", cv, "resource_path = ?", new String[] { name });
	}

	//查询日记未同步数量
	public int getUnSyncDiaryCount(String userId) {
		// Gives the same number as queryDiaryCountBySynStatus: all of the user's rows with
		// syn_status "0", deleted ones included.
		Cursor cursor = db.rawQuery("SELECT count(*) as unSyncDiaryCount FROM diary where user_id = ? and syn_status = ?", new String[] { userId, "0" });
		int unSyncDiaryCount = 0;
		if (cursor.moveToFirst()) {
			cursor.move(0);
			unSyncDiaryCount = cursor.getInt(cursor.getColumnIndex("unSyncDiaryCount"));
		}
		cursor.close();
		return unSyncDiaryCount;
	}

	//查询照片未同步数量
	public int getUnSyncPhotoCount(String userId) {
		// Gives the same number as queryPhotoCountBySynStatus for the same user.
		Cursor cursor = db.rawQuery("SELECT count(*) as unSyncPhotoCount FROM photo where user_id = ? and sync_flag = ?", new String[] { userId, "0" });
		int unSyncPhotoCount = 0;
		if (cursor.moveToFirst()) {
			cursor.move(0);
			unSyncPhotoCount = cursor.getInt(cursor.getColumnIndex("unSyncPhotoCount"));
		}
		cursor.close();
		return unSyncPhotoCount;
	}

	//查询资源未同步数量
	public int getUnSyncResourceCount() {
		// Unlike queryReourceCountBySynStatus, no error_count limit applies, so resources that
		// have hit 10 errors are still counted. The alias is read back by the same name it is
		// given in the SQL.
		Cursor cursor = db.rawQuery("SELECT count(*) as unSyncDiaryCount FROM resource where resource_sync_flag = ? and delete_flag = ?", new String[] { "0", "0" });
		int unSyncResourceCount = 0;
		if (cursor.moveToFirst()) {
			cursor.move(0);
			unSyncResourceCount = cursor.getInt(cursor.getColumnIndex("unSyncDiaryCount"));
		}
		cursor.close();
		return unSyncResourceCount;
	}
	
	//查询日记以外的记录总数
	public int getAllMomentCount(String userId) {
		// Counts the user's live rows whose category_id is anything but 10, including 11 and 12.
		Cursor cursor = db.rawQuery("SELECT count(*) as momentCount FROM diary where user_id = ? and category_id != ? and delete_flag = ?", new String[] { userId, "10", "0" });
		int momentCount = 0;
		if (cursor.moveToFirst()) {
			cursor.move(0);
			momentCount = cursor.getInt(cursor.getColumnIndex("momentCount"));
		}
		cursor.close();
		return momentCount;
	}
	
	//查询所有日记总数
	public int getAllDiaryCount(String userId) {
		// Counts the user's live rows with category_id 10. Together with getAllMomentCount, it
		// covers every live row of that user.
		Cursor cursor = db.rawQuery("SELECT count(*) as diaryCount FROM diary where user_id = ? and category_id = ? and delete_flag = ?", new String[] { userId, "10", "0" });
		int diaryCount = 0;
		if (cursor.moveToFirst()) {
			cursor.move(0);
			diaryCount = cursor.getInt(cursor.getColumnIndex("diaryCount"));
		}
		cursor.close();
		return diaryCount;
	}
	
	//查询用户本月记录总数
	public int getThisMonthAllRecordCount(String userId, String ym) {
		// Counts every live row in one create_ym for the user, in all categories, with no
		// exclusions.
		Cursor cursor = db.rawQuery("SELECT count(*) as diaryCount FROM diary where user_id = ? and create_ym = ? and delete_flag = ?", new String[] { userId, ym, "0" });
		int diaryCount = 0;
		if (cursor.moveToFirst()) {
			cursor.move(0);
			diaryCount = cursor.getInt(cursor.getColumnIndex("diaryCount"));
		}
		cursor.close();
		return diaryCount;
	}
	
	//查询用户当日记录总数
	public int getTodayAllRecordCount(String userId, String ymd) {
		// Counts every live row on one create_ymd for the user, in all categories.
		Cursor cursor = db.rawQuery("SELECT count(*) as diaryCount FROM diary where user_id = ? and create_ymd = ? and delete_flag = ?", new String[] { userId, ymd, "0" });
		int diaryCount = 0;
		if (cursor.moveToFirst()) {
			cursor.move(0);
			diaryCount = cursor.getInt(cursor.getColumnIndex("diaryCount"));
		}
		cursor.close();
		return diaryCount;
	}

	// 查询用户id为0且remote id不为-1的记录数量
	public int queryUnLoginCount() {
		// Counts rows with user_id "0" that are live and whose remote_id is not "-1".
		// updateUserIdForLogin reassigns the same user and remote_id selection, except that it
		// ignores delete_flag.
		Cursor c = db.rawQuery("SELECT count(*) as diary_sum FROM diary where user_id = ? and delete_flag = ? and remote_id != ?", new String[] { "0", "0", "-1" });
		int diarySum = 0;
		if (c.moveToFirst()) {
			c.move(0);
			diarySum = c.getInt(c.getColumnIndex("diary_sum"));
		}
		c.close();
		return diarySum;
	}

	/**
	 * Moves every diary row with user_id "0" and remote_id other than "-1" to the given user,
	 * deleted rows included. Rows with remote_id "-1" stay under "0".
	 */
	public void updateUserIdForLogin(String userId) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", userId);
		db.update("diary", cv, "user_id = ? and remote_id != ?", new String[] { "0", "-1" });
	}

	// 查询最近一条带图片的记录
	public Diary queryRecodePhotoForLast(String userId) {
		// Picks the user's newest live row, by _id rather than sort_time, that has a non-empty
		// image_path and category_id other than 11. Only the first row is read, although the query
		// returns them all.
		Cursor c = db.rawQuery(
				"SELECT * FROM diary where user_id = ? and image_path != ? and category_id != ? and delete_flag = ? order by _id DESC",
				new String[] { userId, "", "11", "0" });
		// Returned unfilled when the user has no matching row.
		Diary diary = new Diary();
		if (c.moveToFirst()) {
			c.move(0);
			diary._id = c.getInt(c.getColumnIndex("_id"));
			diary.userId = c.getString(c.getColumnIndex("user_id"));
			diary.addressName = c.getString(c.getColumnIndex("address_name"));
			diary.tagName = c.getString(c.getColumnIndex("tag_name"));
			diary.diaryFace = c.getString(c.getColumnIndex("diary_face"));
			diary.sceneName = c.getString(c.getColumnIndex("scene_name"));
			diary.sceneImg = c.getString(c.getColumnIndex("scene_img"));
			diary.categoryId = c.getString(c.getColumnIndex("category_id"));
			diary.city = c.getString(c.getColumnIndex("city"));
			diary.context = c.getString(c.getColumnIndex("context"));
			diary.createYmd = c.getString(c.getColumnIndex("create_ymd"));
			diary.createYm = c.getString(c.getColumnIndex("create_ym"));
			diary.createMd = c.getString(c.getColumnIndex("create_md"));
			diary.fontStyle = c.getString(c.getColumnIndex("font_style"));
			diary.fontColor = c.getString(c.getColumnIndex("font_color"));
			diary.fontSize = c.getString(c.getColumnIndex("font_size"));
			diary.friend = c.getString(c.getColumnIndex("friend"));
			diary.imagePath = c.getString(c.getColumnIndex("image_path"));
			diary.letterPaper = c.getString(c.getColumnIndex("letter_paper"));
			diary.sortTime = c.getString(c.getColumnIndex("sort_time"));
			diary.soundPath = c.getString(c.getColumnIndex("sound_path"));
			diary.soundCount = c.getString(c.getColumnIndex("sound_count"));
			diary.sticker = c.getString(c.getColumnIndex("sticker"));
			diary.weather = c.getString(c.getColumnIndex("weather"));
			diary.deleteFlag = c.getString(c.getColumnIndex("delete_flag"));
			diary.createTime = c.getString(c.getColumnIndex("create_time"));
			diary.beikao2 = c.getString(c.getColumnIndex("beikao2"));
		}
		c.close();
		return diary;
	}

	/**
	 * Closes the shared connection. Every other method on this instance depends on db, so none of
	 * them can be used after this call.
	 */
	public void closeDB() {
		db.close();
	}
}
