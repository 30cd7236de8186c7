/*
 * Shows a two-button yes/no alert and reports the choice to a listener, which is the activity or
 * fragment passed to the constructor. The dialog id, and an optional bundle, are passed back so
 * that one listener can tell several confirmations apart. Each call to show() builds and displays
 * a new AlertDialog.
 */
package com.alrevik.kitapyurdulibrary.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class ConfirmDialog {

    public interface ConfirmDialogListener {
        void onConfirmDialogCancelled(int dialogId);
        void onConfirmDialogAccepted(Bundle params, int dialogId);
        void onConfirmDialogCancelled(Bundle params, int dialogId);
    }

    private ConfirmDialogListener mListener;
    private int dialogId;
    private String message;
    private String title;
    /**
     * Default button labels. setYes and setNo replace them, and a change only takes effect if it
     * is made before show().
     */
    private String yes = "Evet";
    private String no = "Hayır";
    private Activity activity;
    private Fragment fragment;

    private Bundle bundle;

    public ConfirmDialog(String message, Activity activity, int dialogId) {
        this.message = message;
        // The activity must implement ConfirmDialogListener, otherwise this cast throws
        // ClassCastException.
        this.mListener = (ConfirmDialogListener) activity;
        this.activity = activity;
        this.dialogId = dialogId;
    }

    public ConfirmDialog(String message, Fragment fragment, int dialogId) {
        this.message = message;
        this.mListener = (ConfirmDialogListener) fragment;
        this.fragment = fragment;
        this.dialogId = dialogId;
    }

    public ConfirmDialog(String message, Fragment fragment, int dialogId, Bundle bundle) {
        this.message = message;
        this.mListener = (ConfirmDialogListener) fragment;
        this.fragment = fragment;
        this.dialogId = dialogId;
        this.bundle = bundle;
    }


    public void setYes(String yes) {
        this.yes = yes;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void show() {
        AlertDialog.Builder builder;
        // A dialog built from an activity uses that activity. One built from a fragment uses the
        // fragment's activity, so the fragment must be attached when show() runs.
        if (activity != null) {
            builder = new AlertDialog.Builder(activity);
        } else {
            builder = new AlertDialog.Builder(fragment.getActivity());
        }
        builder.setMessage(message);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The bundle is null unless the four-argument constructor was used.
                mListener.onConfirmDialogAccepted(bundle, dialogId);
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Cancel calls the overload that takes no params, so the bundle is not passed back
                // on this path.
                mListener.onConfirmDialogCancelled(dialogId);
            }
        });
        builder.show();
    }

}
