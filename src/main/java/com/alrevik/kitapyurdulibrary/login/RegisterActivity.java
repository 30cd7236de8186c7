/*
 * A registration screen that checks its five fields locally and then sends a register request.
 * Email, name and surname must be non-empty, and the password must be non-empty and match its
 * repeat. On success, the email from the response and the typed password are saved under App.MAIL
 * and App.PASS, HomeActivity opens, and this screen finishes. Validation problems and server
 * failures appear as alert dialogs.
 */
package com.alrevik.kitapyurdulibrary.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.UserModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText emailEditText,passwordEditText,passwordAgainEditText,nameEditText,surnameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);
        initPopoverActionBar(getString(R.string.new_user_register));

        emailEditText = (EditText) findViewById(R.id.emailNew);
        passwordEditText = (EditText) findViewById(R.id.passwordNew);
        passwordAgainEditText = (EditText) findViewById(R.id.passwordNewAgain);
        nameEditText = (EditText) findViewById(R.id.name);
        surnameEditText = (EditText) findViewById(R.id.surname);

        final Button button = (Button) findViewById(R.id.register);
        button.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The activity is the click listener; only the register button's id triggers anything.
        if (v.getId() == R.id.register) {
            register();
        }
    }

    private void register(){

        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String passwordAgain = passwordAgainEditText.getText().toString();
        String name = nameEditText.getText().toString();
        String surname = surnameEditText.getText().toString();

        // Only exactly empty strings are rejected, so a value of spaces passes.
        if (!email.equals("") && !name.equals("") && !surname.equals("")){

            // Rejects an empty password or a mismatch, such as "abc" and "abd", before any request
            // is sent.
            if (password.equals("") || !password.equals(passwordAgain)){
                MylibraryUtils.showSimpleAlertDialog("Uyarı", getString(R.string.not_same_password), this);
                return;
            }
            // The password goes to the callback so it can be saved after success; true goes to the
            // showProgress parameter.
            AlrevikREST.getServiceInterface().register(email,password,name,surname).enqueue(new RegisterCallBack(this, true, password));
        }else{
            MylibraryUtils.showSimpleAlertDialog("Uyarı", getString(R.string.mustnt_be_empty), this);
            return;
        }
    }

    /**
     * A static nested class, so it reaches the activity only through getActivity() from
     * AlrevikCallBack.
     */
    private static class RegisterCallBack extends AlrevikCallBack{

        /**
         * Holds the typed password until onSuccess saves it.
         */
        String password = "";

        public RegisterCallBack(BaseActivity baseActivity, Boolean showProgress, String password) {
            super(baseActivity, showProgress);
            this.password = password;
        }

        @Override
        public void onSuccess(String message, com.google.gson.JsonElement data) {
            super.onSuccess(message,data);
            HashMap<String, String> regUser = new HashMap();
            // The stored email comes from the server's UserModel, not from the typed field.
            String userEmail = new Gson().fromJson(data, UserModel.class).getEmail();
            regUser.put(App.MAIL, userEmail);
            regUser.put(App.PASS, password);
            getActivity().putStringsToEditor(regUser);
            // The two flags are OR-ed into one int; finish then removes the register screen as
            // well.
            getActivity().callActivity(getActivity(), HomeActivity.class, null, new int[]{Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP});
            getActivity().finish();

        }

        @Override
        public void onFail(Integer code, String message, com.google.gson.JsonElement data) {
            super.onFail(code, message, data);

            // Shows the server message with an empty title.
            MylibraryUtils.showSimpleAlertDialog("", message, getActivity());
        }
    }

}
