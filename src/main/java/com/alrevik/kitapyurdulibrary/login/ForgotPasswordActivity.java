/*
 * Lets the user request a password reset by entering an email address. Tapping the send button
 * enqueues a forgotPassword request with the text exactly as typed, untrimmed. A static callback
 * handles the reply. On success it shows the server message in a CustomDialog whose dismissal
 * finishes the activity; on failure it shows a simple alert and the screen stays open for another
 * attempt.
 */
package com.alrevik.kitapyurdulibrary.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.dialog.CustomDialog;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
  private EditText emailEditText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_forgot_password);
    initPopoverActionBar(getString(R.string.forgot_my_password_title));
    emailEditText = (EditText) findViewById(R.id.forgot_email);
    TextView infoText = (TextView) findViewById(R.id.forgot_password_information);
    Button sendButton = (Button) findViewById(R.id.forgot_password_button);

    infoText.setTypeface(App.MUSEO_300);
    emailEditText.setTypeface(App.MUSEO_300);
    sendButton.setTypeface(App.MUSEO_300);

    sendButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Only the send button is registered with this listener, so other ids fall through with no
    // action.
    switch (v.getId()) {
      case R.id.forgot_password_button:
        sendforgotEmail();
        break;
    }
  }

  private void sendforgotEmail() {
    String mail = emailEditText.getText().toString();
    // The true flag asks the base callback to show a progress indicator while the request runs.
    AlrevikREST.getServiceInterface().forgotPassword(mail).enqueue(new ForgotPasswordCallBack(this, true));
  }

  /**
   * Static, so it reaches the screen only through the activity handed to the base callback.
   */
  private static class ForgotPasswordCallBack extends AlrevikCallBack implements CustomDialog.CustomDialogInterface {

    /**
     * This initializer runs after the superclass constructor, so it holds whatever getActivity
     * returns at that point; onDismiss relies on it to close the screen.
     */
    ForgotPasswordActivity activity = (ForgotPasswordActivity) getActivity();

    public ForgotPasswordCallBack(BaseActivity activity, Boolean showProgressBar) {
      super(activity, showProgressBar);
    }

    @Override
    public void onSuccess(String message, JsonElement Data) {
      super.onSuccess(message, Data);
      // Passing this as the dialog interface is what routes the dialog's dismissal to onDismiss
      // below.
      CustomDialog customDialog = new CustomDialog("", message, getActivity(), this);
      customDialog.show();

    }

    @Override
    public void onFail(Integer statusCode, String message, JsonElement data) {
      super.onFail(statusCode, message, data);
      // A plain alert has no dismissal hook here, so a failed request leaves the user on this
      // screen.
      MylibraryUtils.showSimpleAlertDialog("", message, getActivity());
    }

    @Override
    public void onDismiss() {
      // Closes the forgot-password screen once the success dialog is dismissed, returning to the
      // previous screen.
      activity.finish();
    }
  }
}
