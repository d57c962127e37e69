package com.evvenix.player.listener;

import android.view.View;

/** Told when the player's lock button locks or unlocks the controls. */
public interface LockStateListener {
    void onLockChanged(View v, boolean locked);
}
