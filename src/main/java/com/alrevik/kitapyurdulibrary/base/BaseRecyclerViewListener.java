/*
 * Callback contract for list scroll events, with or without a direction.
 */
package com.alrevik.kitapyurdulibrary.base;

public interface BaseRecyclerViewListener {
    void onListScrolled(int direction);
    void onListScrolled();
}
