/*
 * A dialog that asks for an SMS verification code, sends it to the server, and offers to resend
 * the code once a countdown runs out. newInstance stores the OTP JSON as a string argument.
 * onViewCreated parses that JSON into a LoginOtpModel, starts the countdown from its remaining
 * seconds and shows its phone number. A successful validation sets a flag and dismisses the
 * dialog, and onDetach then tells the listener. A resend restarts the countdown with the seconds
 * from the new response, and both requests share one progress view.
 */
package com.alrevik.kitapyurdulibrary.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.dialog.BaseDialogFragment;
import com.alrevik.kitapyurdulibrary.model.LoginOtpModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

import java.util.ArrayList;
import java.util.List;

public class OtpValidationFragment extends com.alrevik.kitapyurdulibrary.dialog.BaseDialogFragment {

    public final static String TAG = OtpValidationFragment.class.getSimpleName();
    /**
     * Arguments key: newInstance writes the OTP JSON under it and onViewCreated reads it back.
     */
    private static final String OTP_DATA = "otpData";

    private Button btnResend;
    private View progress;
    private TextView textViewError;
    private TextView textViewTimeDesc;
    private TextView textViewOtpDesc;
    private LinearLayout lnCircleIcons;
    private EditText editTextSmsCode;
    /**
     * Set by newInstance, and replaced in onAttach when the host activity implements the
     * interface. It is a plain field rather than an argument, so a fragment the system recreates
     * gets it only through onAttach.
     */
    private OtpValidationFragmentListener listener;
    /**
     * Set only in OtpValidationCallback.onSuccess. onDetach reads it to decide whether to notify
     * the listener.
     */
    private boolean isSuccessOtpValidation;
    /**
     * The ImageView children of lnCircleIcons in layout order, filled one per typed digit.
     */
    private List<ImageView> circleIcons;
    /**
     * At most one timer runs: startTimer cancels the previous one, and onDetach cancels it and
     * sets it to null.
     */
    private CountDownTimer countDownTimer;

