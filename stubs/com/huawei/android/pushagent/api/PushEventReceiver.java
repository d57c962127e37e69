package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

/**
 * Stand-in for the Huawei push SDK's receiver class that apps extend, which can't be had here; it
 * adds nothing to PushReceiver, which hands the push service's broadcasts to its callbacks.
 */
public abstract class PushEventReceiver extends PushReceiver {
}
