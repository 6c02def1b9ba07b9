/*
 * Defines the SQLite database name, version and time format, and the SQL text for its single table
 * of id, time and content. Each statement is built once, when the class loads, by joining private
 * string pieces. DataBaseHelper runs the create and drop statements. SQL_GET_CONTENT_INFO holds a
 * '%s' placeholder, so a caller must fill it with String.format before running it.
 */
package com.fenlerix.bulubuclinet;

import android.provider.BaseColumns;

/**
 *
 * app總資料庫架構定義類
 *
 */
final class DataBaseContract {

    //資料庫名稱
    static final String DATABASE_NAME = "bulubu";

    //資料庫版本號
    static final int DATABASE_VERSION = 1;

    //未設定的資料ID
    static final int NULL_DATA_ID = -1;

    //資料庫格式化時間字串
    static final String TIME_FORMAT = "yyyy/MM/dd-HH:mm:ss";

    //資料庫SQL指令用字串
    private static final String EQUAL_SEP = "=";
    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    private static final String ASC_ORD = " ASC";
    private static final String ONE_LMT = "1";
    /**
     * Puts the format placeholder inside single quotes, so a formatted id becomes a quoted
     * literal; for example, id 5 gives _id='5'.
     */
    private static final String STRING_VAR_APOS = "'%s'";

    /**
     * The private constructor blocks instances; the class only holds constants.
     */
    private DataBaseContract() {
    }

    /**
     * 實用資料表定義類 ; 資料ID / 儲存時間 / 內容
     */
    abstract static class TableOne implements BaseColumns {
        static final String TABLE_NAME = "contentList"; //資料表名稱
        static final String COLUMN_NAME_TIME = "time"; //資料表:時間欄位名稱
        static final String COLUMN_NAME_CONTENT = "content"; //資料表:內容欄位名稱
        /**
         * Produces "CREATE TABLE contentList (_id INTEGER PRIMARY KEY,time TEXT,content TEXT )",
         * where _id comes from BaseColumns.
         */
        static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME
                + " ("
                + _ID + " INTEGER PRIMARY KEY" + COMMA_SEP
                + COLUMN_NAME_TIME + TEXT_TYPE + COMMA_SEP
                + COLUMN_NAME_CONTENT + TEXT_TYPE
                + " )";
        static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TABLE_NAME;
        static final String SQL_GET_ALL_CONTENT_INFO = "SELECT " + _ID + COMMA_SEP
                + COLUMN_NAME_TIME + COMMA_SEP
                + COLUMN_NAME_CONTENT
                + " FROM " + TABLE_NAME;
        /**
         * Returns at most one row's time and content for the filled-in id, through WHERE, ORDER BY
         * _id ASC and LIMIT 1.
         */
        static final String SQL_GET_CONTENT_INFO = "SELECT " + COLUMN_NAME_TIME + COMMA_SEP
                + COLUMN_NAME_CONTENT
                + " FROM " + TABLE_NAME
                + " WHERE " + _ID + EQUAL_SEP + STRING_VAR_APOS
                + " ORDER BY " + _ID + ASC_ORD
                + " LIMIT " + ONE_LMT;
    }
}
