/*
 * Shows a dialog with one text field for naming a shelf, then sends either an add or an edit
 * request to the REST service, depending on the arguments the dialog was created with. The
 * createInstance factories put the edit flag into the argument bundle, and for edits also the
 * shelf id and current name. onViewCreated prefills the field from that name, and the send button
 * runs saveShelf, which reads the bundle again and picks the request. Each request's callback
 * dismisses the dialog on success, tells the shared listener if one is set, and shows the server's
 * message as a toast; after a login success it resends the same request.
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

import com.google.gson.JsonElement;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.model.ShelfModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;

/**
 * The listener is static, so it is shared by every instance. Each createInstance overload that
 * takes a listener replaces it, and the one-argument overload keeps whatever was set last. It is
 * cleared when a dialog is destroyed, so it does not keep the screen that opened the dialog.
 */
@SuppressWarnings("FieldCanBeLocal")
public class ShelfDialogFragment extends BaseDialogFragment {

    /**
     * Filled from the arguments in saveShelf and read by editShelf, so saveShelf must run before
     * any edit request, including the one resent after login.
     */
    private int shelfId;
    /**
     * Holds the text typed when send was pressed; after a successful edit it is the value handed
     * to the listener's onDismiss(String).
     */
    public String shelfName = "";
    public View progress;
    public EditText shelfNameEditText;
    public ShelfModel shelf;
    public static ShelfDialogListener listener;

    public static final String TAG = ShelfDialogFragment.class.getName();
    /**
     * Keys into the argument bundle; the factories write them and onViewCreated and saveShelf read
     * them back.
     */
    public static String IS_EDIT = "isEdit";
    public static String SHELF_ID = "shelfId";
    public static String SHELF_NAME = "shelfName";

    /**
     * Stores no shelf id or name, so the field starts empty; if isEdit is true, saveShelf later
     * returns without sending anything because SHELF_ID is absent.
     */
    public static ShelfDialogFragment createInstance(boolean isEdit) {

        ShelfDialogFragment fragment = new ShelfDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_EDIT, isEdit);

        fragment.setArguments(bundle);
        return fragment;
    }

    public static ShelfDialogFragment createInstance(boolean isEdit, ShelfDialogListener listener) {

        ShelfDialogFragment fragment = new ShelfDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_EDIT, isEdit);

        fragment.setArguments(bundle);
        ShelfDialogFragment.listener = listener;
        return fragment;
    }

    /**
     * The only overload that stores SHELF_ID and SHELF_NAME, so it is the only one from which an
     * edit request can be sent.
     */
    public static ShelfDialogFragment createInstance(int shelfId, String shelfName, boolean isEdit, ShelfDialogListener listener) {

        ShelfDialogFragment fragment = new ShelfDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_EDIT, isEdit);
        bundle.putInt(SHELF_ID, shelfId);
        bundle.putString(SHELF_NAME, shelfName);

        fragment.setArguments(bundle);
        ShelfDialogFragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_shelf_add, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shelfNameEditText = (EditText) getView().findViewById(R.id.shelfName);
        Button sendButton = (Button) getView().findViewById(R.id.sendButton);
        Button cancelButton = (Button) getView().findViewById(R.id.cancelButton);

        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The empty default keeps setText and length() working when no name was passed;
        // setSelection then puts the cursor after the last character, e.g. at 5 for a five-letter
        // name.
        String name = getArguments().getString(SHELF_NAME, "");
        shelfNameEditText.setText(name);
        shelfNameEditText.setSelection(name.length());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.sendButton:

                saveShelf();
                break;

            case R.id.cancelButton:

                dismissAllowingStateLoss();
                this.dismiss();
                break;
        }
    }

    private void saveShelf() {

        // An empty field does nothing and shows no message; only the exact empty string is
        // rejected, so a name of two spaces is still sent.
        if (!shelfNameEditText.getText().toString().equals("") && getArguments().containsKey(IS_EDIT)) {

            boolean isEdit = getArguments().getBoolean(IS_EDIT);
            // getInt gives 0 when SHELF_ID is absent, but in that case the edit branch returns
            // below before the 0 could be sent.
            shelfId = getArguments().getInt(SHELF_ID);
            shelfName = shelfNameEditText.getText().toString();

            if (isEdit) {

                if (!getArguments().containsKey(SHELF_ID)) {

                    return;
                }
                editShelf();
            } else {

                addShelf();
            }
        }
    }

    private void editShelf() {
        // The callback gets this fragment and showProgress true, and onLoginSuccess uses that
        // fragment to resend the edit with the same shelfId and shelfName.
        AlrevikREST.getServiceInterface().editShelf(shelfId, shelfName)
                .enqueue(new EditShelfCallBack((BaseActivity) getActivity(), this, true));
    }

    private void addShelf() {

        AlrevikREST.getServiceInterface().addShelf(shelfName)
                .enqueue(new AddShelfCallBack((BaseActivity) getActivity(), this, true));
    }

    /**
     * Handles the reply to addShelf; the base AlrevikCallBack runs first in each override.
     */
    private class AddShelfCallBack extends AlrevikCallBack {

        public AddShelfCallBack(BaseActivity activity, BaseDialogFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String successMessage, JsonElement jsonObject) {

            super.onSuccess(successMessage, jsonObject);
            ShelfDialogFragment.this.dismissAllowingStateLoss();
            ShelfDialogFragment.this.dismiss();

            // The add path calls the no-argument onDismiss, and only after the dialog is
            // dismissed. A dialog recreated by the system has no listener to tell.
            if (ShelfDialogFragment.listener != null)
                ShelfDialogFragment.listener.onDismiss();

            showLongToast(successMessage);
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage, JsonElement jsonObject) {

            super.onFail(errorCode, errorMessage, jsonObject);
            showLongToast(errorMessage);
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            ShelfDialogFragment dialogFragment = (ShelfDialogFragment) getDialogFragment();
            // After a login the add request is sent again through the fragment the callback holds,
            // with the shelfName already saved.
            dialogFragment.addShelf();
        }
    }

    private class EditShelfCallBack extends AlrevikCallBack {

        public EditShelfCallBack(BaseActivity activity, BaseDialogFragment fragment, Boolean showProgress) {
            super(activity, fragment, showProgress);
        }

        @Override
        public void onSuccess(String successMessage, JsonElement jsonObject) {

            super.onSuccess(successMessage, jsonObject);

            // Unlike the add path, the edit path tells the listener before dismissing, and passes
            // the new name so the caller can show it without reloading.
            if (ShelfDialogFragment.listener != null)
                ShelfDialogFragment.listener.onDismiss(ShelfDialogFragment.this.shelfName);

            ShelfDialogFragment.this.dismissAllowingStateLoss();
            ShelfDialogFragment.this.dismiss();

            showLongToast(successMessage);
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage, JsonElement jsonObject) {

            super.onFail(errorCode, errorMessage, jsonObject);
            showLongToast(errorMessage);
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            ShelfDialogFragment dialogFragment = (ShelfDialogFragment) getDialogFragment();
            // Resends the edit with the shelfId and shelfName captured by the last saveShelf call.
            dialogFragment.editShelf();
        }
    }

    /**
     * onDismiss() is called after an add succeeds and onDismiss(String) after an edit succeeds.
     */
    public interface ShelfDialogListener {

        void onDismiss();

        void onDismiss(String newShelfName);
    }
}
