/*
 * Listener that gets either the selected strings or an empty-selection signal.
 */
package com.galvizo.babygrowth.callback;

import java.util.List;

public interface SelectionListener {
    void onItems(List<String> items);

    void onEmpty();
}
