/*
 * Holder for one user table row; unlike the other entities, createTime and updateTime are long
 * values, matching the user table's long-typed columns.
 */
package com.melviro.orangediary.db.entity;

public class User {
    /**
     * _id is the local autoincrement key and userId the separate user_id column, and neither
     * constructor sets _id, so it stays 0 on new objects.
     */
    public int _id;
    public String userId;
    public String userName;
    public String userImagePath;
    /**
     * password, pwdFlag, answer and question map to plain VARCHAR and CHAR(1) columns, and this
     * class copies them exactly as given.
     */
    public String password;
    public String pwdFlag;
    public String answer;
    public String question;
    public String skin;
    public String fontStyle;
    public String fontSize;
    public String deleteFlag;
    public long createTime;
    public long updateTime;

    public String beikao1;
    public String beikao2;
    public String beikao3;
    public String beikao4;
    public String beikao5;
    public String beikao6;
    public String beikao7;
    public String beikao8;
    public String beikao9;
    public String beikao10;

    public User(){
    }

    /**
     * The parameters follow the column order after _id, with the two long timestamps between
     * deleteFlag and beikao1, so passing Strings in those slots fails to compile, unlike the
     * all-String constructors of the other entities.
     */
    public User(String userId, String userName, String userImagePath,
                String password, String pwdFlag, String answer,
                String question, String skin, String fontStyle,
                String fontSize, String deleteFlag, long createTime,
                long updateTime, String beikao1, String beikao2,
                String beikao3, String beikao4, String beikao5,
                String beikao6, String beikao7, String beikao8,
                String beikao9, String beikao10) {
        this.userId = userId;
        this.userName = userName;
        this.userImagePath = userImagePath;
        this.password = password;
        this.pwdFlag = pwdFlag;
        this.answer = answer;
        this.question = question;
        this.skin = skin;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
        this.deleteFlag = deleteFlag;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.beikao1 = beikao1;
        this.beikao2 = beikao2;
        this.beikao3 = beikao3;
        this.beikao4 = beikao4;
        this.beikao5 = beikao5;
        this.beikao6 = beikao6;
        this.beikao7 = beikao7;
        this.beikao8 = beikao8;
        this.beikao9 = beikao9;
        this.beikao10 = beikao10;
    }
}
