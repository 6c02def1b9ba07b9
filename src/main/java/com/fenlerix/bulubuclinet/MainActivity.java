/*
 * Edits the text content of one note node, identified by the id and folder path in the launching
 * intent. Content is loaded before the text watcher is attached, so the watcher only sees user
 * edits and undo/redo restores. Each change is pushed to TextRedoUndoHelper unless the
 * isRedoUndoOperation flag marks it as a restore. The watcher also sets isContentChanged, and
 * onPause saves only when that flag is set and the cancel dialog has not set isUserAbandonChange.
 * All navigation returns to Main2Activity with the agent's current path.
 */
package com.fenlerix.bulubuclinet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * Disabled redo/undo buttons are drawn at half opacity so they look inactive.
     */
    private static final float button_disable_alpha = 0.5f;
    private static final float button_enable_alpha = 1.0f;

    private FloatingActionButton buttonRedo, buttonUndo;
    private EditText contentText;
    private DataNodeAgent dataNodeAgent;
    private TextRedoUndoHelper textRedoUndoHelper;
    private String nodeId;
    /**
     * isRedoUndoOperation stops a restored snapshot from being pushed again; hasContent decides
     * whether the keyboard is hidden on open.
     */
    private boolean isRedoUndoOperation, isContentChanged, hasContent, isUserAbandonChange;

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Loads the note text and wires the field's focus and change handling; this must come after
     * handleIntent, which creates the agent and sets nodeId.
     */
    private void setContentBoard() {
        contentText = findViewById(R.id.text_board);

        String nodeContent = dataNodeAgent.getNodeContent(nodeId, this);
        // With null or empty content the field stays blank, hasContent stays false, and the field
        // keeps focus for typing.
        if (nodeContent != null && nodeContent.length() > 0) {
            hasContent = true;

            contentText.setText(nodeContent);

            // Puts the caret at the end; for a 42-character note the selection is set to 42.
            int position = contentText.getText().length();
            contentText.setSelection(position);
        }

        String hintText = getString(R.string.edit_page_content_hint);
        contentText.setHint(hintText);

        contentText.requestFocus();
        contentText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            hideKeyboard(view);
                        }
                    }
                }
        );

        // The watcher is attached after setText, so loading the note neither records history nor
        // marks it changed.
        contentText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Currently unused.
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // The caret position after the change is start plus count; typing one
                        // character at index 5 records position 6.
                        TextImage textImage = new TextImage(charSequence.toString(), start + count);

                        if (!isRedoUndoOperation) {
                            textRedoUndoHelper.addTextImage(textImage);
                        }

                        refreshRedoUndoButtonEnableState();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // This fires for undo and redo too, so a restore also counts as a change
                        // to save.
                        isContentChanged = true;
                    }
                }
        );
    }

    /**
     * The first snapshot holds the loaded text and caret; it must exist before any edit, because
     * onTextChanged pushes to this helper.
     */
    private void setRedoUndoHelper() {
        TextImage textImage = new TextImage(
                contentText.getText().toString(),
                contentText.getSelectionStart()
        );

        textRedoUndoHelper = new TextRedoUndoHelper(MainActivity.this, textImage);
    }

    /**
     * No save is done here; starting Main2Activity pauses this screen, and onPause saves any
     * changes.
     */
    private void setSaveNoteFloatingButton() {
        FloatingActionButton button = findViewById(R.id.buttonAdd);
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> path = (ArrayList<String>) dataNodeAgent.getCurrentPath();

                        Intent intent = new Intent(MainActivity.this, Main2Activity.class);
                        intent.putStringArrayListExtra(DataNodeAgent.KEY_PATH, path);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
        );
    }

    private void setRedoFloatingButton() {
        buttonRedo = findViewById(R.id.buttonRedo);
        buttonRedo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (textRedoUndoHelper.isRedoable()) {
                            textRedoUndoHelper.redo();

                            TextImage textImage = textRedoUndoHelper.getTextImage();
                            int position = textImage.getPosition();
                            String text = textImage.getText();

                            // The flag brackets setText so that onTextChanged skips recording the
                            // restored text as a new step.
                            isRedoUndoOperation = true;
                            contentText.setText(text);
                            contentText.setSelection(position);
                            isRedoUndoOperation = false;

                            refreshRedoUndoButtonEnableState();
                        }
                    }
                }
        );
    }

    private void setUndoFloatingButton() {
        buttonUndo = findViewById(R.id.buttonUndo);
        buttonUndo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (textRedoUndoHelper.isUndoable()) {
                            textRedoUndoHelper.undo();

                            TextImage textImage = textRedoUndoHelper.getTextImage();
                            int position = textImage.getPosition();
                            String text = textImage.getText();

                            isRedoUndoOperation = true;
                            contentText.setText(text);
                            contentText.setSelection(position);
                            isRedoUndoOperation = false;

                            refreshRedoUndoButtonEnableState();
                        }
                    }
                }
        );
    }

    /**
     * On OK the abandon flag is set before leaving, so the onPause triggered by leaving skips the
     * save.
     */
    private void setCancelFloatingButton() {
        final String message = getString(R.string.dialog_message_text_not_save);
        FloatingActionButton button = findViewById(R.id.buttonCancel);
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmDialog(
                                message,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        isUserAbandonChange = true;
                                        ArrayList<String> path = (ArrayList<String>) dataNodeAgent.getCurrentPath();

                                        Intent intent = new Intent(MainActivity.this, Main2Activity.class);
                                        intent.putStringArrayListExtra(DataNodeAgent.KEY_PATH, path);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Shares the text as currently shown, including unsaved edits, as text/plain through the
     * system chooser.
     */
    private void setShareFloatingButton() {
        final String mark = getString(R.string.share_title_text);
        FloatingActionButton button = findViewById(R.id.buttonShare);
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = contentText.getText().toString();
                        String mimeType = "text/plain";

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                        shareIntent.setType(mimeType);

                        startActivity(Intent.createChooser(shareIntent, mark));
                    }
                }
        );
    }

    /**
     * Keeps each button's enabled state and opacity in line with the helper; it runs after every
     * change and restore.
     */
    private void refreshRedoUndoButtonEnableState() {
        if (textRedoUndoHelper.isRedoable()) {
            buttonRedo.setEnabled(true);
            buttonRedo.setAlpha(button_enable_alpha);
        } else {
            buttonRedo.setEnabled(false);
            buttonRedo.setAlpha(button_disable_alpha);
        }

        if (textRedoUndoHelper.isUndoable()) {
            buttonUndo.setEnabled(true);
            buttonUndo.setAlpha(button_enable_alpha);
        } else {
            buttonUndo.setEnabled(false);
            buttonUndo.setAlpha(button_disable_alpha);
        }
    }

    /**
     * Stores the full text and a description excerpt; with an excerpt length of 20, a 50-character
     * note is stored as its first 20 characters plus the ellipsis, while 20 characters or fewer
     * are kept as they are.
     */
    private void saveEditContent() {
        // Number of characters to display as node description.
        int excerptLength = getResources().getInteger(R.integer.note_excerpt_length);
        String ellipsis = getString(R.string.ellipsis_mark);

        String currentContent = contentText.getText().toString();
        DataNode dataNode = dataNodeAgent.getDataNode(nodeId);
        // Content and description are written only if the node resolves, but the agent is saved
        // and the toast shown either way.
        if (dataNode != null) {
            dataNodeAgent.setNodeContent(nodeId, currentContent, this);

            String description = currentContent.length() > excerptLength ?
                            currentContent.substring(0, excerptLength) + ellipsis : currentContent;
            dataNode.setNodeDescription(description);

            dataNodeAgent.updateDataNode(nodeId, dataNode);
        }

        dataNodeAgent.saveDataNodeAgent(this);

        Toast toast = Toast.makeText(
                MainActivity.this,
                getString(R.string.edit_page_toast_message_save),
                Toast.LENGTH_SHORT
        );
        toast.show();
    }

    /**
     * Creates the agent and loads the intent's path into it before setContentBoard reads content
     * by nodeId.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        ArrayList<String> path = intent.getStringArrayListExtra(DataNodeAgent.KEY_PATH);
        this.nodeId = intent.getStringExtra(DataNodeAgent.KEY_NODE_ID);

        dataNodeAgent = new DataNodeAgent(this);
        dataNodeAgent.loadDataNodePath(path);
    }

    /**
     * OK runs the given listener; Cancel has no listener and only dismisses.
     */
    private void showConfirmDialog(@NonNull String message, @NonNull DialogInterface.OnClickListener listener) {
        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(MainActivity.this);

        confirmBuilder.setMessage(message);
        confirmBuilder.setPositiveButton(R.string.dialog_button_text_ok, listener);
        confirmBuilder.setNegativeButton(R.string.dialog_button_text_cancel, null);

        final AlertDialog dialog = confirmBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
            }
        });

        dialog.show();
    }

    /**
     * Back returns without asking; any pending changes are then saved by onPause.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ArrayList<String> path = (ArrayList<String>) dataNodeAgent.getCurrentPath();

            Intent intent = new Intent(MainActivity.this, Main2Activity.class);
            intent.putStringArrayListExtra(DataNodeAgent.KEY_PATH, path);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves only real edits the user has not abandoned, so opening and leaving an untouched
        // note writes nothing.
        if (isContentChanged && !isUserAbandonChange) {
            saveEditContent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The flags are reset before setup, since the content load and the listeners rely on their
        // starting values.
        isRedoUndoOperation = false;
        isContentChanged = false;
        hasContent = false;
        isUserAbandonChange = false;

        handleIntent();
        setContentBoard();
        setRedoUndoHelper();
        setSaveNoteFloatingButton();
        setRedoFloatingButton();
        setUndoFloatingButton();
        setCancelFloatingButton();
        setShareFloatingButton();
        refreshRedoUndoButtonEnableState();

        // An existing note opens without the keyboard, while an empty one keeps the focus
        // requested in setContentBoard.
        if (hasContent) {
            contentText.clearFocus();
            hideKeyboard(contentText);
        }
    }
}
