/*
 * Holds one text snapshot and an int position, both set once in the constructor and only read
 * afterwards.
 */
package com.fenlerix.bulubuclinet;

import android.support.annotation.NonNull;

class TextImage {
    private String text;
    private int position;

    TextImage(@NonNull String text, int position) {
        this.text = text;
        this.position = position;
    }

    String getText() {
        return text;
    }

    int getPosition() {
        return position;
    }
}
