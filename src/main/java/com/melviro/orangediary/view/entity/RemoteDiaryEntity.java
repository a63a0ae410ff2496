/*
 * Mutable record of one diary: ids, client-side and server-side time fields as text, location,
 * font settings, media paths and counts, tags, stickers, weather and twenty extra String slots.
 * Every field has exactly one getter and one setter, each a plain read or write; none parses,
 * validates or derives anything, so related fields such as client_create_time, client_create_ym
 * and client_create_ymd can disagree unless the caller keeps them in step. Only diary_id, user_id,
 * lon, lat and byte_length are primitives, defaulting to 0 or 0.0; all other fields default to
 * null.
 */
package com.melviro.orangediary.view.entity;

/**
 * 日记共通Entity
 */
public class RemoteDiaryEntity {
    /**
     * 自增
     */
    private long diary_id;
    /**
     * An int, unlike the long diary_id, so a user id above Integer.MAX_VALUE cannot be held; reads
     * 0 until set.
     */
    private int user_id;
    /**
     * Status text as given; no set of allowed values is defined or enforced here.
     */
    private String syn_status;

    /**
     * Held as a String, not a number, like diary_count, friend_count and sound_count; callers
     * parse it before arithmetic and must handle null when never set.
     */
    private String moment_count;

    /**
     * Independent of delete_flag; setting one leaves the other unchanged.
     */
    private String client_delete_flag;

    /**
     * Stored as text exactly as given; no date parsing or formatting happens in this class.
     */
    private String client_create_time;

    /**
     * Not touched by any other setter; it changes only through setClient_update_time.
     */
    private String client_update_time;

    /**
     * city and address_name are separate Strings; setting one does not fill the other.
     */
    private String city;

    /**
     * lon and lat default to 0.0, so a position never set reads as 0.0, 0.0 and cannot be told
     * apart from one set to those values.
     */
    private double lon;

    private double lat;

    /**
     * Kept as a String id, so "01" and "1" are different values when compared with equals.
     */
    private String category_id;

    /**
     * scene_img and scene_name are set separately; nothing here keeps them paired.
     */
    private String scene_img;

    private String scene_name;

    /**
     * The server-side counterpart of client_delete_flag only by name; the two are never synced
     * here.
     */
    private String delete_flag;

    /**
     * Setting tag_id does not look up or change tag_name.
     */
    private String tag_id;

    /**
     * Held as a String, so compareTo orders it by character: "10" sorts before "9".
     */
    private String version;
    /**
     * create_time and update_time are independent of client_create_time and client_update_time.
     */
    private String create_time;
    private String update_time;

    /**
     * Not derived from client_create_time; each of client_create_ym and client_create_ymd is set
     * on its own.
     */
    private String client_create_ym;

    /**
     * Not computed from context; it holds whatever was last set and reads 0 until then.
     */
    private long byte_length;
    /**
     * Diary text as given; changing it leaves byte_length unchanged.
     */
    private String context;

    private String client_create_ymd;

    /**
     * Flag kept as text; no values are checked here.
     */
    private String client_diary_auto_flag;

    /**
     * font_color, font_style and font_size are all Strings, so a size such as "12" stays text.
     */
    private String font_color;
    private String font_style;

    private String font_size;

    /**
     * A single String, separate from friend_count; neither updates the other.
     */
    private String friend;

    private String diary_count;

    /**
     * One String as given; nothing here splits or checks it.
     */
    private String image_path;

    private String friend_count;

    /**
     * Text as given; no lookup or validation happens here.
     */
    private String latter_paper;

    /**
     * Stored as text, so sorting by it orders by character, not by time, unless every value shares
     * one fixed-width format.
     */
    private String client_sort_time;

    /**
     * sound_count and sound_path are set separately; the count is not derived from the path.
     */
    private String sound_count;
    private String sound_path;

    /**
     * 贴纸(id;aw，id;aw)
     **/

