/*
 * Adds nothing to WQBaseVideoPlayer: each of its three constructors passes its arguments straight
 * to the matching super constructor, and the class stays abstract.
 */
package com.evvenix.player;

import android.content.Context;
import android.util.AttributeSet;

import com.evvenix.player.video.WQBaseVideoPlayer;

/** The player both standard players build on (see WQBaseVideoPlayer). */
public abstract class WQVideoPlayer extends WQBaseVideoPlayer {

    public WQVideoPlayer(Context context) {
        super(context);
    }

    public WQVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public WQVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
