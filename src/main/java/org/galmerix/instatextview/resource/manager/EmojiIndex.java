package org.galmerix.instatextview.resource.manager;

import java.util.HashMap;
import java.util.Map;

/** Which emoji stands at each placeholder position of the text being edited. */
public final class EmojiIndex {
    private static final EmojiIndex instance = new EmojiIndex();
    /**
     * Key: placeholder position in the text; value: the emoji's index. One map shared by every
     * caller.
     */
    public final Map<Integer, Integer> positionMap = new HashMap<Integer, Integer>();

    public static EmojiIndex getInstance() {
        return instance;
    }

    public void addEmojiIndex(int position, int emojiIndex) {
        // A position already mapped is overwritten.
        positionMap.put(position, emojiIndex);
    }
}