    /**
     * The JSON is kept as a string so it survives in the arguments Bundle. json must be non-null,
     * because toString is called on it.
     */
    public static OtpValidationFragment newInstance(OtpValidationFragmentListener listener, JsonElement json) {
        OtpValidationFragment f = new OtpValidationFragment();
        f.listener = listener;
        Bundle args = new Bundle();
        args.putString(OTP_DATA, json.toString());
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OtpValidationFragmentListener) {
            listener = (OtpValidationFragmentListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the dialog window is styled below when one exists.
        final View rootView = inflater.inflate(R.layout.layout_otp_validation, null);

        // The check skips styling when there is no dialog or window. The transparent background
        // lets the layout's own background show. requestFeature runs here, before the dialog
        // receives its content view, because the window rejects feature requests after that.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Back press and outside taps do not close the dialog; only Cancel or a successful
        // validation does.
        setCancelable(false);

        return rootView;
    }

    /**
     * Non-ImageView children are skipped, so an index into circleIcons counts only the circles.
     */
    private void setListCircleIcons() {
        circleIcons = new ArrayList<>();
        for (int i = 0; i < lnCircleIcons.getChildCount(); i++) {
            if (lnCircleIcons.getChildAt(i) instanceof ImageView) {
                circleIcons.add((ImageView) lnCircleIcons.getChildAt(i));
            }

        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The stored JSON must deserialize to a model whose getOtp() is non-null, because both
        // calls below use it.
        LoginOtpModel loginOtpModel = new Gson().fromJson(getArguments().getString(OTP_DATA), LoginOtpModel.class);

        lnCircleIcons = ((LinearLayout) rootView.findViewById(R.id.lnCircleIcons));
        editTextSmsCode = ((EditText) rootView.findViewById(R.id.editTextSmsCode));
        textViewTimeDesc = ((TextView) rootView.findViewById(R.id.textViewTimeDesc));
        textViewError = ((TextView) rootView.findViewById(R.id.textViewError));
        btnResend = ((Button) rootView.findViewById(R.id.btnResend));
        progress = rootView.findViewById(R.id.progress);
        textViewOtpDesc = ((TextView) rootView.findViewById(R.id.textViewOtpDesc));

        // Must run before the text watcher is added, since afterTextChanged indexes circleIcons.
        setListCircleIcons();
        editTextSmsCodeActions();
        // Runs after the findViewById calls, because startTimer changes textViewTimeDesc and
        // btnResend.
        startTimer(loginOtpModel.getOtp().getRemainingSeconds());
        initOtpDesc(loginOtpModel.getOtp().getPhoneNumber());

        rootView.findViewById(R.id.btnApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOtpValidation();
            }
        });

        rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSuccessOtpValidation stays false, so onDetach does not notify the listener.
                dismissAllowingStateLoss();
            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestResendSms();
            }
        });
    }

    /**
     * Only an empty field is rejected here; length and correctness are left to the server.
     */
    private void onClickOtpValidation() {
        if (TextUtils.isEmpty(editTextSmsCode.getText().toString())) {
            showErrorText(getString(R.string.sms_code_error));
        } else {
            requestOtpValidation();
        }
    }

    private void clearErrorText() {
        textViewError.setText("");
        textViewError.setVisibility(View.GONE);
    }

    private void requestResendSms() {
        // The host activity is cast to BaseActivity, so this dialog must be shown from a
        // BaseActivity.
        OtpValidationFragment.ResendSmsCallback smsCallback = new OtpValidationFragment.ResendSmsCallback((BaseActivity) getActivity(), OtpValidationFragment.this);
        AlrevikREST.getServiceInterface().resendSms().enqueue(smsCallback);
    }

    /**
     * Builds HTML: the number in bold, followed by sms_sent, with ending_with inserted between
     * them when the number has no "+". For "+90555…" the result is "<b>+90555…</b>" + sms_sent;
     * for "1234" it is "<b>1234</b>" + ending_with + sms_sent. number must be non-null.
     */
    private void initOtpDesc(String number) {

        String smsSendString = getString(R.string.sms_sent);
        String title = "<b>" + number + "</b>";
        // Numbers without a country prefix are masked, so only their ending is shown
        if (!number.startsWith("+")) {
            smsSendString = getString(R.string.ending_with) + smsSendString;
        }
        title += smsSendString;

        textViewOtpDesc.setText(MylibraryUtils.fromHtml(title));
    }

    private void editTextSmsCodeActions() {
        editTextSmsCode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {

                // Fills the first editable.length() circles and empties the rest. With four
                // characters, circles 0–3 are full and 4–5 are empty. circleIcons must hold at
                // least six views.
                for (int i = 0; i < 6; i++) {
                    ImageView imageView = circleIcons.get(i);
                    if (i < editable.length()) {
                        imageView.setImageResource(R.drawable.ic_full_circle);
                    } else {
                        imageView.setImageResource(R.drawable.ic_empty_circle);
                    }
                }

            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        editTextSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap moves the cursor to the end, so edits continue from the last digit.
                editTextSmsCode.setSelection(editTextSmsCode.getText().length());
            }
        });

    }

    /**
     * Cancelling the timer stops onTick from calling getString on a detached fragment. The
     * listener hears of success only here, after the dialog is gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (isSuccessOtpValidation && this.listener != null) {
            this.listener.successOtpValidation();
        }
    }

    /**
     * time is in seconds. The resend button stays hidden while the countdown runs.
     */
    private void startTimer(int time) {
        if (countDownTimer != null) countDownTimer.cancel();

        textViewTimeDesc.setVisibility(View.VISIBLE);
        btnResend.setVisibility(View.GONE);
        countDownTimer = new CountDownTimer(time * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                String title = getString(R.string.otp_time_desc_start);
                // Integer division truncates, so 59,500 ms left shows as 59. The seconds and the
                // middle text are bold.
                title += "<b>" + (millisUntilFinished / 1000) + getString(R.string.otp_time_desc_middle) + "</b>";
                title += getString(R.string.otp_time_desc_end);

                textViewTimeDesc.setText(MylibraryUtils.fromHtml(title));
            }

            // When time runs out, the countdown text is swapped for the resend button.
            public void onFinish() {
                textViewTimeDesc.setVisibility(View.GONE);
                btnResend.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Used both for the empty-code check and for server failure messages.
     */
    private void showErrorText(String msg) {
        textViewError.setText(msg);
        textViewError.setVisibility(View.VISIBLE);
    }

    private void requestOtpValidation() {
        OtpValidationFragment.OtpValidationCallback callback = new OtpValidationFragment.OtpValidationCallback((BaseActivity) getActivity(), OtpValidationFragment.this);
        AlrevikREST.getServiceInterface().sendOtpCode(editTextSmsCode.getText().toString()).enqueue(callback);
    }

    /**
     * An inner class, so it can reach the fragment's views and flag directly. progress is
     * null-checked because it is assigned only in onViewCreated.
     */
    private class OtpValidationCallback extends AlrevikCallBack {
        public OtpValidationCallback(BaseActivity activity, BaseDialogFragment fragment) {
            super(activity, fragment, false);
        }

        @Override
        protected void onStart() {
            super.onStart();
            if (progress != null) progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(String message, JsonElement data) {
            super.onSuccess(message, data);

            // The flag is set before dismissing, so onDetach sees it.
            isSuccessOtpValidation = true;
            dismissAllowingStateLoss();
        }

        @Override
        public void onFail(Integer code, String message, JsonElement data) {
            super.onFail(code, message, data);
            // The dialog stays open so the user can correct the code and retry.
            showErrorText(message);
        }

        @Override
        protected void onComplete() {
            super.onComplete();
            // Pairs with onStart, so the progress view is hidden after success or failure.
            if (progress != null) progress.setVisibility(View.GONE);
        }

    }

    private class ResendSmsCallback extends AlrevikCallBack {
        public ResendSmsCallback(BaseActivity activity, BaseDialogFragment fragment) {
            super(activity, fragment, false);
        }

        @Override
        protected void onStart() {
            super.onStart();
            if (progress != null) progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(String message, JsonElement data) {
            super.onSuccess(message, data);

            // Clears the error from an earlier failed attempt before the new countdown starts.
            clearErrorText();
            // The response has the same shape as the newInstance JSON, so getOtp() must be
            // non-null here too.
            LoginOtpModel loginOtpModel = new Gson().fromJson(data, LoginOtpModel.class);
            startTimer(loginOtpModel.getOtp().getRemainingSeconds());
        }

        @Override
        public void onFail(Integer code, String message, JsonElement data) {
            super.onFail(code, message, data);
            showErrorText(message);
        }

        @Override
        protected void onComplete() {
            super.onComplete();
            if (progress != null) progress.setVisibility(View.GONE);
        }

    }


    /**
     * Implemented by the host activity or passed to newInstance. It is called from onDetach only
     * after a validation succeeded.
     */
    public interface OtpValidationFragmentListener {
        void successOtpValidation();
    }
}