    private String sticker;

    /**
     * Weather text as given, null until set.
     */
    private String weather;
    /**
     * beikao01 through beikao20 are twenty String fields with pass-through accessors; no other
     * member of this class reads them.
     */
    private String beikao01;
    private String beikao02;

    private String beikao03;
    private String beikao04;
    private String beikao05;
    private String beikao06;
    private String beikao07;
    private String beikao08;
    private String beikao09;
    private String beikao10;
    private String beikao11;
    private String beikao12;
    private String beikao13;
    private String beikao14;
    private String beikao15;
    private String beikao16;
    private String beikao17;
    private String beikao18;
    private String beikao19;
    private String beikao20;
    /**
     * 日要小小脸
     **/

    private String diary_face;

    /**
     * Set independently of tag_id.
     */
    private String tag_name;
    /**
     * Set independently of city.
     */
    private String address_name;

    /**
     * @return diary_id
     */
    public long getDiary_id() {
        // Returns 0 until setDiary_id is called; no other method assigns it.
        return diary_id;
    }


    /**
     * @param diary_id 要设置的 diary_id
     */
    public void setDiary_id(long diary_id) {
        // Any long is stored, including 0 or negatives; no uniqueness or sign check.
        this.diary_id = diary_id;
    }


    /**
     * @return user_id
     */
    public int getUser_id() {
        // Returns 0 when never set.
        return user_id;
    }


    /**
     * @param user_id 要设置的 user_id
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }


    /**
     * @return syn_status
     */
    public String getSyn_status() {
        // Null until set.
        return syn_status;
    }


    /**
     * @param syn_status 要设置的 syn_status
     */
    public void setSyn_status(String syn_status) {
        // Stored without checking against any known status values.
        this.syn_status = syn_status;
    }


    /**
     * @return version
     */
    public String getVersion() {
        // Null until set; callers comparing versions receive text, not a number.
        return version;
    }


    /**
     * @param version 要设置的 version
     */
    public void setVersion(String version) {
        // Stored as given; no numeric or ordering check.
        this.version = version;
    }


    /**
     * @return moment_count
     */
    public String getMoment_count() {
        return moment_count;
    }


    /**
     * @param moment_count 要设置的 moment_count
     */
    public void setMoment_count(String moment_count) {
        this.moment_count = moment_count;
    }


    /**
     * @return client_delete_flag
     */
    public String getClient_delete_flag() {
        // Null until set; delete_flag is not consulted.
        return client_delete_flag;
    }


    /**
     * @param client_delete_flag 要设置的 client_delete_flag
     */
    public void setClient_delete_flag(String client_delete_flag) {
        // Does not touch delete_flag.
        this.client_delete_flag = client_delete_flag;
    }


    /**
     * @return client_create_time
     */
    public String getClient_create_time() {
        // Returns the stored text, never a parsed or reformatted date.
        return client_create_time;
    }


    /**
     * @param client_create_time 要设置的 client_create_time
     */
    public void setClient_create_time(String client_create_time) {
        // Does not update client_create_ym, client_create_ymd or client_sort_time; those keep
        // their previous values.
        this.client_create_time = client_create_time;
    }


    /**
     * @return client_update_time
     */
    public String getClient_update_time() {
        return client_update_time;
    }


    /**
     * @param client_update_time 要设置的 client_update_time
     */
    public void setClient_update_time(String client_update_time) {
        // No comparison against client_create_time; an update time earlier than the create time is
        // accepted.
        this.client_update_time = client_update_time;
    }


    /**
     * @return address_name
     */
    public String getAddress_name() {
        // Null until set.
        return address_name;
    }


    /**
     * @param address_name 要设置的 address_name
     */
    public void setAddress_name(String address_name) {
        // city is left unchanged.
        this.address_name = address_name;
    }


    /**
     * @return tag_id
     */
    public String getTag_id() {
        return tag_id;
    }


