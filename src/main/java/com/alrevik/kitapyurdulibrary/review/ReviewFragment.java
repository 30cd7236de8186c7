/*
 * Lists a product's reviews page by page, using the product id from the fragment's bundle.
 * getComments increments pageCount before each getProductComments request. The first non-empty
 * page creates the adapter, later pages are appended, and the adapter's scroll callback requests
 * the next page. Tapping an item opens ReviewDetailFragment in this fragment's container, wired
 * back here so that a vote refreshes the selected row. An options menu item opens the write-review
 * dialog for the same product.
 */
package com.alrevik.kitapyurdulibrary.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.adapter.ProductReviewListAdapter;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.base.BaseFragment;
import com.alrevik.kitapyurdulibrary.base.BaseMenuFragment;
import com.alrevik.kitapyurdulibrary.dialog.CustomDialog;
import com.alrevik.kitapyurdulibrary.dialog.ReviewWriteDialogFragment;
import com.alrevik.kitapyurdulibrary.listener.ReviewDetailListener;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.ReviewModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikLazyCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.Log;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ReviewFragment extends BaseMenuFragment implements ProductReviewListAdapter.ProductReviewListAdapterListener, ReviewDetailListener {

    public static final String TAG = ReviewFragment.class.getSimpleName();
    /**
     * Stays null until the first non-empty page arrives; setReviews and the callback check it to
     * choose between creating the adapter and appending to it.
     */
    ProductReviewListAdapter productReviewListAdapter;
    RecyclerView recyclerView;
    private TextView hasNoCommentsTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review, container, false);
    }

    @Override
    public void onViewResumed() {
        super.onViewResumed();
        Log.i("onViewResumed", " for Review");
        setScreenTitle(R.string.reviews);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.comment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super is still called for every item, including the add-review one.
        if (item.getItemId() == R.id.add_review_button)
            openWriteReviewDialog();
        return super.onOptionsItemSelected(item);
    }

    private void openWriteReviewDialog() {
        ReviewWriteDialogFragment writeReviewDialogFragment =
                ReviewWriteDialogFragment.createInstance(getBundleStringKey(PRODUCT_ID));
        writeReviewDialogFragment.show(getActivity().getFragmentManager(), ReviewWriteDialogFragment.TAG);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset so that each new view starts again from page 1, since getComments increments
        // before it requests.
        pageCount = 0;
        recyclerView = (RecyclerView) getView().findViewById(R.id.productCommentList);
        hasNoCommentsTextView = (TextView) getView().findViewById(R.id.has_no_comments);
        hasNoCommentsTextView.setTypeface(App.MUSEO_300);
        MylibraryUtils.configureRecylerView(recyclerView, getOwnerActivity());
        getComments();
    }

    private void setReviews(final ArrayList<ReviewModel> reviews) {
        // Page 1 creates the adapter with its list; page 2 and later pages go through
        // addCollectionToList and are added to the rows already shown.
        if (productReviewListAdapter == null) {
            productReviewListAdapter = new ProductReviewListAdapter(this, reviews, recyclerView);
            recyclerView.setAdapter(productReviewListAdapter);
        } else
            productReviewListAdapter.addCollectionToList(reviews);
    }

    private void getComments() {
        // Pre-increment: right after onViewCreated this is 1, so the first request asks for page
        // 1.
        pageCount++;
        AlrevikREST.getServiceInterface().getProductComments(pageCount, getBundleStringKey(PRODUCT_ID)).
                enqueue(new ProductCommentsCallBack(getOwnerActivity(), this, true));
    }

    @Override
    public void onReviewItemClicked(ReviewModel review) {
        Bundle arguments = new Bundle();
        // The review is also put in the arguments bundle, but ReviewDetailFragment fills its
        // screen from the reviewModel field set below.
        arguments.putSerializable(ReviewDetailFragment.REVIEW, review);
        ReviewDetailFragment reviewDetailFragment = new ReviewDetailFragment();
        reviewDetailFragment.reviewModel = review;
        reviewDetailFragment.listener = this;
        String fragmentTag = ReviewDetailFragment.TAG;

        // With no view there is no container to add into, so the click is dropped and the fragment
        // built above is discarded.
        if (getView() == null)
            return;

        // The detail screen goes into the same container as this list. In homeFrame the tag
        // becomes "ReviewDetailFragment2", because TAG is the simple class name.
        int containerId = ((ViewGroup) getView().getParent()).getId();
        if (containerId == R.id.homeFrame)
            fragmentTag += "2";
        // This is the base-class listener; the public listener field set above is the one the vote
        // callback calls.
        reviewDetailFragment.setListener(this);
        addFragment(reviewDetailFragment, containerId, fragmentTag);
    }


    @Override
    public void onListScrolled() {
        // Each scroll callback from the adapter requests one more page.
        getComments();
    }

    @Override
    public void onReviewAgreeOrDisagree() {
        // The detail screen has already changed the shared ReviewModel, so the adapter only needs
        // to redraw its selected item.
        productReviewListAdapter.updateSelectedItem();
    }

    @Override
    public void onListScrolled(int pageNumber) {
        // Not used here.
    }

    // =====================
    // RETROFIT CALL_BACKS
    // =====================

    private static class ProductCommentsCallBack extends AlrevikLazyCallBack implements CustomDialog.CustomDialogInterface {

        public ProductCommentsCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgressDialog) {
            super(activity, fragment, showProgressDialog);
        }

        @Override
        public void onSuccess(String message, JsonElement data) {
            super.onSuccess(message, data);
            Gson gson = new Gson();
            JsonElement element = data.getAsJsonObject().get("reviews");

            // A TypeToken supplies the full generic list type, because
            // ArrayList<ReviewModel>.class cannot express the element type.
            Type reviewListType = new TypeToken<ArrayList<ReviewModel>>() {
            }.getType();
            ArrayList<ReviewModel> reviewList = gson.fromJson(element.getAsJsonArray(), reviewListType);
            ReviewFragment reviewFragment = (ReviewFragment) getFragment();

            // An empty page shows the "no comments" text only when nothing is listed yet. After
            // earlier pages it falls through to setReviews, which adds nothing.
            if (reviewList == null || reviewList.size() == 0) {
                if (reviewFragment.productReviewListAdapter == null || reviewFragment.productReviewListAdapter.getItemCount() == 0) {
                    reviewFragment.hasNoCommentsTextView.setVisibility(View.VISIBLE);
                    return;
                }
            }

            reviewFragment.setReviews(reviewList);
        }

        @Override
        public void onFail(Integer error_code, String message, JsonElement errors) {
            super.onFail(error_code, message, errors);
            // The dialog has an empty title and this callback as its listener, so closing it runs
            // onDismiss.
            new CustomDialog("", message, getFragment().getContext(), this).show();
        }

        @Override
        public void onDismiss() {
            // Closing the error dialog removes the whole review list screen.
            getFragment().removeFragment();
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            ReviewFragment reviewFragment = (ReviewFragment) getFragment();
            // getComments increments first, so the request after login asks for the same page
            // again. Already-listed items are kept and the result is appended.
            reviewFragment.pageCount--;
            reviewFragment.getComments();
        }
    }
}
