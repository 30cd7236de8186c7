/*
 * Callback variant that uses a ProgressBar inside the fragment's layout instead of a full-screen
 * dialog. onStart, run from the superclass constructor, finds R.id.progressBar and shows it;
 * onComplete hides it and drops the reference.
 */
package com.alrevik.kitapyurdulibrary.rest;

import android.view.View;
import android.widget.ProgressBar;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.base.BaseFragment;
import com.alrevik.kitapyurdulibrary.utils.Log;

public class AlrevikLazyCallBack extends AlrevikCallBack {
    public static String TAG = AlrevikLazyCallBack.class.getSimpleName();
    private ProgressBar progressBar;

    public AlrevikLazyCallBack(BaseActivity activity, BaseFragment fragment, Boolean isShowProgress) {
        super(activity, fragment, isShowProgress);
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        if (isShowProgress) {
            // Whenever isShowProgress is true, this needs a fragment whose view already exists. A
            // layout without the bar is simply skipped.
            progressBar = (ProgressBar) getFragment().getView().findViewById(R.id.progressBar);
            if(progressBar != null){
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onComplete() {
        Log.d(TAG, "onComplete");
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        progressBar = null;
    }
}
