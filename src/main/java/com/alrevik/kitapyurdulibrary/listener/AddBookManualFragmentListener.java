/*
 * Declares callbacks for a product being added or updated with its new model.
 */
package com.alrevik.kitapyurdulibrary.listener;

import com.alrevik.kitapyurdulibrary.model.LibraryProductModel;

public interface AddBookManualFragmentListener extends BaseAddBookListener {

  void onProductUpdated(LibraryProductModel productModel);
}
