/*
 * Shows a one-button alert with a title and message, and tells a listener when its OK button is
 * pressed. The listener is either the passed activity or an AlrevikCallBack. A dialogId of -1,
 * which is kept when no id is given, selects the no-argument onDismiss; any other id selects the
 * overload that takes it.
 */
package com.alrevik.kitapyurdulibrary.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;

public class CustomDialog {

    public interface CustomDialogInterface {
        void onDismiss();
        void onDismiss(int dialogId);
    }

    private CustomDialogInterface mListener;
    private String title;
    private String okButtonText = "";
    private String message;
    private Context context;
    private AlertDialog dialog;
    private int dialogId = -1;
    private boolean isCancellable = true;

    public CustomDialog(String title, String message, Activity context, int dialogId) {
        this.title = title;
        this.message = message;
        // The activity must implement CustomDialogInterface, otherwise this cast throws
        // ClassCastException.
        this.mListener = (CustomDialogInterface) context;
        this.context = context;
        this.dialogId = dialogId;

        // The OK label defaults to R.string.ok. setOkText can replace it, as long as it is called
        // before show().
        okButtonText = this.context.getString(R.string.ok);
    }

    public CustomDialog(String title, String message, Context context, AlrevikCallBack alrevikCallBack) {
        this.title = title;
        this.message = message;
        this.mListener = alrevikCallBack;
        this.context = context;

        okButtonText = context.getString(R.string.ok);
    }

    public CustomDialog(String title, String message, Context context, AlrevikCallBack alrevikCallBack, int dialogId) {
        this.title = title;
        this.message = message;
        this.mListener = alrevikCallBack;
        this.context = context;
        this.dialogId = dialogId;

        okButtonText = context.getString(R.string.ok);
    }


    /**
     * Dialog Interfaces
     */

    private DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            if (dialogId == -1) {
                mListener.onDismiss();
                return;
            }
            mListener.onDismiss(dialogId);
        }
    };

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null message is shown as an empty one.
        if (message == null) {
            message = "";
        }
        builder.setMessage(message);
        builder.setCancelable(isCancellable);
        builder.setTitle(title);
        builder.setPositiveButton(okButtonText, okClickListener);

        // Every constructor accepts a Context, but show() requires it to be an Activity; any other
        // context throws ClassCastException here.
        Activity activity = (Activity) context;
        // Nothing is shown while the activity is finishing, and dialog then stays null, so
        // dismiss() depends on an earlier show() that displayed the dialog.
        if (!activity.isFinishing()) {
            dialog = builder.create();
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }


    public void setOkText(String okButtonText) {
        this.okButtonText = okButtonText;
    }

    public void setOkText(int stringId) {
        this.okButtonText = context.getString(stringId);
    }

    public void setCancellable(boolean cancellable) {
        isCancellable = cancellable;
    }
}
