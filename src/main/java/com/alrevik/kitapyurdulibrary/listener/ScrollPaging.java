/*
 * Requests the next page when a RecyclerView stops scrolling with its last item fully visible. The
 * page counter starts at 1 and is incremented before each onRequestNewPage call. waitForLoading
 * blocks further requests until resume is called, and disablePagination stops them until
 * enablePagination or reset.
 */
package com.alrevik.kitapyurdulibrary.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ScrollPaging extends RecyclerView.OnScrollListener {

  private Boolean isLoading = false;
  private Boolean pageable = true;
  private int currentPage = 1;

  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
    if (recyclerView.getLayoutManager() != null) {
      // The layout manager must be a LinearLayoutManager, or this cast throws.
      LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

      int totalRows = recyclerView.getAdapter().getItemCount();

      // With 20 rows this matches only when position 19 is completely visible; partial visibility
      // does not count.
      if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == totalRows - 1) {
        if (!isLoading && pageable) {
          waitForLoading();
          // The first trigger requests page 2, because page 1 is the initial load.
          currentPage++;
          onRequestNewPage(currentPage);
        }
      }
    }
  }

  protected abstract void onRequestNewPage(int page);

  public final void enablePagination() {
    pageable = true;
  }

  public final void disablePagination() {
    pageable = false;
  }

  public final void waitForLoading() {
    isLoading = true;
  }

  public final void resume() {
    isLoading = false;
  }

  public final int getCurrentPage() {
    return currentPage;
  }

  public final void reset() {
    this.currentPage = 1;
    this.pageable = true;
   }
}
