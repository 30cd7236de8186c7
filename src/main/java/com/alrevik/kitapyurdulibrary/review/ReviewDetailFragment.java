/*
 * Shows one review handed in by the caller (author, HTML-rendered text, date, rating and
 * agree/disagree counts) and lets the user vote on it. Each button carries its vote kind as a view
 * tag, and a click stores that tag and posts it with the review id through rateReply. The callback
 * reads the returned count, writes it into the shared ReviewModel, relabels the matching button
 * and notifies the listener. reviewModel must be assigned before the view is created, because
 * onViewCreated fills the screen from it at once.
 */
package com.alrevik.kitapyurdulibrary.review;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.base.BaseFragment;
import com.alrevik.kitapyurdulibrary.base.BaseMenuFragment;
import com.alrevik.kitapyurdulibrary.listener.ReviewDetailListener;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.ReviewModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.Log;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;
import com.alrevik.kitapyurdulibrary.view.RatingBar;

public class ReviewDetailFragment extends BaseMenuFragment {

    public static final String TAG = ReviewDetailFragment.class.getSimpleName();
    public static final String REVIEW = "review";
    public static final String AGREE = "agree";
    public static final String DISAGREE = "disagree";
    /**
     * Assigned directly by the caller rather than read from the arguments bundle. The callback
     * updates this same object in place, so any other holder of it sees the new counts.
     */
    public ReviewModel reviewModel;
    /**
     * Called after each successful vote; the callback uses it without a null check.
     */
    public ReviewDetailListener listener;
    private TextView nickName;
    private TextView date;
    private RatingBar ratingBar;
    private TextView review;
    private Button agreeButton;
    private Button disAgreeButton;
    /**
     * Tag of the last clicked button; the resend after login reads it again.
     */
    private String selectedReviewAnswer = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review_detail, container, false);
    }

    @Override
    public void onViewResumed() {
        super.onViewResumed();
        Log.i("onViewResumed", " for ReviewDetail");
        setScreenTitle(R.string.review_detail);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nickName = (TextView) getView().findViewById(R.id.nickname);
        date = (TextView) getView().findViewById(R.id.date);
        ratingBar = (RatingBar) getView().findViewById(R.id.ratingBar);
        review = (TextView) getView().findViewById(R.id.comment);
        agreeButton = (Button) getView().findViewById(R.id.agreeButton);
        disAgreeButton = (Button) getView().findViewById(R.id.disagreeButton);
        // The tags are both the vote value sent to the server and the key updateButton compares,
        // so changing AGREE or DISAGREE changes both.
        agreeButton.setTag(AGREE);
        disAgreeButton.setTag(DISAGREE);
        MylibraryUtils.setTypeFaces(App.MUSEO_300, new TextView[]{agreeButton, disAgreeButton, review, date, nickName});
        agreeButton.setOnClickListener(this);
        disAgreeButton.setOnClickListener(this);
        setReview();
    }

    private void setReview() {
        nickName.setText(reviewModel.getAuthor());
        review.setText(Html.fromHtml(reviewModel.getReview()));
        date.setText(reviewModel.getDateAdded());
        ratingBar.setRating(reviewModel.getRating());

        // The label is the localized yes or no string followed by the count in parentheses, so a
        // count of 12 gives a label ending in "(12)".
        String agreeText = getString(R.string.yes) + "(" + reviewModel.getAgree() + ")";
        String disAgreeText = getString(R.string.no) + "(" + reviewModel.getDisagree() + ")";
        agreeButton.setText(agreeText);
        disAgreeButton.setText(disAgreeText);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Only the two vote buttons send a request; other clicks stop after the base handler.
        if (id == R.id.agreeButton || id == R.id.disagreeButton) {
            selectedReviewAnswer = (String) v.getTag();
            sendAgreement();
        }
    }

    private void sendAgreement() {
        // The callback gets its own copy of the tag, so the response updates the count for the
        // vote that was sent even if another button is clicked meanwhile.
        AlrevikREST.getServiceInterface().rateReply(reviewModel.getReviewId(), selectedReviewAnswer).
                enqueue(new SendAgreementCallBack(getOwnerActivity(), this, true, selectedReviewAnswer));
    }

    // =====================
    // RETROFIT CALL BACKS
    // =====================

    private void updateButton(String btnTag, String newCount) {
        // Any tag other than the agree button's relabels the disagree button.
        if (btnTag.equals(agreeButton.getTag()))
            agreeButton.setText(getString(R.string.yes) + "(" + newCount + ")");
        else
            disAgreeButton.setText(getString(R.string.no) + "(" + newCount + ")");
    }

    private static class SendAgreementCallBack extends AlrevikCallBack {

        private String tag;

        public SendAgreementCallBack(BaseActivity activity, BaseFragment fragment,
                                     Boolean showProgressDialog, String tag) {
            super(activity, fragment, showProgressDialog);
            this.tag = tag;
        }

        @Override
        public void onSuccess(String message, JsonElement data) {
            super.onSuccess(message, data);
            Gson gson = new Gson();
            MylibraryUtils.showLongToast(getActivity().getApplicationContext(), message);
            // "new_count" is read from the data object and kept as a String, the type the model
            // setters and button labels take; data that is not a JSON object throws here.
            String newCount = gson.fromJson(data.getAsJsonObject().get("new_count"), String.class);
            ReviewDetailFragment reviewDetailFragment = (ReviewDetailFragment) getFragment();

            // Same split as updateButton: AGREE updates the agree count, anything else the
            // disagree count.
            if (tag.equals(AGREE))
                reviewDetailFragment.reviewModel.setAgree(newCount);
            else
                reviewDetailFragment.reviewModel.setDisagree(newCount);

            reviewDetailFragment.updateButton(tag, newCount);
            reviewDetailFragment.listener.onReviewAgreeOrDisagree();
        }

        @Override
        public void onFail(Integer error_code, String message, JsonElement errors) {
            super.onFail(error_code, message, errors);
            showDialog(message);
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            ReviewDetailFragment reviewDetailFragment = (ReviewDetailFragment) getFragment();
            // After login the vote is sent again using the fragment's current
            // selectedReviewAnswer.
            reviewDetailFragment.sendAgreement();
        }
    }


}
