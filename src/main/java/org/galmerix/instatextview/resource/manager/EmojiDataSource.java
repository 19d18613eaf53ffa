/*
 * Builds the emoji list from the assets once per process and hands entries out by index. The first
 * getInstance call fixes the list for every later caller.
 */
package org.galmerix.instatextview.resource.manager;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.instatextview.emoji.EmojiBitmap;

/** The emoji the text tool offers: the images in the assets folder "emoji/icons". */
public final class EmojiDataSource {
    private static EmojiDataSource instance;
    private final List<EmojiBitmap> emojis = new ArrayList<EmojiBitmap>();

    private EmojiDataSource(Context context) {
        try {
            // Each listed file becomes an entry, with no check on its name. If listing fails, the
            // trace is printed and the list stays empty.
            for (String file : context.getAssets().list("emoji/icons")) {
                emojis.add(new EmojiBitmap(context, "emoji/icons/" + file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static EmojiDataSource getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the context the caller passed.
            instance = new EmojiDataSource(context.getApplicationContext());
        }
        return instance;
    }

    public int getCount() {
        return emojis.size();
    }

    /** Null for an index past the end. */
    public EmojiBitmap getEmoji(int index) {
        // An index of getCount() or more gives null. A negative index still reaches List.get,
        // which throws IndexOutOfBoundsException.
        return index < emojis.size() ? emojis.get(index) : null;
    }
}
