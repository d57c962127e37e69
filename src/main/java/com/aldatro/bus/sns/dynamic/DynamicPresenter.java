package com.aldatro.bus.sns.dynamic;

import com.aldatro.bus.sns.bean.GifPropertyBean;

import java.util.HashMap;

/**
 * Media hooks of a post's views.
 */
public class DynamicPresenter {

    /** Told when the GIFs of the item at a list position change state (see GifPropertyBean). */
    public interface GifListener {
        void onGifUpdate(int position, HashMap<Integer, GifPropertyBean> update);
    }
}
