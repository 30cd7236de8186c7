/*
 * Shows the signed-in user's name, surname and email, and offers three actions: sending feedback
 * text, requesting an Excel export of the library, and logging out from the toolbar menu.
 * onViewCreated binds the views and starts the account-info request. Each request is enqueued with
 * a private AlrevikCallBack subclass that updates this fragment's views or shows the server
 * message. Each of these callbacks overrides onLoginSuccess to issue its request again through the
 * owning fragment. Logout goes through a ConfirmDialog with id 1; only its acceptance calls the
 * logout endpoint.
 */
package com.alrevik.kitapyurdulibrary.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.base.BaseFragment;
import com.alrevik.kitapyurdulibrary.base.ParentFragment;
import com.alrevik.kitapyurdulibrary.dialog.ConfirmDialog;
import com.alrevik.kitapyurdulibrary.login.LoginActivity;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.model.UserModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

/**
 * Listens for ConfirmDialog results so that onConfirmDialogAccepted can run the logout request
 * once the user confirms.
 */
public class SettingsFragment extends ParentFragment implements ConfirmDialog.ConfirmDialogListener {
    /**
     * Filled by AccountInfoCallBack once the account-info response arrives; the three fields stay
     * as laid out until then.
     */
    TextView nameText;
    TextView surnameText;
    TextView emailText;
    /**
     * Kept as a field because sendReview reads it and clearReview empties it after a successful
     * send.
     */
    EditText reviewEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewResumed() {
        super.onViewResumed();
        setRootScreenTitle(R.string.settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameText = (TextView) getView().findViewById(R.id.nameText);
        surnameText = (TextView) getView().findViewById(R.id.surnameText);
        emailText = (TextView) getView().findViewById(R.id.emailText);
        TextView infoText = (TextView) getView().findViewById(R.id.infoText);
        reviewEditText = (EditText) getView().findViewById(R.id.reviewEditText);
        Button sendReviewButton = (Button) getView().findViewById(R.id.sendReviewButton);
        Button exportToExcelButton = (Button) getView().findViewById(R.id.exportToExcelButton);
        ScrollView scrollView = (ScrollView) getView().findViewById(R.id.container);

        // Routes the scroll container's touches to this fragment's touch handler in the parent
        // class.
        scrollView.setOnTouchListener(this);

        // Button and EditText both extend TextView, so all seven views fit one array for the
        // shared typeface call.
        TextView[] typeFaceChangeList = new TextView[7];
        typeFaceChangeList[0] = nameText;
        typeFaceChangeList[1] = surnameText;
        typeFaceChangeList[2] = emailText;
        typeFaceChangeList[3] = infoText;
        typeFaceChangeList[4] = reviewEditText;
        typeFaceChangeList[5] = sendReviewButton;
        typeFaceChangeList[6] = exportToExcelButton;

        MylibraryUtils.setTypeFaces(App.MUSEO_300, typeFaceChangeList);

        sendReviewButton.setOnClickListener(this);
        exportToExcelButton.setOnClickListener(this);

        // Configure buttons for tablet devices
        if (getResources().getBoolean(R.bool.isTablet)) {
            // getDimension returns pixels as a float, and the cast drops the fraction, so 180.7
            // becomes a width of 180.
            sendReviewButton.setWidth((int) getResources().getDimension(R.dimen.settings_button_width));
            exportToExcelButton.setWidth((int) getResources().getDimension(R.dimen.settings_button_width));
        }

        // Runs after the views are bound, because the callback writes into nameText, surnameText
        // and emailText.
        getAccountInfo();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id; any other id does
        // nothing.
        int id = v.getId();
        if (id == R.id.sendReviewButton) {
            sendReview();
        } else if (id == R.id.exportToExcelButton) {
            exportToExcel();
        }
    }

    /**
     * Initiates request to get account info
     */
    private void getAccountInfo() {
        // Passes false for showProgress, unlike the other requests on this screen.
        AlrevikREST.getServiceInterface().getAccountInfo()
                .enqueue(new AccountInfoCallBack(getOwnerActivity(), this, false));
    }

    /**
     * Initiates request to export library contents to excel
     */
    private void exportToExcel() {
        // Passes true for showProgress; the server's reply arrives as a message shown by
        // ExportToExcelCallBack.
        AlrevikREST.getServiceInterface().exportToExcel()
                .enqueue(new ExportToExcelCallBack(getOwnerActivity(), this, true));
    }

    /**
     * Initiates request to send feedback to Alrevik
     */
    private void sendReview() {
        // The text is sent untrimmed; trimming is used only to reject blank input.
        String message = reviewEditText.getText().toString();
        // A whitespace-only entry such as "   " trims to "", so a toast is shown and no request is
        // made.
        if (message.trim().isEmpty()) {
            MylibraryUtils.showShortToast(getContext(), R.string.message_is_too_short);
        } else {
            AlrevikREST.getServiceInterface().sendFeedback(App.KY_APP_ID, message)
                    .enqueue(new SendFeedbackCallBack((BaseActivity) getActivity(), this, true));
        }
    }

    /**
     * Only asks for confirmation; the endpoint is called from onConfirmDialogAccepted when dialog
     * id 1 is accepted.
     */
    private void logout() {
        new ConfirmDialog(getString(R.string.logout_confirm_message), this, 1).show();
    }

    @Override
    public void onConfirmDialogAccepted(Bundle args, int dialogId) {
        super.onConfirmDialogAccepted(args, dialogId);
        if (dialogId == 1) {
            // User approved logout action. We must call logout endpoint.
            AlrevikREST.getServiceInterface().logout()
                    .enqueue(new LogoutCallBack((BaseActivity) getActivity(), this, true));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the settings menu with the activity's inflater; its logout item is handled in
        // onOptionsItemSelected.
        getActivity().getMenuInflater().inflate(R.menu.settings_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout_button) {
            logout();
        }
        // Delegates to the parent even after handling logout, so its result decides whether the
        // event counts as consumed.
        return super.onOptionsItemSelected(item);
    }

    private void clearReview(){
        // Called after a successful send so the same text is not sent twice.
        reviewEditText.setText("");
    }

    // AccountInfo callback
    private class AccountInfoCallBack extends AlrevikCallBack {
        public AccountInfoCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String message, JsonElement response) {
            super.onSuccess(message, response);
            Gson gson = new Gson();

            // Gson maps the response fields onto UserModel, and its getters supply the three
            // labels below.
            UserModel user = gson.fromJson(response, UserModel.class);

            SettingsFragment.this.nameText.setText(user.getName());
            SettingsFragment.this.surnameText.setText(user.getSurname());
            SettingsFragment.this.emailText.setText(user.getEmail());
        }

        @Override
        public void onLoginSuccess(){
            super.onLoginSuccess();
            ((SettingsFragment)getFragment()).getAccountInfo();
        }
    }

    // Send feedback callback
    private class SendFeedbackCallBack extends AlrevikCallBack {
        public SendFeedbackCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String message, JsonElement response) {
            super.onSuccess(message, response);

            ((SettingsFragment)getFragment()).clearReview();

            // Uses an empty title with the server's message, the same way the failure case does.
            MylibraryUtils.showSimpleAlertDialog("", message, SettingsFragment.this.getContext());
        }

        @Override
        public void onFail(Integer code, String message, JsonElement attributes) {
            super.onFail(code, message, attributes);
            MylibraryUtils.showSimpleAlertDialog("", message, SettingsFragment.this.getContext());
        }

        @Override
        public void onLoginSuccess(){
            super.onLoginSuccess();
            ((SettingsFragment)getFragment()).sendReview();
        }
    }

