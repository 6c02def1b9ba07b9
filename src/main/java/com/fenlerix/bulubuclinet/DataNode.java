package com.fenlerix.bulubuclinet;

import android.support.annotation.Nullable;

import java.util.Date;

/**
 * 資料結點類<p>
 * 提供樹狀資料結點通用格式
 */
class DataNode {

    //資料型態列舉
    enum NODE_TYPE {
        TEXT, //文字資料型態
        DIR,  //目錄資料型態
        ROOT; //樹根資料型態
    }

    //宣告實體欄位
    private NODE_TYPE type;
    private String name;
    private Date time;
    private String description;

    /**
     * 建構子
     *
     * @param type 結點資料型態
     */
    DataNode(NODE_TYPE type) {
        // Only the type is fixed here. Name, time and description stay null until their setters
        // run, which is why those getters are @Nullable.
        this.type = type;
        name = null;
        time = null;
        description = null;
    }

    /**
     * 設定實體名稱欄位值
     *
     * @param name 名稱字串
     */
    void setNodeName(String name) {
        this.name = name;
    }

    /**
     * 設定實體時間欄位值
     *
     * @param time 時間物件
     */
    void setNodeTime(Date time) {
        // The given Date object is stored as is, so later changes to it by the caller show up
        // here.
        this.time = time;
    }

    /**
     * 設定實體描述欄位值
     *
     * @param description 描述字串
     */
    void setNodeDescription(String description) {
        this.description = description;
    }

    /**
     * 取得實體資料型態欄位值
     *
     * @return 資料型態
     */
    NODE_TYPE getNodeType() {
        return this.type;
    }

    /**
     * 取得實體名稱欄位值
     *
     * @return 名稱字串
     */
    @Nullable
    String getNodeName() {
        return this.name;
    }

    /**
     * 取得實體時間欄位值
     *
     * @return 時間物件
     */
    @Nullable
    Date getNodeTime() {
        return this.time;
    }

    /**
     * 取得實體描述欄位值
     *
     * @return 描述字串
     */
    @Nullable
    String getNodeDescription() {
        return this.description;
    }
}
