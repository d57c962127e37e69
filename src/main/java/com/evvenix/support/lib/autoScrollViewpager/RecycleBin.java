/*
 * Keeps page views removed from a pager so they can be handed out again, with one SparseArray pile
 * per view type keyed by the position a view last showed. takeScrapView prefers a view from the
 * same position and otherwise gives the one with the highest key. initViewTypes must run first,
 * since every other method reads the piles it creates.
 */
package com.evvenix.support.lib.autoScrollViewpager;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class RecycleBin {
    private SparseArray<View>[] scrapViewsByType;
    private int viewTypeCount;
    private SparseArray<View> scrapViews;
    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];

    public void initViewTypes(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can\'t have a viewTypeCount < 1");
        } else {
            SparseArray[] old = new SparseArray[viewTypeCount];

            for (int i = 0; i < viewTypeCount; ++i) {
                old[i] = new SparseArray();
            }

            this.viewTypeCount = viewTypeCount;
            // Pile 0 doubles as scrapViews, the shortcut used when there is a single type.
            this.scrapViews = old[0];
            this.scrapViewsByType = old;
        }
    }

    protected boolean isValidPosition(int position) {
        return position >= 0;
    }

    View obtainView(int position, int type) {
        // With several types, an out-of-range type gets null, so the caller builds a fresh view.
        return this.viewTypeCount == 1?takeScrapView(this.scrapViews, position):(type >= 0 && type < this.scrapViewsByType.length?takeScrapView(this.scrapViewsByType[type], position):null);
    }

    void addScrapView(View scrap, int position, int type) {
        if (this.viewTypeCount == 1) {
            this.scrapViews.put(position, scrap);
        } else {
            this.scrapViewsByType[type].put(position, scrap);
        }

        // setAccessibilityDelegate exists from API 14; clearing it keeps a scrapped view from
        // carrying its delegate into its next use.
        if (Build.VERSION.SDK_INT >= 14) {
            scrap.setAccessibilityDelegate(null);
        }

    }

    void reclaimScrapViews() {
        boolean multipleScrapViews = this.viewTypeCount > 1;
        View[] activeViews = this.activeViews;
        int[] activeViewTypes = this.activeViewTypes;
        SparseArray currentScrapViews = this.scrapViews;

        // Each non-null active slot moves into the pile of its type under its slot index and is
        // cleared to null and -1; a negative type, such as the ignore value -1, drops the view.
        for (int i = activeViews.length - 1; i >= 0; --i) {
            View victim = activeViews[i];
            if (victim != null) {
                int whichScrap = activeViewTypes[i];
                activeViews[i] = null;
                activeViewTypes[i] = -1;
                if (this.isValidPosition(whichScrap)) {
                    if (multipleScrapViews) {
                        currentScrapViews = this.scrapViewsByType[whichScrap];
                    }

                    currentScrapViews.put(i, victim);
                    if (Build.VERSION.SDK_INT >= 14) {
                        victim.setAccessibilityDelegate(null);
                    }
                }
            }
        }

        this.trimScrapViews();
    }

    private void trimScrapViews() {
        // Each pile may hold at most as many views as there are active slots.
        int i = this.activeViews.length;
        int typeCount = this.viewTypeCount;
        SparseArray<View>[] scrapViewsByType = this.scrapViewsByType;

        for (int type = 0; type < typeCount; ++type) {
            SparseArray scrapPile = scrapViewsByType[type];
            int size = scrapPile.size();
            int extras = size - i;

            // drop the surplus views from the end of the pile
            int index = size - 1;
            // SparseArray keeps keys ascending, so this removes the highest positions first: a
            // pile of 5 with 3 active slots loses its last two. With no active slots every pile is
            // emptied.
            for (int j = 0; j < extras; ++j) {
                scrapPile.remove(scrapPile.keyAt(index--));
            }
        }

    }

    static View takeScrapView(SparseArray<View> scrapViews, int position) {
        int size = scrapViews.size();
        if (size > 0) {
            View result;
            for (int i = 0; i < size; ++i) {
                int keyId = scrapViews.keyAt(i);
                result = scrapViews.get(keyId);
                // An exact position match is returned first; otherwise the view with the highest
                // key is taken, e.g. keys 2, 5, 9 asked for 4 gives the view at 9.
                if (keyId == position) {
                    scrapViews.remove(keyId);
                    return result;
                }
            }

            result = scrapViews.valueAt(size - 1);
            scrapViews.remove(scrapViews.keyAt(size - 1));
            return result;
        } else {
            return null;
        }
    }
}