    private class LogoutCallBack extends AlrevikCallBack {
        public LogoutCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        // Logout action is successful, delete user
        @Override
        public void onSuccess(String message, JsonElement response) {
            super.onSuccess(message, response);

            // Clears the stored user before starting the login screen, so that screen starts with
            // no user set.
            getActivity().clearUser();

            // Call LoginActivity and clear back stack
            getActivity().callActivity(SettingsFragment.this.getContext(), LoginActivity.class, null,
                    new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK});
            // Finishing the host activity removes the settings screen along with the task cleared
            // by the flags above.
            getActivity().finish();
        }

        @Override
        public void onFail(Integer code, String message, JsonElement attributes) {
            super.onFail(code, message, attributes);
            MylibraryUtils.showSimpleAlertDialog("", message, SettingsFragment.this.getContext());
        }

        @Override
        public void onLoginSuccess(){
            super.onLoginSuccess();
            ((SettingsFragment)getFragment()).logout();
        }
    }

    /**
     * Export to excel callback
     */
    private class ExportToExcelCallBack extends AlrevikCallBack {
        public ExportToExcelCallBack(BaseActivity activity, BaseFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        // Export to excel action is successful, show dialog message
        @Override
        public void onSuccess(String message, JsonElement response) {
            super.onSuccess(message, response);
            // Success and failure both end in the same dialog, which shows whatever message the
            // server sent.
            showDialog(message);
        }

        // Export to excel action is failed, show dialog with error message
        @Override
        public void onFail(Integer code, String message, JsonElement attributes) {
            super.onFail(code, message, attributes);
            showDialog(message);
        }

        @Override
        public void onLoginSuccess(){
            super.onLoginSuccess();
            ((SettingsFragment)getFragment()).exportToExcel();
        }
    }
}