    /**
     * @param tag_id 要设置的 tag_id
     */
    public void setTag_id(String tag_id) {
        // tag_name keeps its previous value.
        this.tag_id = tag_id;
    }


    /**
     * @return tag_name
     */
    public String getTag_name() {
        return tag_name;
    }


    /**
     * @param tag_name 要设置的 tag_name
     */
    public void setTag_name(String tag_name) {
        // tag_id keeps its previous value.
        this.tag_name = tag_name;
    }


    /**
     * @return diary_face
     */
    public String getDiary_face() {
        return diary_face;
    }


    /**
     * @param diary_face 要设置的 diary_face
     */
    public void setDiary_face(String diary_face) {
        // Stored as given, null allowed.
        this.diary_face = diary_face;
    }


    /**
     * @return diary_count
     */
    public String getDiary_count() {
        return diary_count;
    }


    /**
     * @param diary_count 要设置的 diary_count
     */
    public void setDiary_count(String diary_count) {
        // Text count; setting it does not change friend_count or moment_count.
        this.diary_count = diary_count;
    }


    /**
     * @return scene_name
     */
    public String getScene_name() {
        return scene_name;
    }


    /**
     * @param scene_name 要设置的 scene_name
     */
    public void setScene_name(String scene_name) {
        // scene_img is left unchanged.
        this.scene_name = scene_name;
    }


    /**
     * @return scene_img
     */
    public String getScene_img() {
        return scene_img;
    }


    /**
     * @param scene_img 要设置的 scene_img
     */
    public void setScene_img(String scene_img) {
        // scene_name is left unchanged.
        this.scene_img = scene_img;
    }


    /**
     * @return byte_length
     */
    public long getByte_length() {
        // Returns 0 until set.
        return byte_length;
    }


    /**
     * @param byte_length 要设置的 byte_length
     */
    public void setByte_length(long byte_length) {
        // Any long is accepted, including negatives; context is not consulted.
        this.byte_length = byte_length;
    }


    /**
     * @return category_id
     */
    public String getCategory_id() {
        return category_id;
    }


    /**
     * @param category_id 要设置的 category_id
     */
    public void setCategory_id(String category_id) {
        // Stored as text; no lookup is made.
        this.category_id = category_id;
    }


    /**
     * @return city
     */
    public String getCity() {
        return city;
    }


    /**
     * @param city 要设置的 city
     */
    public void setCity(String city) {
        // Stored as given, null allowed.
        this.city = city;
    }


    /**
     * @return context
     */
    public String getContext() {
        return context;
    }


    /**
     * @param context 要设置的 context
     */
    public void setContext(String context) {
        // byte_length is not recomputed when the text changes.
        this.context = context;
    }


    /**
     * @return client_create_ym
     */
    public String getClient_create_ym() {
        return client_create_ym;
    }


    /**
     * @param client_create_ym 要设置的 client_create_ym
     */
    public void setClient_create_ym(String client_create_ym) {
        // Not checked against client_create_time or client_create_ymd.
        this.client_create_ym = client_create_ym;
    }


    /**
     * @return client_create_ymd
     */
    public String getClient_create_ymd() {
        return client_create_ymd;
    }


    /**
     * @param client_create_ymd 要设置的 client_create_ymd
     */
    public void setClient_create_ymd(String client_create_ymd) {
        // Not checked against client_create_ym.
        this.client_create_ymd = client_create_ymd;
    }


    /**
     * @return client_diary_auto_flag
     */
    public String getClient_diary_auto_flag() {
        return client_diary_auto_flag;
    }


    /**
     * @param client_diary_auto_flag 要设置的 client_diary_auto_flag
     */
    public void setClient_diary_auto_flag(String client_diary_auto_flag) {
        // Stored as given; no values are validated.
        this.client_diary_auto_flag = client_diary_auto_flag;
    }


