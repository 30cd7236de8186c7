/*
 * Launches SplashActivity under different starting states and checks which screen it opens:
 * nothing saved, saved credentials, no network, and a server that demands an update. nextScreen
 * only reads the class of the intent the splash started, while follow from the base class also
 * builds that activity. The offline case swaps the active NetworkInfo through the Robolectric
 * shadow of ConnectivityManager and restores it before retrying. The update case switches the
 * server with setForceUpdate and takes the expected text and store link from
 * stubs/data/settings.json.
 */
package com.alrevik.kitapyurdulibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;

import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.login.LoginActivity;
import com.alrevik.kitapyurdulibrary.main.SplashActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    /** The screen the activity went on to, without launching it. */
    private static String nextScreen(Activity activity) {
        // The splash decides only after its network calls return on other threads, so the test
        // polls instead of reading at once.
        waitUntil("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so a later call would see the
        // following intent, not this one.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void nothingSavedGoesToLogin() {
        // No credentials are saved before this launch, so the splash is expected to lead to the
        // login screen.
        Activity splash = launch(SplashActivity.class).get();
        assertTrue(follow(splash) instanceof LoginActivity);
    }

    @Test
    public void savedCredentialsSignInThenSavedSessionGoesHome() {
        saveCredentials(PHONE_USER, PHONE_USER_PASSWORD);
        ActivityController<SplashActivity> first = launch(SplashActivity.class);
        assertEquals(HomeActivity.class.getName(), nextScreen(first.get()));
        // The first splash is torn down completely before a second one launches, so only one
        // splash is running.
        first.pause().stop().destroy();
        // The session signed in above is kept; the saved password would no longer sign in.
        saveCredentials(PHONE_USER, "yanlis");
        // The second launch still reaches home with a password that would fail, which shows the
        // splash goes on the session kept from the first sign-in rather than by signing in again.
        assertEquals(HomeActivity.class.getName(), nextScreen(launch(SplashActivity.class).get()));
    }

    @Test
    public void noConnectionShowsRetryDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current online NetworkInfo is kept so the same object can be put back for the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = launch(SplashActivity.class).get();
        // The no-connection alert is checked right after setup with no wait, so it must be shown
        // during launch itself.
        assertEquals(splash.getString(R.string.no_internet_connection), alertMessage());
        // Six seconds of main looper time pass, yet no screen may start: while offline the splash
        // stays on its alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle();
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Every dialog shown is visited, newest first, and each retry button is checked to read
        // try_again and then clicked; idling after each click lets that retry run before the next.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Button retry = ((AlertDialog) shown.get(i)).getButton(AlertDialog.BUTTON_POSITIVE);
            assertEquals(splash.getString(R.string.try_again), retry.getText().toString());
            retry.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Online again with nothing saved, the retry path leads to login.
        assertEquals(LoginActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void forceUpdateShowsMessageAndOpensStore() throws Exception {
        // The expected message and store_url come from the force_update object of
        // stubs/data/settings.json, so the test follows that file's wording.
        JsonObject forceUpdate = JsonParser.parseReader(Files.newBufferedReader(Paths.get("stubs/data/settings.json")))
                .getAsJsonObject().getAsJsonObject("force_update");
        server.setForceUpdate(true);
        Activity splash = launch(SplashActivity.class).get();
        // waitForAlert polls until an alert shows exactly this message.
        waitForAlert(forceUpdate.get("message").getAsString());
        // With an update forced, the splash must not move on to any screen.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Button update = latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(splash.getString(R.string.update_application), update.getText().toString());
        // The neutral button starts an ACTION_VIEW intent whose data string is the store_url from
        // the file.
        update.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(forceUpdate.get("store_url").getAsString(), store.getDataString());
    }
}
