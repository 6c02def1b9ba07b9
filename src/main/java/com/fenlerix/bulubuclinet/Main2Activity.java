/*
 * Shows the notes and folders at one level of a node tree held by a DataNodeAgent. Users can open,
 * create, rename, group, split, move, copy and delete nodes, and can back up or restore the tree
 * through zip files on external storage. onCreate builds the agent from the path in the launching
 * intent, then wires the toolbars, add button and list. Each change goes to the agent and then
 * through refreshListView, which re-reads dataNodeList and rebuilds the adapter rows in the same
 * order, so list positions double as indexes into dataNodeList. A long press enters an edit mode
 * whose check states drive batch operations, and onPause saves the agent.
 */
package com.fenlerix.bulubuclinet;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Main2Activity extends AppCompatActivity {
    /**
     * Created first in onCreate; every listener reads and changes nodes only through this object,
     * and onPause hands it back for saving.
     */
    private DataNodeAgent dataNodeAgent;                    // Adapter to agent all operations on data node
    /**
     * Null until a passed-in path or the first refreshListView fills it, then replaced on every
     * refresh; listeners index it at the moment they run, not through an older copy.
     */
    private List<String> dataNodeList;                      // The list of current data nodes list, which contains all node id.
    /**
     * Also holds the edit-mode check states; getCheckedIndexes gives list positions that the menu
     * handlers use directly as indexes into dataNodeList.
     */
    private ItemAdapter itemAdapter;                        // Adapter of node items for the list view
    private ListView listView;                              // Used to display current dir's nodes
    private Toolbar mainToolBar;                            // The toolbar at the top of the activity, which shows the current position.
    private Toolbar editModeToolBar;                        // The toolbar at the top of the activity, which carries operations mentioned in edit mode.
    private FloatingActionButton floatingActionButton;      // The add-note button of the activity
    /**
     * Banner view looked up and loaded in onCreate; onResume, onPause and onDestroy forward to it
     * when it is present.
     */
    private AdView mAdView;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult: the
     * write code leads to export and the read code to import.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 2;

    private void initialDataNodeAgent() {                           // initial data node agent
        // With no intent or no path extra, the agent keeps whatever position its constructor sets,
        // and dataNodeList stays null until setListView's refresh assigns it.
        dataNodeAgent = new DataNodeAgent(this);

        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> path = intent.getStringArrayListExtra(DataNodeAgent.KEY_PATH);
            if (path != null) {
                dataNodeAgent.loadDataNodePath(path);
                dataNodeList = dataNodeAgent.getDataNodeList();
            }
        }
    }

    private void setMainToolBar() {                            // set main tool bar
        mainToolBar = findViewById(R.id.toolBar);
        // The main toolbar becomes the support action bar, so the edit-mode helpers hide and show
        // it through getSupportActionBar, and onCreateOptionsMenu fills it with menu_main.
        setSupportActionBar(mainToolBar);
    }

    private void setEditModeToolBar() {                        // set tool bar for edit mode
        // These marks are inserted into the disunion and delete confirmation texts through
        // String.format; the plural mark is used when more than one row is checked.
        final String SINGULAR_MARK = getString(R.string.singular_mark);
        final String PLURAL_MARK = getString(R.string.plural_mark);
        // The grey batch-operation toolbar is built once here; its menu handler turns checked
        // positions into node ids and dispatches each action to the agent or to another activity.
        editModeToolBar = findViewById(R.id.toolBar2);
        editModeToolBar.setTitle(R.string.edit_mode_tip);
        editModeToolBar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        editModeToolBar.inflateMenu(R.menu.menu_main_2);
        editModeToolBar.setBackgroundColor(Color.GRAY);

        editModeToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveEditMode();
            }
        });

        editModeToolBar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Read before any branch runs; the disunion and delete confirm listeners
                        // close over this same list object and use it later, when OK is tapped.
                        final List<Integer> checkedList = itemAdapter.getCheckedIndexes();

                        switch (menuItem.getItemId()) {
                            // Toggles the whole list: if every row is checked all are cleared,
                            // otherwise all are set. Returning here skips the refresh and
                            // leaveEditMode at the end, so the toolbar stays in edit mode with its
                            // title and item states updated.
                            case R.id.checkAll:
                                if (itemAdapter.isAllChecked()) {
                                    itemAdapter.clearCheckStates();
                                    itemAdapter.notifyDataSetChanged();
                                    editModeToolBar.setTitle(R.string.edit_mode_tip);
                                } else {
                                    itemAdapter.setAllCheckStates();
                                    itemAdapter.notifyDataSetChanged();
                                    int count = itemAdapter.getCheckedIndexes().size();
                                    String hint = getString(R.string.edit_mode_tip_count, count);
                                    editModeToolBar.setTitle(hint);
                                }
                                refreshEditModeToolBarItems();
                                return true;
                            // Acts on the first checked position only; the menu item is enabled
                            // just when exactly one row is checked, so that is the only row.
                            case R.id.rename:
                                if (checkedList.size() > 0) {
                                    int index = checkedList.get(0);
                                    String nodeId = dataNodeList.get(index);
                                    showInputDialog(nodeId);
                                }
                                break;
                            case R.id.union:
                                // Collects ids in position order and passes them to the agent in
                                // one call; the shared refresh after the switch shows the result.
                                if (checkedList.size() > 0) {
                                    List<String> idList = new ArrayList<>();
                                    for (int i = 0; i < checkedList.size(); i++) {
                                        idList.add(dataNodeList.get(checkedList.get(i)));
                                    }
                                    dataNodeAgent.unionDataNodes(idList, Main2Activity.this);
                                }
                                break;
                            case R.id.disUnion:
                                // No size guard is needed here because the item is enabled only
                                // when at least one row is checked and all checked rows are
                                // folders. Example: two checked folders give the plural mark in
                                // the message.
                                String hint = getString(R.string.dialog_message_text_disunion);
                                String mark = checkedList.size() > 1 ? PLURAL_MARK : SINGULAR_MARK;
                                hint = String.format(hint, mark);
                                showConfirmDialog(hint, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Walks checked positions from last to first and splits
                                        // only nodes that are still folders. If a split shifts
                                        // entries in the list, the positions not yet visited lie
                                        // before the changed ones and still name the same ids.
                                        for (int j = checkedList.size() - 1 ; j >= 0 ; j--) {
                                            String nodeId = dataNodeList.get(checkedList.get(j));
                                            if (isDirNode(nodeId)) {
                                                dataNodeAgent.disUnionDataNodes(nodeId, Main2Activity.this);
                                            }
                                        }
                                        refreshListView();
                                    }
                                });
                                break;
                            case R.id.move:
                                // Move and copy send the chosen ids, the current path and the
                                // action constant to Main3Activity as extras. Nothing here waits
                                // for a result; the changes appear on a later refresh.
                                if (checkedList.size() > 0) {
                                    ArrayList<String> idList = new ArrayList<>();
                                    for (int i = 0; i < checkedList.size(); i++) {
                                        idList.add(dataNodeList.get(checkedList.get(i)));
                                    }

                                    // This cast holds only if getCurrentPath returns an ArrayList
                                    // at run time; any other List type throws ClassCastException
                                    // here.
                                    ArrayList<String> startPath = (ArrayList<String>) dataNodeAgent.getCurrentPath();
                                    Intent intent = new Intent(Main2Activity.this, Main3Activity.class);
                                    intent.putExtra(DataNodeAgent.KEY_PATH, startPath);
                                    intent.putExtra(DataNodeAgent.KEY_NODE_ID_LIST, idList);
                                    intent.putExtra(DataNodeAgent.KEY_ACTION, DataNodeAgent.ACTION_MOVE);
                                    startActivity(intent);
                                }
                                break;
                            case R.id.copy:
                                if (checkedList.size() > 0) {
                                    ArrayList<String> idList = new ArrayList<>();
                                    for (int i = 0; i < checkedList.size(); i++) {
                                        idList.add(dataNodeList.get(checkedList.get(i)));
                                    }

                                    ArrayList<String> startPath = (ArrayList<String>) dataNodeAgent.getCurrentPath();
                                    Intent intent = new Intent(Main2Activity.this, Main3Activity.class);
                                    intent.putExtra(DataNodeAgent.KEY_PATH, startPath);
                                    intent.putExtra(DataNodeAgent.KEY_NODE_ID_LIST, idList);
                                    intent.putExtra(DataNodeAgent.KEY_ACTION, DataNodeAgent.ACTION_COPY);
                                    startActivity(intent);
                                }
                                break;
                            case R.id.delete:
                                // Built like the disunion message, but the OK listener removes
                                // every checked node whatever its type, walking from last to
                                // first, and refreshes once after all removals.
                                String hintText = getString(R.string.dialog_message_text_delete);
                                String mark2 = checkedList.size() > 1 ? PLURAL_MARK : SINGULAR_MARK;
                                hintText = String.format(hintText, mark2);

                                showConfirmDialog(hintText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        for (int j = checkedList.size() - 1 ; j >= 0 ; j--) {
                                            String nodeId = dataNodeList.get(checkedList.get(j));
                                            dataNodeAgent.removeDataNode(nodeId);
                                        }
                                        refreshListView();
                                    }
                                });
                                break;
                            default:
                        }
                        // Reached by every action except check-all. The list is rebuilt and edit
                        // mode ends at once, even while a confirm or rename dialog is still open,
                        // so those dialogs refresh again on their own OK.
                        refreshListView();
                        leaveEditMode();
                        return true;
                    }
                }
        );
    }

    private void setListView() {
        // The adapter starts empty; the refreshListView call at the end loads the real rows, so
        // dataNodeAgent must already exist when this runs.
        List<Item> itemList = new ArrayList<>();
        itemAdapter = new ItemAdapter(this, R.layout.list_item, itemList);
        listView = this.findViewById(R.id.list);
        listView.setAdapter(itemAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // While a finger drags the list, the add button fades out only if the list's
                // bottom edge reaches below the button's top, meaning the two overlap. Any other
                // scroll state, idle or fling, restores full opacity.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (listView.getBottom() > floatingActionButton.getTop()) {
                        floatingActionButton.animate().alpha(0.0f);
                    }
                } else {
                    floatingActionButton.animate().alpha(1.0f);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        refreshListView();
    }

    private void setListClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Read before the bounds check; it reports false whenever the adapter has no rows,
                // whatever the stored flag says.
                boolean checkBoxVisible = isCheckedBoxVisible();

                // Ignores a tap that arrives before dataNodeList is filled or whose position lies
                // past the current ids.
                if (dataNodeList == null || i >= dataNodeList.size()) {
                    return;
                }

                String nodeId = dataNodeList.get(i);
                DataNode dataNode = dataNodeAgent.getDataNode(nodeId);

                // In edit mode a tap toggles the row. The title shows the count, or the plain tip
                // once the count drops to zero, and the toolbar items are re-enabled to match the
                // new selection.
                if (checkBoxVisible) {
                    itemAdapter.setCheckState(i);
                    itemAdapter.notifyDataSetChanged();
                    int count = itemAdapter.getCheckedIndexes().size();
                    if (count > 0) {
                        String hint = getString(R.string.edit_mode_tip_count, count);
                        editModeToolBar.setTitle(hint);
                    } else {
                        editModeToolBar.setTitle(R.string.edit_mode_tip);
                    }
                    refreshEditModeToolBarItems();
                } else if (dataNode != null) {
                    DataNode.NODE_TYPE type = dataNode.getNodeType();
                    switch (type) {
                        // Folders open in place: the agent moves into the node, the toolbar title
                        // follows, and the list is rebuilt from the new level.
                        case DIR:
                            dataNodeAgent.moveToTargetNode(nodeId);
                            setCurrentDirHint();
                            refreshListView();
                            break;
                        case TEXT:
                            // Notes open in MainActivity with the current path and the node id,
                            // the same extras the add button sends.
                            ArrayList<String> startPath = (ArrayList<String>) dataNodeAgent.getCurrentPath();
                            Intent intent = new Intent(Main2Activity.this, MainActivity.class);
                            intent.putStringArrayListExtra(DataNodeAgent.KEY_PATH, startPath);
                            intent.putExtra(DataNodeAgent.KEY_NODE_ID, nodeId);
                            startActivity(intent);
                            break;
                        default:
                    }
                }
            }
        });
    }

    private void setListLongClick() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Enters edit mode if needed, then toggles the pressed row; returning true
                // consumes the press so the ordinary item click does not also fire.
                if (!isCheckedBoxVisible()) {
                    enterEditMode();
                }
                itemAdapter.setCheckState(i);
                itemAdapter.notifyDataSetChanged();
                int count = itemAdapter.getCheckedIndexes().size();
                // Unlike the tap handler, this always uses the count form of the title, even when
                // the press unchecks the last row and the count is zero.
                String hint = getString(R.string.edit_mode_tip_count, count);
                editModeToolBar.setTitle(hint);
                refreshEditModeToolBarItems();
                return true;
            }
        });
    }

    private void setAddNoteFloatingButton() {
        floatingActionButton = this.findViewById(R.id.buttonA);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new empty note is added to the agent before the editor opens, so
                // MainActivity receives an id that already exists. Because it is stamped with the
                // current time, the list shows it with today's time.
                DataNode dataNode = new DataNode(DataNode.NODE_TYPE.TEXT);
                dataNode.setNodeTime(new Date());
                String nodeId = dataNodeAgent.addDataNode(dataNode, Main2Activity.this);

                ArrayList<String> startPath = (ArrayList<String>) dataNodeAgent.getCurrentPath();
                Intent intent = new Intent(Main2Activity.this, MainActivity.class);
                intent.putStringArrayListExtra(DataNodeAgent.KEY_PATH, startPath);
                intent.putExtra(DataNodeAgent.KEY_NODE_ID, nodeId);
                startActivity(intent);
            }
        });
    }

    private List<Item> getListItems() {                         // get list items
        // Builds one Item per id that the agent resolves, in dataNodeList order. Ids that resolve
        // to null add no row, so positions match indexes only while every id resolves.
        List<Item> items = new ArrayList<>();
        if (dataNodeList != null && dataNodeList.size() > 0) {
            for (int i = 0; i < dataNodeList.size(); i++) {
                String dataNodeItemId = dataNodeList.get(i);
                DataNode dataNode = dataNodeAgent.getDataNode(dataNodeItemId);

                if (dataNode != null) {
                    DataNode.NODE_TYPE type = dataNode.getNodeType();
                    // Defaults for a type with no case below: the type mark and the title both
                    // fall back to the null text. A ROOT node gets its own mark but keeps a null
                    // title, which also becomes the null text.
                    String itemType = getString(R.string.list_text_null);
                    String itemTitle = null;
                    String title = dataNode.getNodeName();
                    String content = dataNode.getNodeDescription();
                    switch (type) {
                        case ROOT:
                            itemType = getString(R.string.list_type_mark_root);
                            break;
                        case DIR:
                            itemType = getString(R.string.list_type_mark_dir);
                            // Folders show their name, or the unnamed-folder text when the name is
                            // null or empty.
                            itemTitle = getString(R.string.list_text_non_named_folder);
                            if (title != null && title.length() > 0) {
                                itemTitle = title;
                            }
                            break;
                        case TEXT:
                            itemType = getString(R.string.list_type_mark_text);
                            // Notes prefer the name, then the description, then the empty-note
                            // text. Example: a note with no name and the description milk is
                            // listed as milk.
                            itemTitle = getString(R.string.list_text_empty_note);
                            if (title != null && title.length() > 0) {
                                itemTitle = title;
                            } else if (content != null && content.length() > 0) {
                                itemTitle = content;
                            }
                            break;
                        default:
                    }

                    if (itemTitle == null) {
                        itemTitle = getString(R.string.list_text_null);
                    }

                    // The comparison works on short-format date strings, so any time within the
                    // same calendar day matches. A node dated today shows only its short time, one
                    // dated yesterday shows the yesterday text, and anything else shows its short
                    // date. Calendar.add rolls across month ends, so on the first of a month
                    // yesterday is the last day of the previous month.
                    Date date = dataNode.getNodeTime();
                    String itemSubtitle = getString(R.string.list_text_null);
                    if (date != null) {
                        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
                        Calendar calendar = Calendar.getInstance();
                        Date currentDate = calendar.getTime();
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        Date yesterday = calendar.getTime();
                        itemSubtitle = dateFormat.format(date);

                        if (itemSubtitle.equals(dateFormat.format(currentDate))) {
                            itemSubtitle = timeFormat.format(date);
                        } else if (itemSubtitle.equals(dateFormat.format(yesterday))) {
                            itemSubtitle = getString(R.string.list_text_yesterday);
                        }
                    }

                    Item item = new Item(type, itemType, itemTitle, itemSubtitle);
                    items.add(item);
                }
            }
        }

        return items;
    }

    private void refreshListView() {                           // refresh list view after data nodes changed
        // Ids are re-read first so the rows built next line up with dataNodeList, and the adapter
        // is cleared before refilling so no stale rows remain.
        dataNodeList = dataNodeAgent.getDataNodeList();
        ItemAdapter itemAdapter = (ItemAdapter) listView.getAdapter();
        itemAdapter.clear();
        List<Item> items = getListItems();
        if (items != null && items.size() > 0) {
            // With rows present the empty-list text is hidden and the one-time operation hint may
            // appear; showDialogHintInfo runs on every such refresh until its preference is set.
            hideListComment();
            itemAdapter.addAll(items);
            showDialogHintInfo();
        } else {
            // An empty level shows the comment text view in place of rows.
            showListComment();
        }

        itemAdapter.notifyDataSetChanged();
    }

    private void enterEditMode() {
        // Shows check boxes, then hides the main action bar and the add button; leaveEditMode
        // reverses each step and also clears all checks, so the next entry starts with nothing
        // checked.
        showCheckBox();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        floatingActionButton.hide();
    }

    private void leaveEditMode() {
        hideCheckBox();
        itemAdapter.clearCheckStates();
        itemAdapter.notifyDataSetChanged();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        floatingActionButton.show();
    }

    private void showCheckBox() {
        itemAdapter.setCheckBoxVisible(true);
        itemAdapter.notifyDataSetChanged();
    }

    private void hideCheckBox() {
        itemAdapter.setCheckBoxVisible(false);
        itemAdapter.notifyDataSetChanged();
    }

    private void showListComment() {
        // The text view is looked up on each call; VISIBLE shows it for an empty level, and GONE
        // in the other helper removes it from layout.
        TextView textViewComment = this.findViewById(R.id.listComment);
        textViewComment.setVisibility(View.VISIBLE);
    }

    private void hideListComment() {
        TextView textViewComment = this.findViewById(R.id.listComment);
        textViewComment.setVisibility(View.GONE);
    }

    private boolean isCheckedBoxVisible() {
        // With zero rows the adapter's flag is ignored and false is returned, so an empty level
        // never counts as edit mode, for the back key and taps alike.
        boolean state = false;
        if (itemAdapter.getCount() > 0) {
            state = itemAdapter.isCheckBoxVisible();
        } else {
            Log.d("M2A", "isCheckedBoxVisible itemAdapter with no item : " + itemAdapter.getCount());
        }

        return state;
    }

    private boolean isDirNode(String nodeId) {                  // check whether the node is dir or not
        // Returns false for a null agent, a null or empty id, an unknown id, and any type other
        // than DIR.
        if (dataNodeAgent != null && nodeId != null && nodeId.length() > 0) {
            DataNode dataNode = dataNodeAgent.getDataNode(nodeId);
            if (dataNode != null) {
                DataNode.NODE_TYPE type = dataNode.getNodeType();
                if (type == DataNode.NODE_TYPE.DIR) {
                    return true;
                }
            }
        }

        return false;
    }

    private void setCurrentDirHint() {
        // When the name path has more than one entry, its first entry becomes the title, or the
        // unnamed-folder text if that entry is null or empty. With zero or one entry, or a null
        // path, the app name is shown. Example: two names with an empty first one show the
        // unnamed-folder text.
        List<String> currentNamePath = dataNodeAgent.getCurrentNamePath();
        if (currentNamePath != null && currentNamePath.size() > 1) {
            if (currentNamePath.get(0) != null && currentNamePath.get(0).length() > 0) {
                mainToolBar.setTitle(currentNamePath.get(0));
            } else {
                mainToolBar.setTitle(R.string.list_text_non_named_folder);
            }
        } else {
            mainToolBar.setTitle(R.string.app_name);
        }
    }

    private void showDialogHintInfo() {
        // A fresh view id is made on each call and given to the dialog's check box, so the OK
        // listener can find that box in the dialog by id.
        final int checkBoxId = View.generateViewId();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean state = preferences.getBoolean("isOperationHintShowed", false);
        if (!state) {
            String hint = getString(R.string.hint_text_more_operation);
            showHintDialog(hint, checkBoxId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AlertDialog alertDialog = (AlertDialog) dialogInterface;
                    CheckBox checkBox = alertDialog.findViewById(checkBoxId);
                    // The preference is written only when OK is tapped with the box ticked.
                    // Cancel, or OK without the tick, leaves it false, so the hint returns on the
                    // next refresh that has rows.
                    if (checkBox != null && checkBox.isChecked()) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editPref = preferences.edit();
                        editPref.putBoolean("isOperationHintShowed", true);
                        editPref.apply();
                    }
                }
            });
        }
    }

    private void checkAppUpdate() {
        // Compares the installed versionCode with the one stored in preferences. If the lookup
        // fails, the current version stays 0, which is never above the stored value, so nothing is
        // written. Example: stored 5 and installed 6 store 6 and mark the update log unseen. A
        // first run reads the default 0 and does the same.
        int currentVersion = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int prevVersion = preferences.getInt("appVersion", 0);

        if (prevVersion < currentVersion) {
            SharedPreferences.Editor editPref = preferences.edit();
            editPref.putInt("appVersion", currentVersion);
            editPref.putBoolean("isUpdateLogShowed", false);
            editPref.apply();
        }
    }

    private void showUpdateLog() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as true, so the log appears only after checkAppUpdate has written
        // false. Tapping OK marks it seen.
        boolean state = preferences.getBoolean("isUpdateLogShowed", true);
        if (!state) {
            String log = getString(R.string.update_log_message);
            showNotifyDialog(log, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editPref = preferences.edit();
                    editPref.putBoolean("isUpdateLogShowed", true);
                    editPref.apply();
                }
            });
        }
    }

    private void refreshEditModeToolBarItems() {
        Menu menu = editModeToolBar.getMenu();

        // Every item is reset to disabled first and then re-enabled from the checked rows; only
        // the union icon also has its alpha changed along with its state.
        menu.findItem(R.id.union).setEnabled(false);
        menu.findItem(R.id.union).getIcon().setAlpha(getResources().getInteger(R.integer.icon_disable_alpha));
        menu.findItem(R.id.disUnion).setEnabled(false);
        menu.findItem(R.id.move).setEnabled(false);
        menu.findItem(R.id.copy).setEnabled(false);
        menu.findItem(R.id.delete).setEnabled(false);
        menu.findItem(R.id.rename).setEnabled(false);

        List<Integer> checkedList = itemAdapter.getCheckedIndexes();
        int totalCheckedCount = checkedList.size();
        // Counts checked rows that are folders. If dataNodeList is still null the count stays 0,
        // which keeps disunion off.
        int dirCheckedCount = 0;
        if (dataNodeList != null) {
            for (int i : checkedList) {
                if (isDirNode(dataNodeList.get(i))) {
                    dirCheckedCount++;
                }
            }
        }

        // Example: two rows checked, one a folder: union, move, copy and delete turn on, disunion
        // stays off because not all are folders, and rename stays off because more than one is
        // checked. A single checked folder enables every item.
        if (totalCheckedCount > 0) {
            menu.findItem(R.id.union).setEnabled(true);
            menu.findItem(R.id.union).getIcon().setAlpha(getResources().getInteger(R.integer.icon_enable_alpha));
            if (totalCheckedCount == dirCheckedCount) {
                menu.findItem(R.id.disUnion).setEnabled(true);
            }
            menu.findItem(R.id.move).setEnabled(true);
            menu.findItem(R.id.copy).setEnabled(true);
            menu.findItem(R.id.delete).setEnabled(true);
            if (totalCheckedCount == 1) {
                menu.findItem(R.id.rename).setEnabled(true);
            }
        }
    }

    private void importBackupFiles() {
        // Lists files with the export extension in the app's manual export folder and lets the
        // user pick one. After a confirmation, it copies the archive entry named like the agent's
        // backup file into private storage and reloads the agent from it.
        final int BUFFER_SIZE = getResources().getInteger(R.integer.input_stream_buffer_size);
        final String EXPORT_FILE_NAME_EXTENSION = getString(R.string.export_file_name_extension);
        final String SLASH_MARK = getString(R.string.slash_mark);
        final String PERIOD_MARK = getString(R.string.period_mark);

        String externalDir = Environment.getExternalStorageDirectory().toString() + SLASH_MARK +
                getString(R.string.export_dir_name_app) + SLASH_MARK + getString(R.string.export_dir_name_manual);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                // Keeps the text after the last period. A name with no period gives index -1, so
                // the whole name is compared with the extension.
                String ext = null;
                if (s != null) {
                    int index = s.lastIndexOf(PERIOD_MARK);
                    ext = s.substring(index + 1);
                }
                return ext != null ? ext.equals(EXPORT_FILE_NAME_EXTENSION) : false;
            }
        };

        // listFiles returns null when the folder is missing or unreadable; then, as with zero
        // matches, no dialog is shown.
        final File[] files = new File(externalDir).listFiles(filter);
        if (files != null && files.length > 0) {
            // Sorts by descending path order, so within the folder, names that sort later are
            // listed first.
            Arrays.sort(files, Collections.<File>reverseOrder());

            String[] names = new String[files.length];
            // Each label keeps the part of the path between the last slash and the last period,
            // dropping the folder and the extension.
            for (int i = 0 ; i < names.length ; i++) {
                String path = files[i].getPath();
                int startIndex = path.lastIndexOf(SLASH_MARK);
                int endIndex = path.lastIndexOf(PERIOD_MARK);
                names[i] = path.substring(startIndex + 1, endIndex);
            }

            String title = getString(R.string.dialog_title_text_import);
            showListDialog(title, names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The single-choice list starts with row 0 selected, so OK without a new
                    // choice imports the first file listed.
                    int index = ((AlertDialog)dialogInterface).getListView().getCheckedItemPosition();
                    final File importFile = files[index];

                    String hint = Main2Activity.this.getString(R.string.dialog_message_text_import);
                    showConfirmDialog(hint, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The archive is scanned for an entry whose name equals the agent's
                            // backup file name. That entry's bytes overwrite the file of that name
                            // in private storage, and all other entries are skipped.
                            String backupFileName = dataNodeAgent.getBackupFileName(Main2Activity.this);

                            try {
                                ZipEntry zipEntry = null;
                                ZipInputStream inputStream = new ZipInputStream(new FileInputStream(importFile));
                                while ((zipEntry = inputStream.getNextEntry()) != null) {
                                    if (zipEntry.getName().equals(backupFileName)) {
                                        FileOutputStream outputStream = Main2Activity.this.openFileOutput(backupFileName, MODE_PRIVATE);
                                        byte[] bytes = new byte[BUFFER_SIZE];
                                        int readByte;
                                        // read returns -1 at the end of the current entry, which
                                        // ends the copy for that entry only.
                                        while ((readByte = inputStream.read(bytes)) >= 0) {
                                            outputStream.write(bytes, 0, readByte);
                                        }
                                        inputStream.closeEntry();
                                        outputStream.close();
                                    }
                                }
                                inputStream.close();

                                // The agent reloads from the file just written; if the archive
                                // held no matching entry, it reloads whatever backup file was
                                // already in private storage, and with none the import fails.
                                if (!dataNodeAgent.loadBackupFile(Main2Activity.this)) {
                                    throw new Exception("importBackupFiles : no backup could be loaded.");
                                }
                                // On success the title and list are rebuilt from the reloaded
                                // data. Any exception, including the one thrown above, ends in the
                                // failure toast instead.
                                setCurrentDirHint();
                                refreshListView();
                                String toast = getString(R.string.toast_message_import);
                                Toast.makeText(Main2Activity.this, toast, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Log.d("M2A", "importBackupFiles e.toString : " + e.toString());
                                Toast.makeText(Main2Activity.this, getString(R.string.toast_message_import_failed), Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
            });
        }
    }

    private void exportBackupFiles() {
        // Asks the agent to write its backup file into private storage. It then zips that single
        // file into the export folder on external storage, naming the archive with the current
        // date formatted by the pattern from resources.
        final int BUFFER_SIZE = getResources().getInteger(R.integer.input_stream_buffer_size);
        final String EXPORT_FILE_NAME_EXTENSION = getString(R.string.export_file_name_extension);
        final String SLASH_MARK = getString(R.string.slash_mark);
        final String PERIOD_MARK = getString(R.string.period_mark);
        final String EXPORT_FILE_NAME_FORMAT = getString(R.string.export_file_name_format);

        String dataFile = dataNodeAgent.produceBackupFile(this);
        List<String> filePaths = new ArrayList<>();
        // getFileStreamPath turns the bare file name into its full path in the app's private files
        // folder.
        filePaths.add(getFileStreamPath(dataFile).getPath());

        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(EXPORT_FILE_NAME_FORMAT);
        String zipFileName = dateFormat.format(date);

        String externalDir = Environment.getExternalStorageDirectory().toString();
        String APP_NAME = getString(R.string.export_dir_name_app);
        String manualDir = getString(R.string.export_dir_name_manual);
        String fileName = zipFileName + PERIOD_MARK + EXPORT_FILE_NAME_EXTENSION;
        // Example: for a formatted name N the target is the external root, then the app folder,
        // then the manual folder, then N with the export extension, the same folder
        // importBackupFiles lists.
        String zipFileNamePath = externalDir + SLASH_MARK + APP_NAME + SLASH_MARK + manualDir + SLASH_MARK + fileName;
        File zipFile = new File(zipFileNamePath);
        try {
            boolean checked = false;
            if (zipFile.getParentFile().exists() && zipFile.getParentFile().isDirectory()) {
                checked = true;
            }
            // The folder is created only if it does not already exist as a directory; if mkdirs
            // also fails, the export stops with the failure toast.
            if (!checked && !zipFile.getParentFile().mkdirs()) {
                throw new Exception("exportBackupFiles : Can not find/create folder to export.");
            }

            ZipOutputStream outputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            for (int i = 0 ; i < filePaths.size() ; i++) {
                FileInputStream inputStream = new FileInputStream(filePaths.get(i));
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
                // Each entry is named with only the part after the last slash, the bare file name;
                // importBackupFiles matches entry names against getBackupFileName, so the two
                // names must agree for an import to find it.
                outputStream.putNextEntry(new ZipEntry(filePaths.get(i).substring(filePaths.get(i).lastIndexOf(SLASH_MARK) + 1)));

                int readByte;
                byte[] bytes = new byte[BUFFER_SIZE];
                // Copies in BUFFER_SIZE chunks until read returns -1.
                while ((readByte = bufferedInputStream.read(bytes)) >= 0) {
                    outputStream.write(bytes, 0, readByte);
                }

                bufferedInputStream.close();
            }
            // Closing the zip stream finishes the archive; only after that does the success toast
            // show the full path.
            outputStream.close();

            String toast = getString(R.string.toast_message_export);
            toast = String.format(toast, zipFileNamePath);
            Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.d("M2A", "exportBackupFiles e.toString : " + e.toString());
            Toast.makeText(this, getString(R.string.toast_message_export_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void restoreDeletedOrModifiedData() {
        // Runs the agent's restore on a worker thread and maps its result code to a toast text:
        // success, no data, or the failure text for any other code.
        new Thread (new Runnable() {
            @Override
            public void run() {
                final String toastMessage;
                int resultCode = dataNodeAgent.restoreDeleteData(Main2Activity.this);
                switch (resultCode) {
                    case DataNodeAgent.RESPONSE_CODE_SUCCESS:
                        toastMessage = getString(R.string.toast_message_restore);
                        break;
                    case DataNodeAgent.RESPONSE_CODE_NO_DATA:
                        toastMessage = getString(R.string.toast_message_restore_no_data);
                        break;
                    default:
                        toastMessage = getString(R.string.toast_message_restore_failed);
                }

                // The refresh, the loading panel and the toast all touch views, so they are posted
                // back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView();
                        stopLoadingBar();
                        Toast.makeText(Main2Activity.this, toastMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();

        // Called on the UI thread right after start, so runOnUiThread shows the panel at once. The
        // worker's result runnable can only run after this handler returns, so the panel is shown
        // before it is hidden.
        startLoadingBar();
    }

    private void showListDialog(@NonNull String title, @NonNull String[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Shows nothing when items is empty. Row 0 starts selected, and the empty choice listener
        // leaves the list to keep its own selection, which the OK listener reads back.
        if (items.length > 0) {
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.setTitle(title);
            builder.setPositiveButton(R.string.dialog_button_text_ok, listener);
            builder.setNegativeButton(R.string.dialog_button_text_cancel,null);
            final AlertDialog dialog = builder.create();
            // Button colours are set in onShow because AlertDialog creates its buttons only when
            // the dialog is shown; every dialog helper below uses the same pattern.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
                }
            });

            dialog.show();
        }
    }

    private void showConfirmDialog(String hint, DialogInterface.OnClickListener listener) {
        // OK runs the given listener, and Cancel only closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(hint);
        builder.setPositiveButton(R.string.dialog_button_text_ok, listener);
        builder.setNegativeButton(R.string.dialog_button_text_cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
            }
        });

        dialog.show();
    }

    private void showInputDialog(final String nodeId) {         // show node reName dialog and set a TextView under the EditText to hint the reName's meaning
        // The node is fetched once when the dialog opens. On Accept its name is replaced, written
        // back through updateDataNode, and the list rebuilt; with an unknown id Accept does
        // nothing. An existing name is preselected so typing replaces it, input is capped at
        // node_name_length, and the soft keyboard is asked to show with the dialog.
        final DataNode dataNode = dataNodeAgent.getDataNode(nodeId);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText editText = new EditText(this);
        if (dataNode != null) {
            String title = dataNode.getNodeName();
            if (title != null && title.length() > 0) {
                editText.setText(title);
                editText.setSelectAllOnFocus(true);
            }
        }
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.node_name_length))});
        linearLayout.addView(editText);

        TextView textView = new TextView(this);
        textView.setText(R.string.dialog_message_text_rename);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(textView);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_text_rename);
        builder.setView(linearLayout);
        builder.setPositiveButton(R.string.dialog_button_text_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String titleName = editText.getText().toString();
                if (dataNode != null) {
                    dataNode.setNodeName(titleName);
                    dataNodeAgent.updateDataNode(nodeId, dataNode);
                    refreshListView();
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_button_text_cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
            }
        });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        dialog.show();
    }

    private void showInputDialog(String title, String hint, int editTextId, @NonNull DialogInterface.OnClickListener listener) {
        // Returns no handle to its EditText; the caller supplies an id, and the listener finds the
        // field through the dialog by that id. Input is one line, capped at node_name_length.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        EditText editText = new EditText(this);
        editText.setSingleLine();
        editText.setId(editTextId);

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.node_name_length))});
        linearLayout.addView(editText);
        TextView textView = new TextView(this);
        textView.setText(hint);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(textView);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(linearLayout);
        builder.setPositiveButton(R.string.dialog_button_text_accept, listener);
        builder.setNegativeButton(R.string.dialog_button_text_cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
            }
        });

        dialog.show();
    }

    private void showHintDialog(@NonNull String hint, int checkBoxId, @NonNull DialogInterface.OnClickListener listener) {
        // The check box carries the caller's id so the OK listener can look it up on the dialog;
        // the message sits above it and the box aligns to the end edge.
        String checkText = getString(R.string.dialog_hint_not_show_again);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(this);
        textView.setText(hint);
        textView.setTextSize(18);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setPadding(50, 50, 50, 50);
        linearLayout.addView(textView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;

        CheckBox checkBox = new CheckBox(this);
        checkBox.setId(checkBoxId);
        checkBox.setText(checkText);
        checkBox.setLayoutParams(params);
        checkBox.setPadding(0, 0, 50, 0);

        linearLayout.addView(checkBox);
        builder.setView(linearLayout);
        builder.setPositiveButton(R.string.dialog_button_text_ok, listener);
        builder.setNegativeButton(R.string.dialog_button_text_cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
            }
        });

        dialog.show();
    }

    private void showNotifyDialog(@NonNull String hint, @Nullable DialogInterface.OnClickListener listener) {
        // Has only an OK button; with a null listener, OK just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(hint);
        builder.setPositiveButton(R.string.dialog_button_text_ok, listener);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
            }
        });

        dialog.show();
    }

    private void startLoadingBar() {
        // Both loading-panel helpers go through runOnUiThread, so they may be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Main2Activity.this.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        });
    }

    private void stopLoadingBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Main2Activity.this.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, since each request asks for one permission. A
        // grant runs the action that asked for it; a denial or an empty result shows a toast.
        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportBackupFiles();
                } else {
                    String textPermissionDenied = Main2Activity.this.getString(R.string.toast_message_permission_denied_write);
                    Toast.makeText(Main2Activity.this, textPermissionDenied, Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_CODE_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    importBackupFiles();
                } else {
                    String textPermissionDenied = Main2Activity.this.getString(R.string.toast_message_permission_denied_read);
                    Toast.makeText(Main2Activity.this, textPermissionDenied, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {             //set the action menu items for Main Toolbar
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The toolbar title is refreshed each time the options menu is built.
        setCurrentDirHint();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {       //set the actions for menu items of Main Toolbar
        int id = item.getItemId();

        switch (id) {
            case R.id.createDir:
                // Reuses the rename title and hint strings. On Accept, a DIR node with the typed
                // name, which may be empty, and the current time is added and the list rebuilt; an
                // empty name shows as an unnamed folder.
                String title = getString(R.string.dialog_title_text_rename);
                String hint = getString(R.string.dialog_message_text_rename);
                final int editTextId = View.generateViewId();
                showInputDialog(title, hint, editTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AlertDialog alertDialog = (AlertDialog) dialogInterface;
                        EditText editText = alertDialog.findViewById(editTextId);
                        if (editText != null) {
                            String titleName = editText.getText().toString();
                            DataNode dataNode = new DataNode(DataNode.NODE_TYPE.DIR);
                            dataNode.setNodeName(titleName);
                            dataNode.setNodeTime(new Date());
                            dataNodeAgent.addDataNode(dataNode, Main2Activity.this);
                            refreshListView();
                        }
                    }
                });
                return true;
            case R.id.exportData:
                // Without write permission, when no rationale is called for, an explanation dialog
                // comes first and its OK makes the request. When a rationale is called for, the
                // request is made directly. In both cases export starts only from
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(Main2Activity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Main2Activity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String message = Main2Activity.this.getString(R.string.dialog_message_text_permission);
                        showConfirmDialog(message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(Main2Activity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                            }
                        });
                        return true;
                    }
                    ActivityCompat.requestPermissions(Main2Activity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                    return true;
                } else {
                    exportBackupFiles();
                }
                return true;
            case R.id.importData:
                // The read branch is ordered the other way: when a rationale is called for, the
                // system prompt comes straight away, and otherwise the explanation dialog comes
                // first. With permission already granted, the import runs at once.
                if (ContextCompat.checkSelfPermission(Main2Activity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Main2Activity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(Main2Activity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_CODE_READ_EXTERNAL_STORAGE);
                        return true;
                    }
                    String message = Main2Activity.this.getString(R.string.dialog_message_text_permission);
                    showConfirmDialog(message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(Main2Activity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_CODE_READ_EXTERNAL_STORAGE);
                        }
                    });
                    return true;
                }
                importBackupFiles();
                return true;
            case R.id.restoreData:
                // The background restore starts only after OK in this confirmation.
                String dialogHint = getString(R.string.dialog_message_text_restore);
                showConfirmDialog(dialogHint, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        restoreDeletedOrModifiedData();
                    }
                });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves edit mode, then climbs one folder, updating the title and list for the
        // new level. Only at the root, with no check boxes showing, does it reach the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCheckedBoxVisible()) {
                leaveEditMode();
                return true;
            } else if (!dataNodeAgent.isRootNode()) {
                dataNodeAgent.moveToParentNode();
                setCurrentDirHint();
                refreshListView();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // checkAppUpdate must run before showUpdateLog because it marks a new version's log
        // unseen; running both on every resume shows a pending log also when returning to this
        // screen.
        checkAppUpdate();
        showUpdateLog();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        // Saved before super.onPause on every pause, so changes made through this screen and its
        // dialogs are stored whenever it is left.
        dataNodeAgent.saveDataNodeAgent(this);      // save data
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Order matters: the agent must exist before setListView, whose refresh reads it. The click
     * listeners need the list view that setListView creates, and the edit toolbar must exist
     * before a long press calls refreshEditModeToolBarItems.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        //initial all the components
        initialDataNodeAgent();
        setMainToolBar();
        setEditModeToolBar();
        setAddNoteFloatingButton();
        setListView();
        setListClick();
        setListLongClick();
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
