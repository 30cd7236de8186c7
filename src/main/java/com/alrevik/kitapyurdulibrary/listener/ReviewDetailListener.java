/*
 * Declares one callback fired after a review is agreed or disagreed with.
 */
package com.alrevik.kitapyurdulibrary.listener;

public interface ReviewDetailListener {

  void onReviewAgreeOrDisagree();
}
