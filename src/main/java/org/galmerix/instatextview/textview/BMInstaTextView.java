package org.galmerix.instatextview.textview;

import android.graphics.Typeface;

import java.util.List;

/**
 * The text tool's text view; here only the typefaces it offers, shared by every instance.
 */
public class BMInstaTextView {
    private static List<Typeface> tfList;

    public static List<Typeface> getTfList() {
        return tfList;
    }

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }
}
