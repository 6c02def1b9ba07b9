/*
 * Fills an undo/redo history past its limit and checks three things: undoing all the way still
 * reaches the initial empty text, redoing restores the last text, and adding a step after undoing
 * discards the redo steps.
 */
package com.fenlerix.bulubuclinet;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextRedoUndoHelperTest {

    @Test
    public void historyKeepsItsOldestAndNewestStepsPastTheLimit() {
        TextRedoUndoHelper helper = new TextRedoUndoHelper(RuntimeEnvironment.getApplication(), new TextImage("", 0));
        String text = "";
        for (int i = 0; i < 25; i++) {
            text += i % 10;
            helper.addTextImage(new TextImage(text, text.length()));
        }
        int undos = 0;
        while (helper.isUndoable()) {
            helper.undo();
            undos++;
        }
        assertEquals("", helper.getTextImage().getText());
        // Fewer undos than the 25 added steps reached the start, so steps between the oldest and
        // newest were dropped.
        assertTrue(undos < 25);
        while (helper.isRedoable()) helper.redo();
        assertEquals(text, helper.getTextImage().getText());
        assertEquals(25, helper.getTextImage().getPosition());

        helper.undo();
        helper.undo();
        helper.addTextImage(new TextImage("new", 3));
        assertFalse(helper.isRedoable());
        // The undo after the new step lands on the 23-character text left by the two earlier
        // undos.
        helper.undo();
        assertEquals(text.substring(0, 23), helper.getTextImage().getText());
    }
}
