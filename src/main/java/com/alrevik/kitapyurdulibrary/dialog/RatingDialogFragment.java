/*
 * Dialog for giving a product a whole-star rating, with the product id and a starting value taken
 * from the arguments. Send truncates the bar's value to an int, rejects zero with a toast, and
 * posts the rating. On success the listener gets the same truncated value and the dialog closes.
 * On failure the server's message is shown as a toast, and after a re-login the rating is sent
 * again.
 */
package com.alrevik.kitapyurdulibrary.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;

import com.google.gson.JsonElement;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

public class RatingDialogFragment extends BaseDialogFragment {

    public static final String TAG = RatingDialogFragment.class.getName();

    public static String PRODUCT_ID = "productId";

    public static String RATING_VALUE = "ratingValue";

    public String productId;

    public RatingBar rating;

    public RatingDialogListener listener;


    /**
     * ratingValue preselects the bar. A value of 0 leaves it empty, so Send shows a warning until
     * the user picks a star.
     */
    public static RatingDialogFragment createInstance(String productId, RatingDialogListener listener, int ratingValue) {

        RatingDialogFragment ratingDialogFragment = new RatingDialogFragment();
        // The listener is held only in this field, not in the arguments. A fragment recreated by
        // the system gets it again from the library book screen recreated with it.
        ratingDialogFragment.listener = listener;
        Bundle args = new Bundle();
        args.putString(PRODUCT_ID, productId);
        args.putInt(RATING_VALUE, ratingValue);
        ratingDialogFragment.setArguments(args);
        return ratingDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This must come before the content is set, so it is done here rather than in
        // onViewCreated.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rating, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().setTitle(R.string.rate);
        rating = (RatingBar) getView().findViewById(R.id.ratingBar);
        Button sendButton = (Button) view.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(this);

        if (getArguments().containsKey(PRODUCT_ID))
            productId = getArguments().getString(PRODUCT_ID);

        if (getArguments().containsKey(RATING_VALUE)) {
            // The value is stored as an int, so the initial rating is always a whole number of
            // stars.
            rating.setRating(getArguments().getInt(RATING_VALUE));
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sendButton) {
            sendRating();
        }
    }


    private void sendRating() {
        // The cast drops any fraction. For example, a bar at 3.5 sends 3, and a bar at 0.5 gives
        // 0, which is refused below.
        int ratingCount = (int) rating.getRating();

        if (ratingCount == 0) {
            MylibraryUtils.showLongToast(getActivity().getApplicationContext(), getString(R.string.please_make_rating));
            return;
        }


        AlrevikREST.getServiceInterface().rateProduct(productId, ratingCount)
                .enqueue(new RateProductCallBack(getOwnerActivity(), this, true));
    }


    /**
     * Unlike the static callbacks in the shelves dialog, this is an inner class, so it reaches
     * this dialog both through getDialogFragment() and through RatingDialogFragment.this.
     */
    private class RateProductCallBack extends AlrevikCallBack {
        public RateProductCallBack(BaseActivity baseActivity, BaseDialogFragment baseDialogFragment, Boolean showLoading) {
            super(baseActivity, baseDialogFragment, showLoading);
        }

        @Override
        public void onSuccess(String message, JsonElement json) {
            super.onSuccess(message, json);

            showLongToast(message);

            RatingDialogFragment ratingDialogFragment = ((RatingDialogFragment) getDialogFragment());
            // Reads the bar again instead of reusing the sent value. It gives the same number
            // unless the bar changed while the request was running.
            int ratingCount = (int) ratingDialogFragment.rating.getRating();
            ratingDialogFragment.listener.onProductRated(ratingCount);


            // The second dismiss goes through BaseDialogFragment.dismiss, which hides the
            // keyboard.
            RatingDialogFragment.this.dismissAllowingStateLoss();
            RatingDialogFragment.this.dismiss();
        }

        @Override
        public void onFail(Integer errorCode, String message, JsonElement json) {
            super.onFail(errorCode, message, json);
            showLongToast(message);
        }

        @Override
        public void onLoginSuccess() {
            // sendRating reads the bar again and re-checks it before sending again.
            super.onLoginSuccess();
            ((RatingDialogFragment) getDialogFragment()).sendRating();
        }
    }

    public interface RatingDialogListener {
        void onProductRated(int rating);
    }

}