    /**
     * @return font_color
     */
    public String getFont_color() {
        return font_color;
    }


    /**
     * @param font_color 要设置的 font_color
     */
    public void setFont_color(String font_color) {
        // Stored as text; no colour parsing happens here.
        this.font_color = font_color;
    }


    /**
     * @return font_style
     */
    public String getFont_style() {
        return font_style;
    }


    /**
     * @param font_style 要设置的 font_style
     */
    public void setFont_style(String font_style) {
        this.font_style = font_style;
    }


    /**
     * @return font_size
     */
    public String getFont_size() {
        return font_size;
    }


    /**
     * @param font_size 要设置的 font_size
     */
    public void setFont_size(String font_size) {
        // Kept as a String, so callers parse it before using it as a size.
        this.font_size = font_size;
    }


    /**
     * @return friend
     */
    public String getFriend() {
        return friend;
    }


    /**
     * @param friend 要设置的 friend
     */
    public void setFriend(String friend) {
        // friend_count is left unchanged.
        this.friend = friend;
    }


    /**
     * @return friend_count
     */
    public String getFriend_count() {
        return friend_count;
    }


    /**
     * @param friend_count 要设置的 friend_count
     */
    public void setFriend_count(String friend_count) {
        // Not derived from friend; the caller keeps them consistent.
        this.friend_count = friend_count;
    }


    /**
     * @return image_path
     */
    public String getImage_path() {
        return image_path;
    }


    /**
     * @param image_path 要设置的 image_path
     */
    public void setImage_path(String image_path) {
        // Stores a single String unsplit.
        this.image_path = image_path;
    }


    /**
     * @return latter_paper
     */
    public String getLatter_paper() {
        return latter_paper;
    }


    /**
     * @param latter_paper 要设置的 latter_paper
     */
    public void setLatter_paper(String latter_paper) {
        // Stored as given, null allowed.
        this.latter_paper = latter_paper;
    }


    /**
     * @return client_sort_time
     */
    public String getClient_sort_time() {
        // Paired with setClient_sort_time, which is declared after the lon and lat accessors.
        return client_sort_time;
    }


    /**
     * Returns 0.0 when never set.
     */
    public double getLon() {
        return lon;
    }


    /**
     * Any double is accepted, including NaN or values outside -180 to 180.
     */
    public void setLon(double lon) {
        this.lon = lon;
    }


    /**
     * Returns 0.0 when never set.
     */
    public double getLat() {
        return lat;
    }


    /**
     * Any double is accepted, including values outside -90 to 90.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }


    /**
     * @param client_sort_time 要设置的 client_sort_time
     */
    public void setClient_sort_time(String client_sort_time) {
        // Not derived from client_create_time; each is set on its own.
        this.client_sort_time = client_sort_time;
    }


    /**
     * Count as text; not computed from sound_path.
     */
    public String getSound_count() {
        return sound_count;
    }


    public void setSound_count(String sound_count) {
        this.sound_count = sound_count;
    }


    public String getSound_path() {
        return sound_path;
    }


    /**
     * sound_count is left unchanged.
     */
    public void setSound_path(String sound_path) {
        this.sound_path = sound_path;
    }


    /**
     * @return sticker
     */
    public String getSticker() {
        return sticker;
    }


    /**
     * @param sticker 要设置的 sticker
     */
    public void setSticker(String sticker) {
        // Stores the whole sticker string unparsed; no splitting on its separators happens here.
        this.sticker = sticker;
    }


    /**
     * @return weather
     */
    public String getWeather() {
        return weather;
    }


    /**
     * @param weather 要设置的 weather
     */
    public void setWeather(String weather) {
        // Stored as given, null allowed.
        this.weather = weather;
    }

    /**
     * @return delete_flag
     */
    public String getDelete_flag() {
        return delete_flag;
    }


    /**
     * @param delete_flag 要设置的 delete_flag
     */
    public void setDelete_flag(String delete_flag) {
        // Does not touch client_delete_flag.
        this.delete_flag = delete_flag;
    }


