/*
 * Tests that an expired session is signed in again before a request is repeated, and that a failed
 * request shows a retry dialog. signedInSettings waits for the home screen's settings tab to show
 * the account e-mail; sendFeedback submits a message from that tab. server.expireSessions makes
 * the next request meet an expired session. pointAt swaps the base address so requests fail, and
 * intercept fails a single sign-in request. The thanks alert is the sign that a request finally
 * went through.
 */
package com.alrevik.kitapyurdulibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.login.LoginActivity;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.main.SplashActivity;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.alrevik.kitapyurdulibrary.LibraryTest.bookName;
import static com.alrevik.kitapyurdulibrary.LibraryTest.count;
import static com.alrevik.kitapyurdulibrary.LibraryTest.menuItem;
import static com.alrevik.kitapyurdulibrary.LibraryTest.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in again on an expired session, and the retry dialog after a failure. */
public class SessionTest extends AppTestCase {

    /**
     * The server's reply to feedback, waited for as proof the request went through.
     */
    private static final String FEEDBACK_THANKS = "Görüşleriniz için teşekkür ederiz. Mesajınız bize ulaştı.";

    /** The settings tab of the home screen the splash signed in to, once it shows the account's e-mail. */
    private static View signedInSettings() {
        signedInHome();
        waitUntil("the account info", () -> {
            // HomeActivity.listeners is static and filled as tabs are made, so the array and entry
            // 4, the settings tab, can still be null.
            View settings = HomeActivity.listeners == null || HomeActivity.listeners[4] == null
                    ? null : ((Fragment) HomeActivity.listeners[4]).getView();
            // Waiting for the e-mail text ensures the account info loaded, so the session exists
            // before a test expires it.
            return settings != null && PHONE_USER.equals(((TextView) settings.findViewById(R.id.emailText)).getText().toString());
        });
        return ((Fragment) HomeActivity.listeners[4]).getView();
    }

    private static void sendFeedback(View settings) {
        ((EditText) settings.findViewById(R.id.reviewEditText)).setText("Uygulama çok kullanışlı.");
        settings.findViewById(R.id.sendReviewButton).performClick();
    }

    @Test
    public void expiredSessionSignsInAgainAndRepeatsTheRequest() {
        View settings = signedInSettings();
        // Expired after sign-in so the feedback request is the one that meets it.
        server.expireSessions();
        sendFeedback(settings);
        waitForAlert(FEEDBACK_THANKS);
    }

    /** Both the search and the shelves' reload meet the expired session; one sign-in repeats both. */
    @Test
    public void expiredSessionOnAHomeSearchShowsItsResult() {
        HomeActivity home = openHome();
        server.expireSessions();
        menuItem(home, R.id.action_search_button).expandActionView();
        ((SearchView) menuItem(home, R.id.action_search_button).getActionView()).setQuery("suç", true);
        waitUntil("the search's result", () -> count(home, R.id.libraryProductList) == 1);
        settle();
        assertEquals("Suç ve Ceza", bookName(home, 0));
        // No activity started and home not finishing: the second sign-in did not fall back to the
        // login screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void failedSignInAgainGoesToLogin() {
        // A wrong saved password makes the automatic sign-in fail.
        saveCredentials(PHONE_USER, "yanlis");
        Activity home = launch(HomeActivity.class).get();
        waitUntil("the login screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        settle();
        // Only the login screen was started.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());
        // The saved e-mail is cleared after the failure.
        assertEquals("", home.getSharedPreferences(App.LOGIN_PREFERENCES, Context.MODE_PRIVATE).getString(App.MAIL, ""));
    }

    /** Points the app at another address; the service is built again on the next request. */
    private static void pointAt(String address) throws Exception {
        // LIVE_URL is static, so dropService is needed for the rebuilt service to use the new
        // address.
        AlrevikREST.LIVE_URL = address;
        dropService();
    }

    @Test
    public void networkFailureShowsRetryWhichRepeatsTheRequest() throws Exception {
        View settings = signedInSettings();
        String live = AlrevikREST.LIVE_URL;
        int closedPort;
        // Binding port 0 gets a free port; once the socket closes nothing listens there, so
        // connecting fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointAt("127.0.0.1:" + closedPort + "/");
        sendFeedback(settings);
        waitForAlert(settings.getContext().getString(R.string.server_error_message));
        // The live address is restored before tapping retry, so the repeated request reaches the
        // server.
        pointAt(live);
        Button retry = latestAlert().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(settings.getContext().getString(R.string.try_again), retry.getText().toString());
        retry.performClick();
        waitForAlert(FEEDBACK_THANKS);
    }

    /**
     * A server answering with an HTTP error (here 404 from a wrong address) also gets the retry
     * dialog; at the start its button asks for the session again and the splash goes on.
     */
    @Test
    public void serverErrorAtStartShowsRetryWhichGoesOn() throws Exception {
        saveCredentials(PHONE_USER, PHONE_USER_PASSWORD);
        String live = AlrevikREST.LIVE_URL;
        // LIVE_URL is set before the splash starts, and the live address is kept so pointAt can
        // restore it before the retry.
        AlrevikREST.LIVE_URL = live + "yok/";
        Activity splash = launch(SplashActivity.class).get();
        waitForAlert(splash.getString(R.string.server_error_message));
        pointAt(live);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(follow(splash) instanceof HomeActivity);
    }

    /** The automatic sign-in itself meets a network failure: its retry signs in again and the splash goes on. */
    @Test
    public void failedAutomaticSignInRetriesAndGoesOn() throws Exception {
        saveCredentials(PHONE_USER, PHONE_USER_PASSWORD);
        Activity splash = launch(SplashActivity.class).get();
        AtomicBoolean failed = new AtomicBoolean();
        // The interceptor fails only the first sign-in request: compareAndSet succeeds once, and
        // every later request proceeds.
        intercept(chain -> {
            if ("mobile/login".equals(chain.request().url().queryParameter("route")) && failed.compareAndSet(false, true)) {
                throw new IOException("no network");
            }
            return chain.proceed(chain.request());
        });
        waitForAlert(splash.getString(R.string.server_error_message));
        // Confirms the alert came from the intercepted failure.
        assertTrue(failed.get());
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(follow(splash) instanceof HomeActivity);
    }
}
