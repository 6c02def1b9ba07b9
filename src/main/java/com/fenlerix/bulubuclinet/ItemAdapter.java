/*
 * Adapts a list of Item to a ListView, with a folder or note icon and three text columns per row.
 * It keeps two lists parallel to the rows by position: checkStates for check box selection and
 * enableStates for whether a row can be clicked. Callers toggle and read these by index, and
 * getView reads them to draw each row's check box and its alpha. An index past the end is logged
 * and ignored. In that case isEnabled reports false, while getView falls back to unchecked and
 * enabled.
 */
package com.fenlerix.bulubuclinet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ListView 內容項目適配器類，定義物件List如何以Item型物件適用於ListView（適配器設計用於二者之間）<p>
 * 本類儲存Item型物件List、CheckBox顯示狀態、CheckBox選中狀態
 */
class ItemAdapter extends ArrayAdapter<Item> {

    /**
     * 儲存此類別適用的資源定義ID
     */
    private int resource;
    /**
     * 確認是否顯示CheckBox旗標
     */
    private boolean isCheckBoxVisible;
    /**
     * 確認目前所有CheckBox之選中狀態清單
     */
    private List<Boolean> checkStates;
    /**
     * 確認目前所有項目之可存取狀態清單
     */
    private List<Boolean> enableStates;

    /**
     * 建構子
     *
     * @param context  所指向上下文物件
     * @param resource 定義此適配器所使用的資源
     * @param itemList 內容項目清單
     */
    ItemAdapter(Context context, int resource, List<Item> itemList) {
        super(context, resource, itemList);
        this.resource = resource;
        this.isCheckBoxVisible = false;
        checkStates = new ArrayList<>();
        enableStates = new ArrayList<>();
        // Gives each initial item one entry in each list, starting unchecked and enabled.
        for (int i = 0; i < itemList.size(); i++) {
            checkStates.add(i, false);
            enableStates.add(i, true);
        }
    }

    /**
     * 設定指定索引的項目無法點選
     *
     * @param index 項目對應的索引值
     */
    void disableItem(int index) {
        // Only the upper bound is checked, so the index must not be negative.
        if (index < enableStates.size()) {
            enableStates.set(index, false);
        } else {
            Log.d("IA", "disableItem with IndexOutOfBounds : Index : " + index + ", Size : " + enableStates.size());
        }
    }

    /**
     * 設定所有項目可以點選
     */
    void enableAllItems() {
        for (int i = 0; i < enableStates.size(); i++) {
            enableStates.set(i, true);
        }
    }

    /**
     * 切換指定索引的項目之CheckBox的選中狀態
     *
     * @param index CheckBox項目之索引值
     */
    void setCheckState(int index) {
        if (index < checkStates.size()) {
            // Flips the current value, so calling this twice on one index returns it to its first
            // state.
            checkStates.set(index, !checkStates.get(index));
        } else {
            Log.d("IA", "setCheckState with IndexOutOfBounds : Index : " + index + ", Size : " + checkStates.size());
        }
    }

    /**
     * 清除目前所有CheckBox的選中狀態
     */
    void clearCheckStates() {
        for (int i = 0; i < checkStates.size(); i++) {
            checkStates.set(i, false);
        }
    }

    /**
     * 設定所有CheckBox的選中狀態
     */
    void setAllCheckStates() {
        for (int i = 0; i < checkStates.size(); i++) {
            checkStates.set(i, true);
        }
    }

