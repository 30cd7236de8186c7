/*
 * Base Retrofit callback for calls that return a ResponseModel. Each constructor keeps weak
 * references to the host activity and, optionally, a fragment or dialog fragment, then calls
 * onStart, which can show a full-screen loading dialog. onResponse sends an HTTP-successful body
 * to processResponse, which picks onSuccess, onFail or the activity's login flow and then calls
 * onComplete to take the loading dialog down. HTTP errors and transport failures call onComplete
 * first and then show one retry dialog, with either the no-internet text or the server-error text.
 * Subclasses override the on* hooks.
 */
package com.alrevik.kitapyurdulibrary.rest;

import android.app.Dialog;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.base.BaseFragment;
import com.alrevik.kitapyurdulibrary.dialog.BaseDialogFragment;
import com.alrevik.kitapyurdulibrary.dialog.CustomDialog;
import com.alrevik.kitapyurdulibrary.model.ResponseModel;
import com.alrevik.kitapyurdulibrary.utils.Log;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlrevikCallBack implements Callback<ResponseModel>, CustomDialog.CustomDialogInterface {
    public static String TAG = AlrevikCallBack.class.getSimpleName();
    /**
     * Full-screen loading dialog opened by onStart; it stays null when progress is off or the
     * activity cannot show it, and onComplete sets it back to null.
     */
    protected Dialog dialog;
    protected Gson gson;
    /**
     * Error code that sends the user through the activity's login instead of onFail, unless
     * isCartCallBack is set.
     */
    public static final Integer ERROR_LOGIN = 0;

    /**
     * Weak references stop a pending request from holding a closed screen in memory, so every
     * getter may return null once that screen is collected.
     */
    private WeakReference<BaseActivity> activityRef;
    private WeakReference<BaseFragment> fragmentRef;
    private WeakReference<BaseDialogFragment> dialogFragmentRef;
    protected Boolean isShowProgress;
    /**
     * Set only by the four-argument constructor; when true, a login error code reaches onFail like
     * any other code.
     */
    private Boolean isCartCallBack = false;


    /**
     * onStart runs last in every constructor, so it sees isShowProgress and the references already
     * assigned.
     */
    public AlrevikCallBack(BaseActivity activity, BaseFragment fragment, Boolean isShowProgress) {
        this.activityRef = new WeakReference<>(activity);
        this.isShowProgress = isShowProgress;
        this.fragmentRef = new WeakReference<>(fragment);
        onStart();
    }

    public AlrevikCallBack(BaseActivity activity, BaseDialogFragment fragment, Boolean isShowProgress) {
        this.activityRef = new WeakReference<>(activity);
        this.isShowProgress = isShowProgress;
        this.dialogFragmentRef = new WeakReference<>(fragment);
        onStart();
    }

    public AlrevikCallBack(BaseActivity activity, Boolean isShowProgress) {
        this.activityRef = new WeakReference<>(activity);
        this.isShowProgress = isShowProgress;
        onStart();
    }

    public AlrevikCallBack(BaseActivity activity, Boolean isShowProgress, Boolean isCartCallBack) {
        this.activityRef = new WeakReference<>(activity);
        this.isShowProgress = isShowProgress;
        this.isCartCallBack = isCartCallBack;
        onStart();
    }

    public BaseActivity getActivity() {
        return activityRef.get();
    }

    public BaseFragment getFragment() {
        if (fragmentRef == null) {
            return null;
        }
        return fragmentRef.get();
    }

    public BaseDialogFragment getDialogFragment() {
        if (dialogFragmentRef == null) {
            return null;
        }
        return dialogFragmentRef.get();
    }

    @Override
    public void onResponse(Call<ResponseModel> call, final Response<ResponseModel> response) {
        if (response.isSuccessful()) {
            ResponseModel responseModel = response.body();
            processResponse(responseModel);

        } else {
            // Closes the loading state before a retry dialog opens, so the two never overlap.
            onComplete();
            // When offline, checkInternetConnection shows the no-internet dialog itself and
            // returns false, so only one of the two messages appears.
            if (getActivity() != null && checkInternetConnection()) {
                showFailureDialog(R.string.server_error_message);
            }
        }
    }

    /**
     * A null body skips straight to onComplete. Exceptions thrown by onSuccess, onFail or the
     * login hand-off are caught and printed, so onComplete at the end still runs.
     */
    protected void processResponse(ResponseModel responseModel) {
        Log.d(TAG, "success");
        try {
            if (responseModel != null) {
                if (responseModel.getMessage() != null) {
                    Log.i(TAG, responseModel.getMessage());
                }
                if (responseModel.isSuccess()) {
                    onSuccess(responseModel.getMessage(), responseModel.getData());
                } else {
                    // For example, errorCode 0 on an ordinary callback passes this callback to the
                    // activity's login. errorCode 0 on a cart callback, or any other code, goes to
                    // onFail.
                    if ((responseModel.getErrorCode() == ERROR_LOGIN) && !isCartCallBack) {
                        getActivity().login(this);
                    } else {
                        onFail(responseModel.getErrorCode(), responseModel.getMessage(), responseModel.getData());
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after the handler even though the default onFail already called it; the second call
        // finds dialog null and only logs.
        onComplete();

    }

    @Override
    public void onFailure(Call<ResponseModel> call, Throwable t) {
        onComplete();
        if (getActivity() != null && checkInternetConnection()) {
            showFailureDialog(R.string.server_error_message);
        }
    }

    /**
     * Returns false when the utility reports no connection, and by then the no-internet dialog is
     * already showing.
     */
    private boolean checkInternetConnection() {
        if (!MylibraryUtils.checkInternetConnection(getActivity())) {
            showFailureDialog(R.string.no_internet_connection);
            return false;
        }
        return true;
    }

    private void showFailureDialog(int textId) {
        String text = getResourceString(textId);
        // The title is empty, this callback is the listener and -2 is the validation code; the
        // dialog cannot be cancelled and offers a try-again button.
        CustomDialog customDialog = new CustomDialog("", text, getActivity(), this, -2);
        customDialog.setOkText(R.string.try_again);
        customDialog.setCancellable(false);
        customDialog.show();
    }

    /**
     * Resolves the text through the activity, then the fragment, then the dialog fragment, and
     * yields an empty string if all three are gone.
     */
    private String getResourceString(int textId) {
        String text = "";
        if (getActivity() != null) {
            text = getActivity().getString(textId);
        } else if (getFragment() != null) {
            text = getFragment().getString(textId);
        } else if (getDialogFragment() != null) {
            text = getDialogFragment().getString(textId);
        }
        return text;
    }

    protected void onStart() {
        Log.d(TAG, "onStart");
        if (isShowProgress && getActivity() != null) {
            // From this version up, a destroyed, finishing or unfocused activity gets no dialog,
            // because its window may be going away.
            if (MylibraryUtils.isOsVersionBiggerOrEqual(getActivity(), Build.VERSION_CODES.JELLY_BEAN_MR2)
                    && (getActivity().isDestroyed() || getActivity().isFinishing() || !getActivity().hasWindowFocus())) {
                return;
            }
            dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.loading);
            dialog.show();


        }

    }

    public void onSuccess(String message, JsonElement data) {
        Log.d(TAG, "onSuccess");
    }

    public void onLoginSuccess() {
        Log.d(TAG, "onLoginSuccess");
    }

    /**
     * The default closes the loading dialog. Overrides that skip super still get onComplete from
     * processResponse.
     */
    public void onFail(Integer code, String message, JsonElement data) {
        Log.d(TAG, "onFail");
        onComplete();
    }

    /**
     * Cancels, then dismisses. Setting the field to null means later calls only log.
     */
    protected void onComplete() {
        Log.d(TAG, "onComplete");
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
        }

        dialog = null;
    }

    @Override
    public void onDismiss(int validationCode) {
        // Any code other than 1 leads to onLoginSuccess.
        if (validationCode != 1) {
            onLoginSuccess();
        }

    }

    @Override
    public void onDismiss() {

    }

    /**
     * These helpers do nothing once the activity has been collected.
     */
    public void showDialog(String message) {
        if (getActivity() != null) {
            MylibraryUtils.showSimpleAlertDialog("", message, getActivity());
        }
    }

    public void showLongToast(String message) {
        if (getActivity() != null) {
            MylibraryUtils.showLongToast(getActivity(), message);
        }
    }

    public void showShortToast(String message) {
        if (getActivity() != null) {
            MylibraryUtils.showShortToast(getActivity(), message);
        }
    }

    public void showCustomDialog(String message) {
        if (getActivity() != null) {
            CustomDialog customDialog = new CustomDialog("", message, getActivity(), this);
            customDialog.show();
        }

    }

    public void showCustomDialog(String message, int validationCode) {
        if (getActivity() != null) {
            CustomDialog customDialog = new CustomDialog("", message, getActivity(), this, validationCode);
            customDialog.show();
        }
    }
}
