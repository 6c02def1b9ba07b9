/*
 * Lets the user browse folder nodes and pick one as the target for copying or moving the nodes
 * whose ids arrive in the launching intent, and lets them create new folders along the way. The
 * DataNodeAgent holds the folder being browsed: tapping a folder row goes down into it and Back
 * goes up, and each such step calls refreshListView so that dataNodeList and the adapter match the
 * agent again. The top-right button runs the copy or move chosen in handleIntent, and every way
 * out returns to Main2Activity with the original source path. onCreate runs the setup steps in an
 * order the later steps rely on.
 */
package com.fenlerix.bulubuclinet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Main3Activity extends AppCompatActivity {
    /**
     * KNOWN is the fallback for any unrecognised action string; with it the top-right button has
     * an empty label and a click only navigates back.
     */
    private enum ACTION_TYPE { COPY, MOVE, KNOWN }

    private ListView listView;
    /**
     * nodeIds are the ids selected on the previous screen; sourcePath is the caller's path, which
     * is passed back to Main2Activity on every exit from this screen.
     */
    private List<String> nodeIds, sourcePath;
    private ItemAdapter itemAdapter;
    private DataNodeAgent dataNodeAgent;
    /**
     * Child ids of the folder the agent is currently showing; list positions index into this list.
     */
    private List<String> dataNodeList;
    private ACTION_TYPE actionType;

    /**
     * Must run before setListView, because the first refreshListView reads from this agent.
     */
    private void initialDataNodeAgent() {
        dataNodeAgent = new DataNodeAgent(this);
        dataNodeList = dataNodeAgent.getDataNodeList();
    }

    /**
     * The adapter starts empty and refreshListView fills it, so the same fill logic serves the
     * first load and every later navigation.
     */
    private void setListView() {
        ArrayList<Item> items = new ArrayList<>();
        itemAdapter = new ItemAdapter(this, R.layout.list_item, items);
        listView = findViewById(R.id.list);
        listView.setAdapter(itemAdapter);
        refreshListView();
    }

    private void setButtonTopLeft() {
        Button left = findViewById(R.id.buttonTopLeft);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Main3Activity.this, Main2Activity.class);
                        // The cast holds because getStringArrayListExtra in handleIntent yields an
                        // ArrayList.
                        intent.putStringArrayListExtra(DataNodeAgent.KEY_PATH, (ArrayList<String>) sourcePath);
                        // CLEAR_TOP finishes the activities above an existing Main2Activity, so
                        // the app returns to it rather than stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
        );
    }

    /**
     * The label depends on actionType, so handleIntent must have run first; KNOWN leaves the label
     * as the empty string.
     */
    private void setButtonTopRight() {
        String topRightText = "";

        switch (actionType) {
            case COPY:
                topRightText = getString(R.string.button_title_copy);
                break;
            case MOVE:
                topRightText = getString(R.string.button_title_move);
                break;
            default:
                break;
        }

        Button right = findViewById(R.id.buttonTopRight);
        right.setText(topRightText);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (actionType) {
                            case COPY:
                                if (nodeIds != null && sourcePath != null) {
                                    // Copies the selection from last to first; no target is
                                    // passed, so copyDataNodes gets only the node id, the source
                                    // path and a context.
                                    for (int i = nodeIds.size() - 1; i >= 0; --i) {
                                        String nodeId = nodeIds.get(i);
                                        if (nodeId != null && nodeId.length() > 0) {
                                            dataNodeAgent.copyDataNodes(
                                                    nodeId,
                                                    sourcePath,
                                                    getApplicationContext()
                                            );
                                        }
                                    }

                                    // The toast appears once after the loop, even when some ids
                                    // were skipped for being null or empty.
                                    String message = getString(R.string.toast_message_copy);
                                    Toast toast = Toast.makeText(Main3Activity.this, message, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                                break;
                            case MOVE:
                                // Holds the result for the id checked last; because the loop
                                // breaks on the first true, one failing id blocks the whole move.
                                boolean invalid = false;
                                List<String> currentPath = dataNodeAgent.getCurrentPath();

                                // If any of the three lists is null, nothing moves and no toast is
                                // shown, but control still falls through to the navigation back to
                                // Main2Activity.
                                if (nodeIds != null && sourcePath != null && currentPath != null) {
                                    for (String nodeId: nodeIds) {
                                        if (nodeId != null && nodeId.length() > 0) {
                                            // Each id is checked against the folder now being
                                            // browsed; null or empty ids are skipped and leave the
                                            // flag unchanged.
                                            invalid = dataNodeAgent
                                                    .isChildPathOfNode(sourcePath, nodeId, currentPath);
                                        }

                                        if (invalid) {
                                            break;
                                        }
                                    }

                                    if (invalid) {
                                        String message = getString(R.string.dialog_message_text_invalid_move);
                                        // The empty listener means OK only dismisses the dialog.
                                        showNotifyDialog(
                                                message,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                    }
                                                }
                                        );

                                        // Stay on this page so the user can pick another target.
                                        return;
                                    }

                                    // Moves start only after every id has passed the check, so a
                                    // rejected move changes nothing.
                                    for (int i = nodeIds.size() - 1; i >= 0; --i) {
                                        String nodeId = nodeIds.get(i);
                                        if (nodeId != null && nodeId.length() > 0) {
                                            dataNodeAgent.moveDataNodes(
                                                    nodeId,
                                                    sourcePath,
                                                    getApplicationContext()
                                            );
                                        }
                                    }

                                    String message = getString(R.string.toast_message_move);
                                    Toast toast = Toast.makeText(Main3Activity.this, message, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                                break;
                            default:
                                break;
                        }

                        // Reached after a copy, after a move that passed the check, and for KNOWN;
                        // only a rejected move returns early and keeps the user here.
                        Intent intent = new Intent(Main3Activity.this, Main2Activity.class);
                        intent.putStringArrayListExtra(DataNodeAgent.KEY_PATH, (ArrayList<String>) sourcePath);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
        );
    }

    /**
     * Asks for a name in a dialog and adds a new DIR node through the agent, then refreshes so the
     * new folder shows up in the listing being browsed.
     */
    private void setButtonBottom() {
        Button bottom = findViewById(R.id.buttonBottom);
        bottom.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String title = getString(R.string.dialog_title_text_rename);
                        final String message = getString(R.string.dialog_message_text_rename);

                        // A freshly generated id lets the positive-button listener find this
                        // dialog's EditText through the dialog itself.
                        final int editTextId = View.generateViewId();

                        showInputDialog(
                                title,
                                message,
                                editTextId,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        AlertDialog dialog = (AlertDialog) dialogInterface;
                                        EditText userInput = dialog.findViewById(editTextId);

                                        // If the field cannot be found, no folder is created and
                                        // the dialog simply closes.
                                        if (userInput != null) {
                                            // The name may be empty; getListItems then shows the
                                            // unnamed-folder label for that row.
                                            String userName = userInput.getText().toString();

                                            // The creation time is stamped here, so the time
                                            // column for a new folder shows today's time.
                                            DataNode dataNode = new DataNode(DataNode.NODE_TYPE.DIR);
                                            dataNode.setNodeName(userName);
                                            dataNode.setNodeTime(new Date());

                                            dataNodeAgent.addDataNode(dataNode, Main3Activity.this);
                                            refreshListView();
                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Only DIR rows respond to a tap; other rows are also disabled in refreshListView.
     */
    private void setListClick() {
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                        // The bounds check guards against a position that no longer exists in
                        // dataNodeList.
                        if (dataNodeList != null && position < dataNodeList.size()) {
                            String nextNodeId = dataNodeList.get(position);

                            DataNode dataNode = dataNodeAgent.getDataNode(nextNodeId);
                            if (dataNode != null && dataNode.getNodeType() == DataNode.NODE_TYPE.DIR) {
                                // Going into the folder changes the agent's current node, and the
                                // refresh then reloads dataNodeList for it.
                                dataNodeAgent.moveToTargetNode(nextNodeId);
                                refreshListView();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Re-reads the current folder's children from the agent and rebuilds every row.
     */
    private void refreshListView() {
        dataNodeList = dataNodeAgent.getDataNodeList();

        ItemAdapter itemAdapter = (ItemAdapter) listView.getAdapter();
        itemAdapter.clear();

        List<Item> items = getListItems();

        if (items != null && items.size() > 0) {
            // The listComment view is shown only when the folder has no rows.
            hideListComment();

            itemAdapter.addAll(items);

            // Only DIR nodes can be chosen as target.
            for (int i = 0; i < items.size(); ++i) {
                if (!isDirNode(dataNodeList.get(i))) {
                    itemAdapter.disableItem(i);
                }
            }
        } else {
            showListComment();
        }

        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one Item per child id, with a type mark, display text and formatted time; ids the
     * agent cannot resolve produce no row.
     */
    private List<Item> getListItems() {
        List<Item> items = new ArrayList<>();

        if (dataNodeList != null && dataNodeList.size() > 0) {
            for (int i = 0; i < dataNodeList.size(); ++i) {
                String nodeId = dataNodeList.get(i);
                DataNode dataNode = dataNodeAgent.getDataNode(nodeId);
                if (dataNode == null) {
                    continue;
                }

                DataNode.NODE_TYPE nodeType = dataNode.getNodeType();

                // Values start as the null label and are replaced only by the cases below.
                String nodeMark = getString(R.string.list_text_null);
                String nodeName = dataNode.getNodeName();
                String nodeDescription = dataNode.getNodeDescription();
                String nodeContent = null;

                switch (nodeType) {
                    // A ROOT node gets only its mark; its content stays null and becomes the null
                    // label further down.
                    case ROOT:
                        nodeMark = getString(R.string.list_type_mark_root);
                        break;
                    case DIR:
                        nodeMark = getString(R.string.list_type_mark_dir);
                        // For a DIR, the stored description is replaced by the unnamed-folder
                        // label, which is shown only when the name is empty.
                        nodeDescription = getString(R.string.list_text_non_named_folder);

                        if (nodeName != null && nodeName.length() > 0) {
                            nodeContent = nodeName;
                        } else {
                            nodeContent = nodeDescription;
                        }
                        break;
                    case TEXT:
                        nodeMark = getString(R.string.list_type_mark_text);
                        // For TEXT the text is the name, else the description, else the empty-note
                        // label.
                        nodeContent = getString(R.string.list_text_empty_note);

                        if (nodeName != null && nodeName.length() > 0) {
                            nodeContent = nodeName;
                        } else if (nodeDescription != null && nodeDescription.length() > 0) {
                            nodeContent = nodeDescription;
                        }
                        break;
                    default:
                        break;
                }

                if (nodeContent == null) {
                    nodeContent = getString(R.string.list_text_null);
                }

                Date nodeTime = dataNode.getNodeTime();
                String nodeTimeText = getString(R.string.list_text_null);

                // A node time becomes a short time for today, the yesterday label for yesterday,
                // and a short date otherwise; days are compared by their formatted date strings,
                // so matching follows the default locale and time zone.
                if (nodeTime != null) {
                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                    DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

                    Calendar calendar = Calendar.getInstance();
                    Date today = calendar.getTime();

                    // Calendar arithmetic handles month edges, so on the 1st this gives the last
                    // day of the month before.
                    calendar.add(Calendar.DATE, -1);
                    Date yesterday = calendar.getTime();

                    if (dateFormat.format(nodeTime).equals(dateFormat.format(today))) {
                        nodeTimeText = timeFormat.format(nodeTime);
                    } else if (dateFormat.format((nodeTime)).equals(dateFormat.format(yesterday))) {
                        nodeTimeText = getString(R.string.list_text_yesterday);
                    } else {
                        nodeTimeText = dateFormat.format(nodeTime);
                    }
                }

                Item item = new Item(nodeType, nodeMark, nodeContent, nodeTimeText);
                items.add(item);
            }
        }

        return items;
    }

    private void showListComment() {
        TextView listComment = findViewById(R.id.listComment);
        listComment.setVisibility(View.VISIBLE);
    }

    private void hideListComment() {
        TextView listComment = findViewById(R.id.listComment);
        listComment.setVisibility(View.GONE);
    }

    /**
     * Builds the name dialog: a single-line field capped at node_name_length characters, with the
     * message text below it; Cancel has no listener and only dismisses.
     */
    private void showInputDialog(@NonNull String title, @NonNull String message, final int viewId, @NonNull DialogInterface.OnClickListener listener) {
        LinearLayout dialogLayout = new LinearLayout(Main3Activity.this);
        dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText edit = new EditText(Main3Activity.this);
        edit.setSingleLine();
        edit.setId(viewId);

        int nodeNameLength = getResources().getInteger(R.integer.node_name_length);

        InputFilter[] filters = new InputFilter[1];
        // LengthFilter stops input beyond the cap; with a cap of 10, an 11th character is not
        // accepted.
        filters[0] = new InputFilter.LengthFilter(nodeNameLength);
        edit.setFilters(filters);

        dialogLayout.addView(edit);

        TextView text = new TextView(Main3Activity.this);
        text.setText(message);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogLayout.addView(text);

        AlertDialog.Builder alert = new AlertDialog.Builder(Main3Activity.this);
        alert.setTitle(title);
        alert.setView(dialogLayout);
        alert.setPositiveButton(R.string.dialog_button_text_accept, listener);
        alert.setNegativeButton(R.string.dialog_button_text_cancel, null);

        final AlertDialog dialog = alert.create();
        // The buttons exist only once the dialog is shown, so their colour is set in onShow.
        dialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
                    }
                }
        );

        dialog.show();
    }

    private void showNotifyDialog(@NonNull String message, @NonNull DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(Main3Activity.this);
        alert.setMessage(message);
        alert.setPositiveButton(R.string.dialog_button_text_ok, listener);

        final AlertDialog dialog = alert.create();
        dialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
                    }
                }
        );

        dialog.show();
    }

    /**
     * Reads the source path, the selected ids and the action from the launching intent; onCreate
     * calls this before anything reads these fields.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        sourcePath = intent.getStringArrayListExtra(DataNodeAgent.KEY_PATH);
        nodeIds = intent.getStringArrayListExtra(DataNodeAgent.KEY_NODE_ID_LIST);

        String actionString = intent.getStringExtra(DataNodeAgent.KEY_ACTION);

        // Any action string other than copy or move is logged and mapped to KNOWN.
        switch (actionString) {
            case DataNodeAgent.ACTION_COPY:
                actionType = ACTION_TYPE.COPY;
                break;
            case DataNodeAgent.ACTION_MOVE:
                actionType = ACTION_TYPE.MOVE;
                break;
            default:
                Log.d("M3A", "handleIntent with invalid action : " + actionString);
                actionType = ACTION_TYPE.KNOWN;
                break;
        }
    }

    /**
     * Back moves up one folder while the agent is below root, and at root returns to
     * Main2Activity; the event is consumed in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!dataNodeAgent.isRootNode()) {
                dataNodeAgent.moveToParentNode();
                refreshListView();
            } else {
                Intent intent = new Intent(Main3Activity.this, Main2Activity.class);
                intent.putStringArrayListExtra(DataNodeAgent.KEY_PATH, (ArrayList<String>) sourcePath);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false for a null or empty id, for an id the agent cannot resolve, and for any
     * non-DIR node.
     */
    private boolean isDirNode(String nodeId) {
        if (dataNodeAgent != null && nodeId != null && nodeId.length() > 0) {
            DataNode dataNode = dataNodeAgent.getDataNode(nodeId);
            if (dataNode != null) {
                return dataNode.getNodeType() == DataNode.NODE_TYPE.DIR;
            }
        }

        return false;
    }

    @Override
    protected void onPause() {
        // Saves the agent on every pause, before super.onPause, so folders created here are kept.
        dataNodeAgent.saveDataNodeAgent(this);
        super.onPause();
    }

    /**
     * Setup order matters: handleIntent sets actionType for the top-right button, the agent must
     * exist before the list fills, and setListView assigns listView before setListClick uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        handleIntent();
        initialDataNodeAgent();
        setListView();
        setListClick();
        setButtonTopLeft();
        setButtonTopRight();
        setButtonBottom();
    }
}
