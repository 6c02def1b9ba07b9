/*
 * Keeps an undo/redo history of TextImage snapshots, with the live snapshot held in
 * currentTextImage apart from the stacks. addTextImage records a new state by pushing the old
 * current snapshot onto tmpUndoStack and clearing all redo history. undo and redo swap the current
 * snapshot with the top of an undo or redo stack. tmpUndoStack is capped by a resource limit; when
 * full, its older entries are dropped except the oldest, which moves to mainUndoStack.
 */
package com.fenlerix.bulubuclinet;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Stack;

class TextRedoUndoHelper {
    private Stack<TextImage> mainUndoStack;
    private Stack<TextImage> mainRedoStack;
    private Stack<TextImage> tmpUndoStack;
    private Stack<TextImage> tmpRedoStack;
    private int tempStackSizeLimit;
    private TextImage currentTextImage;

    TextRedoUndoHelper(Context context, @NonNull TextImage currentTextImage) {
        mainUndoStack = new Stack<>();
        mainRedoStack = new Stack<>();
        tmpUndoStack = new Stack<>();
        tmpRedoStack = new Stack<>();
        this.currentTextImage = currentTextImage;
        // Read from a resource; tmpUndoStack is compacted in addTextImage once it holds this many
        // entries.
        tempStackSizeLimit = context.getResources().getInteger(R.integer.temp_redo_stack_size_limit);
    }

    TextImage getTextImage() {
        return currentTextImage;
    }

    void addTextImage(@NonNull TextImage currentTextImage){
        // Any new state clears both redo stacks, so redo only replays states undone since the last
        // addTextImage.
        if(tmpRedoStack.size() > 0){
            tmpRedoStack.clear();
        }
        if(mainRedoStack.size() > 0){
            mainRedoStack.clear();
        }

        // Example: with a limit of 10 and 10 entries, the 5 newest are kept, 4 are dropped, the
        // oldest moves to mainUndoStack, and the push below leaves 6.
        if(tmpUndoStack.size() >= tempStackSizeLimit){
            // tmpUndoStack is full: keep its newest half, move only its oldest entry into mainUndoStack
            Stack<TextImage> tmpList = new Stack<>();

            // Put the newest half of tmpUndoStack into tmpList, in reversed order
            for(int i = 0; i < tempStackSizeLimit/2; i++){
                tmpList.push(tmpUndoStack.pop());
            }

            // Drop everything else except the oldest entry
            while (tmpUndoStack.size() > 1){
                tmpUndoStack.pop();
            }
            // Move the oldest entry into mainUndoStack
            TextImage textImage = tmpUndoStack.pop();
            if(textImage != null){
                mainUndoStack.push(textImage);
            }

            // Move the newest half back to tmpUndoStack in its original order
            tmpUndoStack = new Stack<>();
            while (!tmpList.isEmpty()){
                tmpUndoStack.push(tmpList.pop());
            }
        }

        // The replaced snapshot, not the argument, becomes the undo target; the argument becomes
        // current.
        tmpUndoStack.push(this.currentTextImage);
        this.currentTextImage = currentTextImage;
    }

    void undo(){
        // tmpUndoStack is drained first because it holds the newer history; snapshots taken from
        // it go to tmpRedoStack so redo can return them there.
        if(tmpUndoStack.size() > 0){
           TextImage prevTextImage = tmpUndoStack.pop();
           tmpRedoStack.push(this.currentTextImage);
           this.currentTextImage = prevTextImage;
        } else if(mainUndoStack.size() > 0){
            TextImage prevTextImage = mainUndoStack.pop();
            mainRedoStack.push(this.currentTextImage);
            this.currentTextImage = prevTextImage;
        }
    }

    void redo(){
        // mainRedoStack is checked first because its entries were undone last, after tmpUndoStack
        // ran empty; each entry goes back to the undo stack it came from.
        if(mainRedoStack.size() > 0){
            TextImage nextTextImage = mainRedoStack.pop();
            mainUndoStack.push(this.currentTextImage);
            this.currentTextImage = nextTextImage;
        } else if(tmpRedoStack.size() > 0){
            TextImage nextTextImage = tmpRedoStack.pop();
            tmpUndoStack.push(this.currentTextImage);
            this.currentTextImage = nextTextImage;
        }
    }

    boolean isUndoable(){
        if(mainUndoStack.size() > 0 || tmpUndoStack.size() > 0){
            return true;
        }
        return false;
    }

    boolean isRedoable(){
        if(mainRedoStack.size() > 0 || tmpRedoStack.size() > 0){
            return true;
        }
        return false;
    }
}
