/*
 * Declares the callbacks a host receives when a product is added, updated with its model, or
 * deleted.
 */
package com.alrevik.kitapyurdulibrary.listener;

import com.alrevik.kitapyurdulibrary.model.LibraryProductModel;

public interface AddBookAutoFragmentListener extends BaseAddBookListener {

  void onProductUpdated(LibraryProductModel productModel);

  void onProductDeleted(LibraryProductModel productModel);
}
