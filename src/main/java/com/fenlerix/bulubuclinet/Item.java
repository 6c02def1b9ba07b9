package com.fenlerix.bulubuclinet;

/**
 * ListView 內容項目物件，定義內容項目之顯示內容
 */
class Item {
    /**
     * 內容項目之資料型態：文字、目錄、根目錄
     */
    private DataNode.NODE_TYPE type;
    /**
     * 內容項目之第一欄內容字串，可設定為任何字串
     */
    private String item_01;
    /**
     * 內容項目之第二個內容字串，可設定為任何字串
     */
    private String item_02;
    /**
     * 內容項目之第三個內容字串，可設定為任何字串
     */
    private String item_03;

    /**
     * 建構子　：　無參數
     */
    Item() {
        // Defaults to a TEXT item with empty strings, so the getters return empty strings rather
        // than null.
        type = DataNode.NODE_TYPE.TEXT;
        this.item_01 = "";
        this.item_02 = "";
        this.item_03 = "";
    }

    /**
     * 建構子
     *
     * @param type    內容項目之資料型態：文字、目錄、根目錄
     * @param item_01 內容項目之第一個內容字串，可設定為任何字串
     * @param item_02 內容項目之第二個內容字串，可設定為任何字串
     * @param item_03 內容項目之第三個內容字串，可設定為任何字串
     */
    Item(DataNode.NODE_TYPE type, String item_01, String item_02, String item_03) {
        // Values are stored unchecked, and a null string is returned as is. ItemAdapter shows the
        // three strings in itemCol_01 to itemCol_03, in that order.
        this.type = type;
        this.item_01 = item_01;
        this.item_02 = item_02;
        this.item_03 = item_03;
    }

    /**
     * 取得此內容項目之資料型態
     *
     * @return 此內容項目之資料型態
     */
    DataNode.NODE_TYPE getType() {
        return type;
    }

    /**
     * 取得此內容項目之第一個內容字串
     *
     * @return 此內容項目之第一個內容字串
     */
    String getItem_01() {
        return item_01;
    }

    /**
     * 取得此內容項目之第二個內容字串
     *
     * @return 此內容項目之第二個內容字串
     */
    String getItem_02() {
        return item_02;
    }

    /**
     * 取得此內容項目之第三個內容字串
     *
     * @return 此內容項目之第三個內容字串
     */
    String getItem_03() {
        return item_03;
    }
}
