/*
 * Declares only execute() for subclasses to implement; it starts no thread itself.
 */
package com.evvenix;

public abstract class AsyncTask2 {
    public AsyncTask2() {
    }

    public abstract void execute();
}
