/*
 * Gives every caller one shared SQLiteOpenHelper for the database named in DataBaseContract,
 * created lazily under double-checked locking on a static lock. onCreate builds the single table.
 * onUpgrade drops that table and runs onCreate again, so all stored rows are lost when the version
 * number rises.
 */
package com.fenlerix.bulubuclinet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 * app總資料庫管理類
 *
 */
class DataBaseHelper extends SQLiteOpenHelper {

    private static final Object lock = new Object(); //物件鎖
    /**
     * Marked volatile so that a thread passing the unlocked null check sees a fully built
     * instance.
     */
    private static volatile DataBaseHelper instance = null; //類別實體

    /**
     * 取得此類別實體
     *
     * @param context 應用程式上下文指標
     * @return 類別實體
     */
    static DataBaseHelper getInstance(Context context) {
        //若實體已存在則直接回傳 ; 減少非必要操作
        if (instance == null) {
            //必要操作時加事物鎖 ; 同時僅允許一次操作
            synchronized (lock) {
                //再次確認實體是否存在 ; 雙重安全確認
                if (instance == null) {
                    // Stores the application context, so the singleton does not keep the caller's
                    // activity alive.
                    instance = new DataBaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 建構子 ; 設定為私有類
     *
     * @param context 應用程式上下文指標
     */
    private DataBaseHelper(Context context) {
        super(context, DataBaseContract.DATABASE_NAME, null, DataBaseContract.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //新建資料表
        sqLiteDatabase.execSQL(DataBaseContract.TableOne.SQL_CREATE_ENTRIES);
    }

    /**
     * The old rows are not migrated: the table is dropped whatever oldVersion and newVersion are,
     * then rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        //捨棄舊資料表
        sqLiteDatabase.execSQL(DataBaseContract.TableOne.SQL_DELETE_ENTRIES);
        //重新建新資料表
        onCreate(sqLiteDatabase);
    }

}
