/*
 * Gives the app's screens a common base for toolbar titles, the keyboard, moving between
 * activities and fragments with slide animations, dialogs and the sign-in flow built on stored
 * credentials. A request that needs a session calls login with its callback, which is queued in
 * loginCallbacks. Only one automatic sign-in is sent, using the mail and password in the login
 * preferences, and on success each queued callback gets onLoginSuccess so it can retry. With no
 * stored credentials, or when the automatic sign-in fails, the task is cleared and LoginActivity
 * starts. Every onResume checks connectivity and shows a retry dialog when offline.
 */
package com.alrevik.kitapyurdulibrary.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.transition.Slide;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.dialog.CustomDialog;
import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.login.LoginActivity;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.rest.AlrevikCallBack;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.CookieUtils;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class BaseActivity extends AppCompatActivity implements CustomDialog.CustomDialogInterface {
    /**
     * Value for showMessage's icon parameter that leaves the dialog without an icon.
     */
    public final static int NO_ICON = -1;

    /**
     * login and getCartCount set this to true when stored credentials exist and to false when they
     * send the user to the login screen; it stays null until one of them runs.
     */
    public Boolean isSavedUser;
    /**
     * The requests that wait for the automatic sign-in under way; each is repeated once it succeeds.
     */
    private ArrayList<AlrevikCallBack> loginCallbacks = new ArrayList<>();
    /**
     * Keeps a second automatic sign-in from being sent while one is pending: login returns right
     * after queueing while this is true, and LoginCallBack resets it.
     */
    private boolean isAutoLoginSent = false;
    private LoginActivity loginActivity;

    /**
     * Points to the most recent dialog opened by showFailureDialog.
     */
    public CustomDialog beforeDialog;

    protected void setReferenceforLogin(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation for every screen built on this class; onBackPressed plays the mirror
        // animation on exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The soft keyboard is hidden first, then adjust-pan is added so a keyboard shown later
        // pans the content instead of resizing the window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        hideKeyboard();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        App.InitiliazeVariables(getApplicationContext());
    }

    /**
     * Makes the toolbar the support action bar with an up arrow and no logo or built-in title. The
     * text goes into the custom title TextView and is parsed as HTML, so markup in the string is
     * rendered. Does nothing when the layout has no toolbar.
     */
    public void initPopoverActionBar(String title) {
        supportInvalidateOptionsMenu();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title1);
            if (toolbarTitle != null) {
                toolbarTitle.setText(Html.fromHtml(title));
                toolbarTitle.setTypeface(App.MUSEO_300);
            }
        }
    }

    /**
     * Changes only the custom title's text and typeface, leaving the action bar setup as it is.
     */
    public void initPopoverTitle(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title1);
            if (toolbarTitle != null) {
                toolbarTitle.setTypeface(App.MUSEO_300);
                toolbarTitle.setText(Html.fromHtml(title));
            }
        }
    }

    /**
     * Same as initPopoverActionBar but for top-level screens: setHomeButton(false) hides the up
     * arrow.
     */
    public void initPopoverRootActionBar(String title) {
        invalidateOptionsMenu();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setHomeButton(false);

            TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title1);
            if (toolbarTitle != null) {
                toolbarTitle.setTypeface(App.MUSEO_300);
                toolbarTitle.setText(Html.fromHtml(title));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen while still offline shows the dialog
        // again.
        checkInternetConnection();
    }

    private void checkInternetConnection() {
        if (!MylibraryUtils.checkInternetConnection(this)) {
            showFailureDialog(R.string.no_internet_connection);
        }
    }

    /**
     * The dialog uses BUTTON_NEUTRAL as its id and this activity as its listener. Dismissing it
     * reaches onDismiss(int), which runs checkInternetConnection again, so the dialog keeps coming
     * back until a connection is found.
     */
    private void showFailureDialog(int messageId) {
        CustomDialog dialog = new CustomDialog("", getString(messageId), this, DialogInterface.BUTTON_NEUTRAL);
        beforeDialog = dialog;
        dialog.setOkText(R.string.try_again);
        dialog.setCancellable(false);
        dialog.show();
    }

    /**
     * The built-in title stays off whichever way value goes, because the title is drawn by the
     * custom toolbar TextView.
     */
    public void setHomeButton(Boolean value) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(value);
            getSupportActionBar().setDisplayUseLogoEnabled(value);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * The window token comes from the focused view, so nothing happens when no view has focus.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Asks for the keyboard through the window's soft input mode, not through InputMethodManager.
     */
    public void showKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Scrolls back to the top and installs a vertical linear layout. setHasFixedSize tells
     * RecyclerView that item changes do not change the list's own size.
     */
    protected void configureRecylerView(RecyclerView listView, Activity activity) {
        listView.scrollToPosition(0);
        listView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(llm);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's up arrow behave like the system back button, exit animation
        // included.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this animation replaces the default exit animation of the
        // finishing activity.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void callActivity(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        startActivity(intent);
    }

    public void callActivity(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * flags and extras may be null and are then skipped. Each flag is added to the intent; login
     * passes CLEAR_TASK together with NEW_TASK so the login screen replaces the whole task.
     */
    public void callActivity(Context context, Class<?> activityClass, Bundle extras, int[] flags) {
        Intent intent = new Intent(context, activityClass);

        if (flags != null) {
            for (int i = 0; i < flags.length; i++) {
                intent.addFlags(flags[i]);
            }
        }

        if (extras != null) {
            intent.putExtras(extras);
        }

        startActivity(intent);
    }

    /**
     * Adds rather than replaces, so the previous fragment stays underneath, and the back stack
     * entry named fragmentName lets back remove the new one.
     */
    public void callFragment(Fragment fragment, int frameId, String fragmentName) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        setEnterTransition(fragment, transaction);
        transaction.add(frameId, fragment, fragmentName);
        transaction.addToBackStack(fragmentName);
        transaction.commit();
    }

    public void callFragment(Fragment fragment, Bundle bundle, int frameId, String fragmentName) {
        // Arguments are attached before the transaction commits.
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        setEnterTransition(fragment, transaction);
        transaction.add(frameId, fragment, fragmentName);
        transaction.addToBackStack(fragmentName);
        transaction.commit();
    }

    /**
     * On Lollipop and later the fragment gets a 600 ms slide in from the right. Older versions get
     * slide animations on the transaction instead.
     */
    private void setEnterTransition(Fragment fragmentt, FragmentTransaction transaction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.RIGHT);
            slide.setDuration(600);
            fragmentt.setEnterTransition(slide);
        } else {
            setFragmentAnimation(transaction, true);
        }
    }

    private void setFragmentAnimation(FragmentTransaction transaction, Boolean addTransaction) {
        // The same enter and exit pair is used for the pop animations as well.
        if (addTransaction) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    protected void callAutoLoginService(String mail, String password, Boolean showError) {
        // The third argument is the current time in whole seconds as a string: for example,
        // 12345678 ms becomes "12345". showError is passed on as LoginCallBack's second
        // constructor argument.
        AlrevikREST.getServiceInterface().autoLogin(mail, password, System.currentTimeMillis() / 1000 + "", "0").enqueue(new LoginCallBack(this, showError));
    }

    /**
     * Holds the saved mail and password under App.MAIL and App.PASS; putStringsToEditor writes to
     * this same file.
     */
    protected SharedPreferences getLoginPreferences() {
        return getSharedPreferences(App.LOGIN_PREFERENCES, MODE_PRIVATE);
    }

    private void clearLoginPreferences() {
        final SharedPreferences sharedPreferences = getSharedPreferences(App.LOGIN_PREFERENCES, MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit writes before returning, so a later isLoginAvailable call sees the values as
        // gone.
        editor.commit();
    }

    /**
     * Worked trace: a first call with callback A queues A, sends autoLogin and sets
     * isAutoLoginSent. A call with B while that is pending only queues B. On success, A and B each
     * get onLoginSuccess. A null callback only starts the sign-in.
     */
    public void login(AlrevikCallBack callBack) {
        if (callBack != null) {
            loginCallbacks.add(callBack);
        }
        if (isAutoLoginSent) {
            return;
        }
        if (isLoginAvailable()) {
            isAutoLoginSent = true;
            callAutoLoginService(getLoginPreferences().getString(App.MAIL, ""), getLoginPreferences().getString(App.PASS, ""), false);
            isSavedUser = true;
        } else {
            // Without stored credentials the queued callbacks stay in the list, and this activity
            // finishes behind the new login task.
            callActivity(this, LoginActivity.class, null, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK});
            isSavedUser = false;
            finish();
        }
    }

    /**
     * Handles one or two buttons; any other array length adds no button and shows nothing. The
     * listener gets which = 0 for the first button and 1 for the second. With no listener, a
     * button only dismisses the dialog.
     */
    public void showMessage(String title, String message, String[] buttonTextArray, boolean needCancel, int icon, final AlertDialogOnClickListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(needCancel);
        if (icon != NO_ICON) {
            dialogBuilder.setIcon(icon);
        }
        if (buttonTextArray.length == 1) {
            dialogBuilder.setNeutralButton(buttonTextArray[0], new AlertDialogOnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(dialog, 0);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // The button view only exists once the dialog is shown, so the neutral button is
            // stretched to full width and centred after show.
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;

            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setLayoutParams(layoutParams);
        } else if (buttonTextArray.length == 2) {
            dialogBuilder.setPositiveButton(buttonTextArray[0], (dialog, id) -> {
                if (listener != null) {
                    listener.onClick(dialog, 0);
                } else {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton(buttonTextArray[1], (dialog, id) -> {
                if (listener != null) {
                    listener.onClick(dialog, 1);
                } else {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        }

    }

    /**
     * Uses the cart count request to check the session when credentials are stored. On success it
     * replays queued callbacks, or opens HomeActivity if none are waiting; on failure it falls
     * back to login(null).
     */
    public void getCartCount() {
        if (isLoginAvailable()) {
            AlrevikREST.getServiceInterface().getCartCount().enqueue(new CartCallback(this));
            isSavedUser = true;
        } else {
            callActivity(this, LoginActivity.class, null, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK});
            isSavedUser = false;
            finish();
        }
    }

    /**
     * Receives the autoLogin response. On success it clears the pending flag and replays the
     * queued callbacks, and when nothing was waiting it opens HomeActivity.
     */
    private class LoginCallBack extends AlrevikCallBack {
        public LoginCallBack(BaseActivity activity, Boolean needCache) {
            super(activity, needCache);
        }

        @Override
        public void onSuccess(String message, JsonElement data) {
            super.onSuccess(message, data);

            // The base callback can hand back no activity, and then nothing more is done.
            if (getActivity() == null) {
                return;
            }

            getActivity().isAutoLoginSent = false;
            if (!getActivity().repeatLoginCallbacks()) {
                getActivity().callActivity(getActivity(), HomeActivity.class);
                getActivity().finish();
            }
        }

        @Override
        public void onFail(Integer responseCode, String message, JsonElement data) {
            super.onFail(responseCode, message, data);
            // A failed automatic sign-in removes cookies and stored credentials, so the next login
            // call goes straight to the login screen.
            getActivity().clearUser();
            BaseActivity.this.callActivity(getActivity(), LoginActivity.class, null, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK});
            BaseActivity.this.isSavedUser = false;
            BaseActivity.this.finish();
        }

        @Override
        public void onLoginSuccess() {
            // Reached when this callback is itself replayed after another sign-in: the flag is
            // reset and login starts again with no callback.
            super.onLoginSuccess();
            getActivity().isAutoLoginSent = false;
            getActivity().login(null);
        }

        @Override
        public void onDismiss() {
            super.onDismiss();
        }

        @Override
        public void onDismiss(int id) {
            super.onDismiss(id);
            // Dialog id 1 logs the user out and opens the login screen, but only while credentials
            // are still stored.
            if (id == 1) {
                if (getActivity().isLoginAvailable()) {
                    getActivity().clearUser();
                    getActivity().callActivity(getActivity(), LoginActivity.class);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * False when no request waited for the sign-in.
     */
    private boolean repeatLoginCallbacks() {
        // Returning false tells the caller to open HomeActivity instead.
        if (loginCallbacks.isEmpty()) {
            return false;
        }
        // The list is copied and cleared before the replay because a replayed callback can call
        // login, which adds to loginCallbacks. Looping over the live list would then fail with a
        // ConcurrentModificationException, and stale entries would be replayed twice.
        ArrayList<AlrevikCallBack> callbacks = new ArrayList<>(loginCallbacks);
        loginCallbacks.clear();
        for (AlrevikCallBack callback : callbacks) {
            callback.onLoginSuccess();
        }
        return true;
    }

    /**
     * Values made only of whitespace count as missing: mail "  " with any password gives false.
     */
    protected boolean isLoginAvailable() {
        SharedPreferences sharedPreferences = getLoginPreferences();
        String savedMail = sharedPreferences.getString(App.MAIL, "");
        String savedPass = sharedPreferences.getString(App.PASS, "");

        return (savedMail.trim().length() > 0 && savedPass.trim().length() > 0);
    }

    public class CartCallback extends AlrevikCallBack {
        public CartCallback(BaseActivity activity) {
            super(activity, false, true);
        }

        @Override
        public void onSuccess(String message, JsonElement data) {
            super.onSuccess(message, data);

            // Same follow-up as a successful sign-in: queued callbacks first, HomeActivity when
            // none are waiting.
            if (!getActivity().repeatLoginCallbacks()) {
                getActivity().callActivity(getActivity(), HomeActivity.class);
                getActivity().finish();
            }
        }

        @Override
        public void onFail(Integer responseCode, String message, JsonElement data) {
            super.onFail(responseCode, message, data);
            // A failed cart request starts an automatic sign-in with no callback. Its success then
            // replays the queued callbacks or opens HomeActivity.
            BaseActivity.this.login(null);
        }

        @Override
        public void onLoginSuccess() {
            super.onLoginSuccess();
            // Sends the cart count request again once the sign-in it waited for succeeds.
            getActivity().getCartCount();
        }
    }

    /**
     * Removes both cookies and stored credentials, so isLoginAvailable returns false afterwards.
     */
    public void clearUser() {
        CookieUtils.clearCookies();
        clearLoginPreferences();
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onDismiss(int dialogId) {
        // Only the neutral id used by showFailureDialog triggers a new connectivity check.
        if (dialogId == DialogInterface.BUTTON_NEUTRAL) {
            checkInternetConnection();
        }
    }

    /**
     * Writes every pair into the login preferences in a single commit, overwriting keys that
     * already exist.
     */
    public void putStringsToEditor(HashMap<String, String> keyValue) {
        SharedPreferences sharedPreferences = getLoginPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<String> keySet = keyValue.keySet();
        for (String key : keySet) {
            String value = keyValue.get(key);
            editor.putString(key, value);
        }
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Listener type taken by showMessage; its which argument is the button index 0 or 1, not the
     * dialog's button constant.
     */
    public interface AlertDialogOnClickListener extends DialogInterface.OnClickListener {
    }

}
