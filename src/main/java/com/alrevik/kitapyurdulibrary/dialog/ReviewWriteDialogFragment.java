/*
 * Dialog for writing a product review with a star rating. Send first checks that the text is 10 to
 * 1000 characters long and that the rating is not zero; if either check fails, it shows a warning
 * toast and keeps the dialog open. Otherwise it posts the text, rating, product id and app id. The
 * server's message is shown as a toast on both success and failure. Success closes the dialog, and
 * after a re-login the review is checked and sent again.
 */
package com.alrevik.kitapyurdulibrary.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

public class ReviewWriteDialogFragment extends BaseDialogFragment {

    public static final String TAG = ReviewWriteDialogFragment.class.getName();

    public static String PRODUCT_ID = "productId";

    public String productId;
    public EditText reviewEditText;
    public RatingBar rating;


    public static ReviewWriteDialogFragment createInstance(String productId) {

        ReviewWriteDialogFragment reviewMessageDialogFragment = new ReviewWriteDialogFragment();
        Bundle args = new Bundle();
        args.putString(PRODUCT_ID, productId);
        reviewMessageDialogFragment.setArguments(args);
        return reviewMessageDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Done before the content is set, because requestFeature fails after that point.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_write_review, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reviewEditText = (EditText) getView().findViewById(R.id.review);
        rating = (RatingBar) getView().findViewById(R.id.ratingBar);
        Button sendButton = (Button) getView().findViewById(R.id.sendButton);
        Button cancelButton = (Button) getView().findViewById(R.id.cancelButton);
        // Both buttons go to this fragment's onClick, which tells them apart by view id.
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);


        if (!getArguments().containsKey(PRODUCT_ID))
            return;
        productId = getArguments().getString(PRODUCT_ID);


    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sendButton) {

            addReview();

        } else if (id == R.id.cancelButton) {

            // Cancel closes the dialog without sending. The second dismiss, through
            // BaseDialogFragment, also hides the keyboard.
            dismissAllowingStateLoss();
            dismiss();

        }
    }

    private void addReview() {

        // The text is sent exactly as typed, and whitespace counts toward the length.
        String message = reviewEditText.getText().toString();
        // Fractional ratings are truncated, so 0.5 becomes 0 and is refused below.
        int ratingValue = (int) rating.getRating();

        // Both bounds are inclusive: 10 and 1000 characters pass, while 9 or 1001 fail. The text
        // check runs first, so a short text with no rating only shows the length warning.
        if ((message.length() < 10 || message.length() > 1000)) {
            MylibraryUtils.showLongToast(getActivity().getApplicationContext(), getString(R.string.write_review_condition_warning));
            return;
        }

        if (ratingValue == 0) {
            MylibraryUtils.showLongToast(getActivity().getApplicationContext(), getString(R.string.please_make_rating));
            return;
        }

        AlrevikREST.getServiceInterface().addReview(productId, message, ratingValue, App.KY_APP_ID)
                .enqueue(new AddReviewCallBack(getOwnerActivity(), this, true));
    }


    private class AddReviewCallBack extends AlrevikCallBack {
        public AddReviewCallBack(BaseActivity baseActivity, BaseDialogFragment baseDialogFragment, Boolean showLoading) {
            super(baseActivity, baseDialogFragment, showLoading);
        }

        @Override
        public void onSuccess(String message, JsonElement json) {
            super.onSuccess(message, json);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            // Both dismiss calls are made; the second runs BaseDialogFragment.dismiss and hides
            // the keyboard.
            ReviewWriteDialogFragment.this.dismissAllowingStateLoss();
            ReviewWriteDialogFragment.this.dismiss();
        }

        @Override
        public void onFail(Integer errorCode, String message, JsonElement json) {
            super.onFail(errorCode, message, json);
            // On failure the dialog stays open with the typed text, so the user can try again.
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoginSuccess() {
            // addReview reads the fields again, so any edits made during login are what gets sent.
            super.onLoginSuccess();
            ((ReviewWriteDialogFragment) getDialogFragment()).addReview();

        }
    }
}
