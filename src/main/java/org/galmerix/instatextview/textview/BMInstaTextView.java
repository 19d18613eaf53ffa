package org.galmerix.instatextview.textview;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.instatextview.online.OnlineFont;

/**
 * The text tool's text view; here only the typefaces it offers (and the fonts they come from, in
 * the same order), shared by every instance.
 */
public class BMInstaTextView {
    /**
     * Null until setTfList is called.
     */
    private static List<Typeface> tfList;
    /**
     * Static, so it is shared by every view; entry i must name the font of typeface i.
     */
    private static final List<OnlineFont> resList = new ArrayList<OnlineFont>();

    public static List<Typeface> getTfList() {
        return tfList;
    }

    public static void setTfList(List<Typeface> list) {
        // The list is stored as given.
        tfList = list;
    }

    public static List<OnlineFont> getResList() {
        return resList;
    }

    /** The label list was closed; this view has no label controls of its own to show again. */
    public void onLabelListClosed() {
    }
}
