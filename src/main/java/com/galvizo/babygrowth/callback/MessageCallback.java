/*
 * Callback that hands the listener a single message string.
 */
package com.galvizo.babygrowth.callback;

public interface MessageCallback {
    void onMessage(String message);
}
