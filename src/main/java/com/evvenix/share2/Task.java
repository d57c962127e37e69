/*
 * A single-method action that a ShareHandler runs when a share completes.
 */
package com.evvenix.share2;

public interface Task {
    public void run();
}
