package com.alrevik.kitapyurdulibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alrevik.kitapyurdulibrary.adapter.ShelfListAdapter;
import com.alrevik.kitapyurdulibrary.dialog.ShelfDialogFragment;
import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.main.SplashActivity;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.alrevik.kitapyurdulibrary.utils.ConfigObserver;
import com.alrevik.kitapyurdulibrary.utils.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import bookshopstub.AppStart;
import bookshopstub.BookshopServer;
import okhttp3.Interceptor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server, set up as the start does, with the app's static
 * state cleared as on a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    public static final String PHONE_USER = "okur@example.com";
    public static final String PHONE_USER_PASSWORD = "okur1234";
    public static final String NEW_USER = "yeni@example.com";
    public static final String NEW_USER_PASSWORD = "yeni1234";

    @Rule
    public TemporaryFolder outbox = new TemporaryFolder();

    protected BookshopServer server;

    @Before
    public void startHost() throws Exception {
        setStatic(App.class, "context", null);
        dropService();
        setStatic(ConfigUtils.class, "forceUpdateModel", null);
        setStatic(ConfigObserver.class, "instance", null);
        setStatic(ShelfListAdapter.class, "selectedRow", 0);
        AlrevikREST.httpClient = null;
        HomeActivity.beforePagerPosition = 0;
        ShelfDialogFragment.listener = null;
        server = AppStart.startHost(outbox.getRoot());
    }

    @After
    public void stopHost() {
        server.stop();
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Drops the REST service, so the next request builds it again from the current settings. */
    protected static void dropService() throws Exception {
        setStatic(AlrevikREST.class, "serviceInstance", null);
    }

    /** Rebuilds the REST client with the interceptor added, and drops the service built on the old one. */
    protected static void intercept(Interceptor interceptor) throws Exception {
        AlrevikREST.httpClient = AlrevikREST.httpClient.newBuilder().addInterceptor(interceptor).build();
        dropService();
    }

    /** Saves the credentials as a signed-in user's app keeps them. */
    protected static void saveCredentials(String mail, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences(App.LOGIN_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(App.MAIL, mail).putString(App.PASS, password).commit();
    }

    /** Lets the main looper run, with real time for the network, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            if (step(condition)) {
                return;
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Lets pending requests and the main looper settle for a moment. */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            step(() -> false);
        }
    }

    /** Runs the main looper for 50 ms; unless the condition then holds, gives the network 25 ms. */
    private static boolean step(BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (condition.getAsBoolean()) {
            return true;
        }
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return false;
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup();
    }

    /** Waits for the activity to start another one and launches it as the system would. */
    protected static Activity follow(Activity activity) {
        waitUntil("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the app with okur's saved credentials: the splash signs in and opens the home screen,
     * which builds its tabs after its first load.
     */
    protected static HomeActivity signedInHome() {
        return signedInHomeController().get();
    }

    /** As signedInHome, with the home screen's controller, to recreate it as a rotation does. */
    protected static ActivityController<HomeActivity> signedInHomeController() {
        saveCredentials(PHONE_USER, PHONE_USER_PASSWORD);
        Activity splash = launch(SplashActivity.class).get();
        waitUntil("the home screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        HomeActivity home = controller.get();
        waitUntil("the tabs", () -> home.viewPager.getAdapter() != null && home.viewPager.getAdapter().getCount() == 5);
        return controller;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    /** The message of the alert on screen, or null when none is showing. */
    protected static String alertMessage() {
        AlertDialog dialog = latestAlert();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static void waitForAlert(String message) {
        waitUntil("the alert \"" + message + "\"", () -> message.equals(alertMessage()));
    }
}
