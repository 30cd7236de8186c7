/*
 * Signs the user in with email and password and routes server-side verification steps through two
 * dialog fragments. A successful login stores the credentials, opens the home screen and finishes.
 * On failure, one status code opens the add-phone dialog, whose success opens the OTP dialog with
 * the returned data. Another code opens the OTP dialog directly with the failure data, and other
 * codes show the message. A successful OTP validation ends in the same successLogin path as a
 * direct login.
 */
package com.alrevik.kitapyurdulibrary.login;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener, AddPhoneFragment.AddPhoneFragmentListener, OtpValidationFragment.OtpValidationFragmentListener {

  public TextView emailEditText, passwordEditText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_login);
    // Hands this activity to the base class through setReferenceforLogin; what it is used for
    // there is defined in BaseActivity.
    setReferenceforLogin(this);
    initPopoverRootActionBar(getString(R.string.login_title));
    emailEditText = (EditText) findViewById(R.id.email);
    passwordEditText = (EditText) findViewById(R.id.password);
    Button loginButton = (Button) findViewById(R.id.login);
    Button registerButton = (Button) findViewById(R.id.register);
    Button forgotPasswordButton = (Button) findViewById(R.id.forgot_password);
    TextView infoText = (TextView) findViewById(R.id.information);

    loginButton.setOnClickListener(this);
    registerButton.setOnClickListener(this);
    forgotPasswordButton.setOnClickListener(this);

    emailEditText.setTypeface(App.MUSEO_300);
    passwordEditText.setTypeface(App.MUSEO_300);
    loginButton.setTypeface(App.MUSEO_300);
    registerButton.setTypeface(App.MUSEO_300);
    forgotPasswordButton.setTypeface(App.MUSEO_300);
    infoText.setTypeface(App.MUSEO_300);
    infoText.setText(Html.fromHtml(getString(R.string.login_screen_information)));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.login:
        requestLogin();
        break;

      case R.id.register:
        // Register and forgot-password screens are started with the application context, not this
        // activity.
        callActivity(getApplicationContext(), RegisterActivity.class);
        break;
      case R.id.forgot_password:
        callActivity(getApplicationContext(), ForgotPasswordActivity.class);
        break;
    }
  }

  private void requestLogin() {
    String email = emailEditText.getText().toString();
    String password = passwordEditText.getText().toString();
    // Seconds since the epoch as a string: 1700000000123 ms becomes "1700000000". Logins within
    // the same second get the same value.
    String install_id = "" + (System.currentTimeMillis() / 1000);
    NormalLoginCallBack normalLoginCallBack = new NormalLoginCallBack(this, true);
    AlrevikREST.getServiceInterface().login(email, password, install_id).enqueue(normalLoginCallBack);
  }

  private void showAddPhoneFragment() {
    // Passing this makes the activity the listener, although AddPhoneFragment would also pick it
    // up in onAttach.
    AddPhoneFragment fragment = AddPhoneFragment.newInstance(this);
    fragment.show(getFragmentManager(), AddPhoneFragment.TAG);
  }

  private void showOtpValidationFragment(JsonElement data) {
    OtpValidationFragment fragment = OtpValidationFragment.newInstance(this, data);
    fragment.show(getFragmentManager(), OtpValidationFragment.TAG);
  }

  /**
   * Called after the add-phone dialog has detached; the SMS response becomes the input of the OTP
   * dialog.
   */
  @Override public void successPhoneUpdate(JsonElement data) {
    showOtpValidationFragment(data);
  }

  @Override public void successOtpValidation() {
    successLogin();
  }

  private class NormalLoginCallBack extends AlrevikCallBack {

    public NormalLoginCallBack(BaseActivity activity, Boolean showProgressBar) {
      super(activity, showProgressBar);
    }

    @Override
    public void onSuccess(String message, JsonElement Data) {
      super.onSuccess(message, Data);
      successLogin();
    }

    @Override
    public void onFail(Integer statusCode, String message, JsonElement data) {
      super.onFail(statusCode, message, data);
      // The two App codes pick the verification step; any other code shows the server message with
      // showCustomDialog.
      if (statusCode == App.LOGIN_PHONE_ERROR_CODE) {
        showAddPhoneFragment();
      } else if (statusCode == App.LOGIN_SMS_OTP_ERROR_CODE) {
        // Here the data from the failed login response, not from an SMS request, seeds the OTP
        // dialog.
        showOtpValidationFragment(data);
      } else {
        showCustomDialog(message, 1);
      }
    }
  }

  /**
   * Reads the fields at call time, so after the dialog flow it stores whatever the email and
   * password fields hold then.
   */
  private void successLogin() {
    HashMap<String, String> editor = new HashMap<>();
    editor.put(App.MAIL, emailEditText.getText().toString());
    editor.put(App.PASS, passwordEditText.getText().toString());
    // Email and password are saved under App.MAIL and App.PASS before the home screen opens.
    putStringsToEditor(editor);
    callActivity(this, HomeActivity.class);
    // Finishing removes the login screen, so going back from the home screen does not return here.
    finish();
  }
}
