/*
 * Declares the single callback signalling that a product was added.
 */
package com.alrevik.kitapyurdulibrary.listener;

public interface BaseAddBookListener {

  void onProductAdded();
}