    /**
     * 確認目前所有CheckBox是否皆為選中狀態
     *
     * @return 是否所有選項皆被選中
     */
    boolean isAllChecked() {
        // An empty checkStates list returns true, because no false entry is found.
        for (int i = 0; i < checkStates.size(); i++) {
            if (!checkStates.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 取得被選取的項目之索引值
     *
     * @return 所有被選取的項目之索引值
     */
    List<Integer> getCheckedIndexes() {
        // Collects positions in ascending order; for example, states [false, true, true] give [1,
        // 2].
        List<Integer> checkedIndexes = new ArrayList<>();
        for (int i = 0; i < checkStates.size(); i++) {
            if (checkStates.get(i)) {
                checkedIndexes.add(i);
            }
        }
        return checkedIndexes;
    }

    /**
     * 設定顯示與否CheckBox
     *
     * @param state 欲設定CheckBox顯示狀態
     */
    void setCheckBoxVisible(boolean state) {
        this.isCheckBoxVisible = state;
    }

    /**
     * 確認目前是否顯示CheckBox
     *
     * @return 是否顯示CheckBox
     */
    boolean isCheckBoxVisible() {
        return isCheckBoxVisible;
    }

    /**
     * 確認指定項目之可存取狀態
     *
     * @param position 確認項目之索引值
     * @return 此項目之可存取狀態
     */
    @Override
    public boolean isEnabled(int position) {
        // Rows past the end of enableStates default to not clickable.
        boolean ret = false;
        if (position < enableStates.size()) {
            ret = enableStates.get(position);
        } else {
            Log.d("IA", "isEnabled with IndexOutOfBounds : Index : " + position + ", Size : " + enableStates.size());
        }
        return ret;
    }

    /**
     * 加入內容List，覆寫父類方法以更新CheckBox選中狀態List及可存取狀態List
     *
     * @param collection 欲加入之內容List
     */
    @Override
    public void addAll(@NonNull Collection<? extends Item> collection) {
        // checkStates is replaced by one false entry per added item, not one per total item.
        // enableStates instead gets true inserted at positions 0 to n-1, which pushes the existing
        // entries back; for example, [false] plus two items gives [true, true, false].
        super.addAll(collection);
        checkStates = new ArrayList<>();
        for (int i = 0; i < collection.size(); i++) {
            checkStates.add(i, false);
        }
        for (int i = 0; i < collection.size(); i++) {
            enableStates.add(i, true);
        }
    }

    /**
     * 取得指定項目在ListView的View物件，由系統呼叫
     *
     * @param position    item索引值
     * @param convertView 指定的View物件，若為null則會重新建立
     * @param parent      上層ViewGroup
     * @return 此項目的Ｖiew物件
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // getItem can return null, which the branch below handles by logging and leaving the text
        // unchanged.
        Item currentItem = getItem(position);
        //宣告要回傳的對應項目之LinearLayout物件
        LinearLayout ll;
        //如果convertView為null則產生新LinearLayout；否則重新設定現有的LinearLayout
        if (convertView == null) {
            // No recycled view is given, so a new LinearLayout is built and the row resource is
            // inflated into it.
            ll = new LinearLayout(getContext());
            LayoutInflater li; //宣告Layout調整器
            li = LayoutInflater.from(getContext()); //設定調整器
            li.inflate(resource, ll, true); //將資源佈局填入新的LinearLayout
        } else {
            // A recycled view is assumed to be a LinearLayout built by this method, so it keeps
            // the same child ids.
            ll = (LinearLayout) convertView;
        }
        //取得項目佈局中的各View物件
        ImageView image = ll.findViewById(R.id.image);
        TextView itemCol_01 = ll.findViewById(R.id.itemCol_01);
        TextView itemCol_02 = ll.findViewById(R.id.itemCol_02);
        TextView itemCol_03 = ll.findViewById(R.id.itemCol_03);
        if (currentItem != null) {
            if (currentItem.getType().equals(DataNode.NODE_TYPE.DIR)) {
                image.setImageResource(R.drawable.ic_folder);
            } else {
                image.setImageResource(R.drawable.ic_note);
            }
            itemCol_01.setText(currentItem.getItem_01());
            itemCol_02.setText(currentItem.getItem_02());
            itemCol_03.setText(currentItem.getItem_03());
        } else {
            Log.d("IA", "getView with null item.");
        }
        //取得對應項目的CheckBox物件，並設定顯示與否和選中狀態
        CheckBox check = ll.findViewById(R.id.checkBox);
        // GONE, unlike INVISIBLE, also frees the check box's space in the row.
        if (isCheckBoxVisible) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.GONE);
        }
        boolean state = false;
        if (position < checkStates.size()) {
            state = checkStates.get(position);
        } else {
            Log.d("IA", "getView with IndexOutOfBounds : Index : " + position + ", Size : " + checkStates.size());
        }
        // The checked state is set on every call because a recycled view may still show the
        // previous row's state.
        check.setChecked(state);
        //取得目前對應項目的可存取狀態，並設定項目中各View物件的顯示狀態
        boolean enabled = true;
        // A position past the end of enableStates keeps the default of true here, so the row is
        // drawn at full alpha.
        if (position < enableStates.size()) {
            enabled = enableStates.get(position);
        }
        if (!enabled) {
            // The integer resource is an alpha from 0 to 255 for the image. Dividing by 255f maps
            // it to the 0 to 1 float that View.setAlpha expects; for example, 128 gives about 0.5.
            image.setImageAlpha(getContext().getResources().getInteger(R.integer.icon_disable_alpha));
            itemCol_01.setAlpha(getContext().getResources().getInteger(R.integer.icon_disable_alpha) / 255f);
            itemCol_02.setAlpha(getContext().getResources().getInteger(R.integer.icon_disable_alpha) / 255f);
            itemCol_03.setAlpha(getContext().getResources().getInteger(R.integer.icon_disable_alpha) / 255f);
        } else {
            image.setImageAlpha(getContext().getResources().getInteger(R.integer.icon_enable_alpha));
            itemCol_01.setAlpha(getContext().getResources().getInteger(R.integer.icon_enable_alpha) / 255f);
            itemCol_02.setAlpha(getContext().getResources().getInteger(R.integer.icon_enable_alpha) / 255f);
            itemCol_03.setAlpha(getContext().getResources().getInteger(R.integer.icon_enable_alpha) / 255f);
        }
        return ll;
    }
}