    /**
     * @return update_time
     */
    public String getUpdate_time() {
        return update_time;
    }


    /**
     * @param update_time 要设置的 update_time
     */
    public void setUpdate_time(String update_time) {
        // Not compared with create_time.
        this.update_time = update_time;
    }


    /**
     * @return create_time
     */
    public String getCreate_time() {
        return create_time;
    }


    /**
     * @param create_time 要设置的 create_time
     */
    public void setCreate_time(String create_time) {
        // Keeps the text unchanged, unlike DWReviewEntity.setCreate_time, which rewrites its input
        // into a relative-age label.
        this.create_time = create_time;
    }


    /**
     * Returns null until setBeikao01 is called.
     */
    public String getBeikao01() {
        return beikao01;
    }


    public void setBeikao01(String beikao01) {
        // Stored as given; no other field is affected.
        this.beikao01 = beikao01;
    }


    public String getBeikao02() {
        return beikao02;
    }


    public void setBeikao02(String beikao02) {
        this.beikao02 = beikao02;
    }


    public String getBeikao03() {
        return beikao03;
    }


    public void setBeikao03(String beikao03) {
        this.beikao03 = beikao03;
    }


    public String getBeikao04() {
        return beikao04;
    }


    public void setBeikao04(String beikao04) {
        this.beikao04 = beikao04;
    }


    public String getBeikao05() {
        return beikao05;
    }


    public void setBeikao05(String beikao05) {
        this.beikao05 = beikao05;
    }


    public String getBeikao06() {
        return beikao06;
    }


    public void setBeikao06(String beikao06) {
        this.beikao06 = beikao06;
    }


    public String getBeikao07() {
        return beikao07;
    }


    public void setBeikao07(String beikao07) {
        this.beikao07 = beikao07;
    }


    public String getBeikao08() {
        return beikao08;
    }


    public void setBeikao08(String beikao08) {
        this.beikao08 = beikao08;
    }


    public String getBeikao09() {
        return beikao09;
    }


    public void setBeikao09(String beikao09) {
        this.beikao09 = beikao09;
    }


    public String getBeikao10() {
        return beikao10;
    }


    public void setBeikao10(String beikao10) {
        this.beikao10 = beikao10;
    }


    public String getBeikao11() {
        return beikao11;
    }


    public void setBeikao11(String beikao11) {
        this.beikao11 = beikao11;
    }


    public String getBeikao12() {
        return beikao12;
    }


    public void setBeikao12(String beikao12) {
        this.beikao12 = beikao12;
    }


    public String getBeikao13() {
        return beikao13;
    }


    public void setBeikao13(String beikao13) {
        this.beikao13 = beikao13;
    }


    public String getBeikao14() {
        return beikao14;
    }


    public void setBeikao14(String beikao14) {
        this.beikao14 = beikao14;
    }


    public String getBeikao15() {
        return beikao15;
    }


    public void setBeikao15(String beikao15) {
        this.beikao15 = beikao15;
    }


    public String getBeikao16() {
        return beikao16;
    }


    public void setBeikao16(String beikao16) {
        this.beikao16 = beikao16;
    }


    public String getBeikao17() {
        return beikao17;
    }


    public void setBeikao17(String beikao17) {
        this.beikao17 = beikao17;
    }


    public String getBeikao18() {
        return beikao18;
    }


    public void setBeikao18(String beikao18) {
        this.beikao18 = beikao18;
    }


    public String getBeikao19() {
        return beikao19;
    }


    public void setBeikao19(String beikao19) {
        this.beikao19 = beikao19;
    }


    public String getBeikao20() {
        return beikao20;
    }


    public void setBeikao20(String beikao20) {
        // Last of the twenty extra String slots; like the others, stored as given.
        this.beikao20 = beikao20;
    }

}
