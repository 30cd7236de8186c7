/*
 * Base class for the app's dialog fragments. Every dialog it creates fades in and out using a
 * window animation style. Dismissing it also hides the soft keyboard through the host activity,
 * which must be a BaseActivity.
 */
package com.alrevik.kitapyurdulibrary.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;

public class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        return dialog;
    }


    /**
     * The cast throws ClassCastException unless the host activity is a BaseActivity.
     */
    public BaseActivity getOwnerActivity() {
        return ((BaseActivity) getActivity());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        getOwnerActivity().hideKeyboard();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {

    }
}
