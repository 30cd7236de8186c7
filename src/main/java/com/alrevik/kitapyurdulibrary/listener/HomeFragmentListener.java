/*
 * Declares callbacks that carry no data, for product deletion and shelf changes.
 */
package com.alrevik.kitapyurdulibrary.listener;

public interface HomeFragmentListener {
    void onProductDeleted();
    void onProductShelvesChanged();
}
