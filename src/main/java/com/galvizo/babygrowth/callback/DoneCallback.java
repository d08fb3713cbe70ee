/*
 * Callback with no arguments, fired once an operation has finished.
 */
package com.galvizo.babygrowth.callback;

public interface DoneCallback {
    void onFinish();
}
