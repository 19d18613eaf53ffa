/*
 * Keeps cover items in one list per category plus a SparseArray keyed by integer id. addItems
 * swaps in a new list for a single category, and VideoMainOpBar removes entries from itemsById by
 * clip id when a sticker is removed.
 */
package kada.negativeimage.InvertImage.video;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public final class CoverItemStore {
    List<ColorCoverView.Cover> magicItems;
    List<ColorCoverView.Cover> filterItems;
    List<ColorCoverView.Cover> effectItems;
    List<ColorCoverView.Cover> stickerItems;
    SparseArray<ColorCoverView.Cover> itemsById;

    public CoverItemStore() {
        this.magicItems = new ArrayList<>();
        this.stickerItems = new ArrayList<>();
        this.filterItems = new ArrayList<>();
        this.effectItems = new ArrayList<>();
        itemsById = new SparseArray<>();
    }

    /**
     * Replaces rather than appends: the category list is cleared before the copy, so repeated
     * calls do not pile up items. A null list or op returns with nothing changed, and only MAGIC,
     * FILTER and EFFECT have cases, so any other op changes nothing.
     */
    public final void addItems(List<ColorCoverView.Cover> newItems, MainOpAdapter.MainOp op) {
        if (newItems == null || op == null) {
            return;
        }
        switch (op) {
            case MAGIC:
                magicItems.clear();
                magicItems.addAll(newItems);
                break;
            case FILTER:
                filterItems.clear();
                filterItems.addAll(newItems);
                break;
            case EFFECT:
                effectItems.clear();
                effectItems.addAll(newItems);
                break;
            default:
                break;
        }
    }
}
