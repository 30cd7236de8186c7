/*
 * Shows a non-cancelable dialog where the user enters a phone number and asks the server to send
 * an SMS to it. The update button strips formatting from the number and enqueues the request with
 * an inner callback, which shows progress while the call runs and puts any failure message in the
 * error text. On success the callback stores the response, sets a flag and dismisses the dialog.
 * The stored data is handed to the listener only in onDetach, so the host learns of the success
 * after the dialog is gone. Cancelling dismisses without notifying.
 */
package com.alrevik.kitapyurdulibrary.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.dialog.BaseDialogFragment;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.EditTextUtils;

public class AddPhoneFragment extends BaseDialogFragment {

  public static final String TAG = AddPhoneFragment.class.getSimpleName();
  private EditText editTextPhone;
  private TextView textViewError;
  private View progress;
  /**
   * Set by newInstance, but replaced in onAttach when the hosting activity implements the
   * interface itself.
   */
  private AddPhoneFragmentListener listener;
  /**
   * Response from a successful SMS request, delivered to the listener in onDetach.
   */
  private JsonElement data;
  /**
   * Stays false unless the request succeeds, so a cancel or failure detaches without calling the
   * listener.
   */
  private boolean isSuccessAddPhone;

  public static AddPhoneFragment newInstance(AddPhoneFragmentListener listener) {
    AddPhoneFragment fragment = new AddPhoneFragment();
    fragment.listener = listener;
    return fragment;
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // An activity that implements the listener takes precedence over the one passed to
    // newInstance.
    if (activity instanceof AddPhoneFragmentListener) {
      listener = (AddPhoneFragmentListener) activity;
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.layout_add_phone, null);

    if (getDialog() != null && getDialog().getWindow() != null) {
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    // Back presses and taps outside do not close the dialog; only the cancel button or a
    // successful request does.
    setCancelable(false);

    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    editTextPhone = view.findViewById(R.id.editTextPhoneNumber);
    textViewError = view.findViewById(R.id.textViewError);
    progress = view.findViewById(R.id.progress);

    view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dismissAllowingStateLoss();
      }
    });

    view.findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        requestUpdatePhone();
      }
    });

    // Links the clear button to the phone field; how the two interact is handled by EditTextUtils.
    EditTextUtils.setListenerClearButton(editTextPhone, view.findViewById(R.id.btnClearPhoneNumber));
  }

  private void showErrorText(String error) {
    textViewError.setText(error);
    textViewError.setVisibility(View.VISIBLE);
  }

  private void requestUpdatePhone() {
    // The callback is given the fragment as well as the activity, and the trailing false is passed
    // to the base callback.
    RequestUpdateCallback requestUpdateCallback = new RequestUpdateCallback((BaseActivity) getActivity(), AddPhoneFragment.this);
    AlrevikREST.getServiceInterface().sendSms(getPhoneNumber()).enqueue(requestUpdateCallback);
  }

  private String getPhoneNumber() {
    // Removes parentheses and spaces, so "(555) 123 45 67" is sent as "5551234567"; dashes and
    // other characters are kept.
    return editTextPhone.getText().toString().replaceAll("\\(", "").replaceAll("\\)", "").replaceAll(" ", "");
  }

  @Override public void onDetach() {
    super.onDetach();
    // The listener is notified here, after dismissal, rather than in onSuccess.
    if (isSuccessAddPhone && listener != null) {
      listener.successPhoneUpdate(data);
    }
  }

  public interface AddPhoneFragmentListener {
    void successPhoneUpdate(JsonElement data);
  }

  private class RequestUpdateCallback extends AlrevikCallBack {

    public RequestUpdateCallback(BaseActivity activity, BaseDialogFragment fragment) {
      super(activity, fragment, false);
    }

    @Override protected void onStart() {
      super.onStart();

      // progress is null until onViewCreated has run, hence the check.
      if (progress != null) {
        progress.setVisibility(View.VISIBLE);
      }
    }

    @Override public void onSuccess(String message, JsonElement response) {
      super.onSuccess(message, response);

      // Data and flag must be set before dismissing, because dismissal leads to onDetach, which
      // reads them.
      data = response;
      isSuccessAddPhone = true;
      dismissAllowingStateLoss();
    }

    @Override public void onFail(Integer code, String message, JsonElement response) {
      super.onFail(code, message, response);
      // The server message is shown in the dialog and the dialog stays open, so the user can
      // correct the number and retry.
      showErrorText(message);
    }

    @Override protected void onComplete() {
      super.onComplete();

      // Hides progress once the call ends, whether it succeeded or failed.
      if (progress != null) {
        progress.setVisibility(View.GONE);
      }
    }
  }
}
