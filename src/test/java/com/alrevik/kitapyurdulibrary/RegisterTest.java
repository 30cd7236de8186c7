/*
 * Tests the sign-up screen reached from the login screen. openRegister taps the login screen's
 * register button and checks that the started activity is RegisterActivity. register fills the
 * five fields in FIELDS order and taps register. Success must start the home screen and save the
 * e-mail and password. Bad input must raise a warning and start nothing.
 */
package com.alrevik.kitapyurdulibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.login.LoginActivity;
import com.alrevik.kitapyurdulibrary.login.RegisterActivity;
import com.alrevik.kitapyurdulibrary.main.App;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestCase {

    /**
     * Ids in the order register() expects its values: name, surname, e-mail, password, password
     * again.
     */
    private static final int[] FIELDS = {R.id.name, R.id.surname, R.id.emailNew, R.id.passwordNew, R.id.passwordNewAgain};

    private static Activity openRegister() {
        LoginActivity login = launch(LoginActivity.class).get();
        login.findViewById(R.id.register).performClick();
        Activity register = follow(login);
        assertTrue(register instanceof RegisterActivity);
        return register;
    }

    private static void register(Activity register, String... values) {
        // values needs at least FIELDS.length entries, or indexing throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) register.findViewById(FIELDS[i])).setText(values[i]);
        }
        register.findViewById(R.id.register).performClick();
    }

    @Test
    public void registerSignsIn() {
        Activity register = openRegister();
        register(register, "Deniz", "Kaya", "deniz@example.com", "deniz123", "deniz123");
        waitUntil("the home screen", () -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences saved = register.getSharedPreferences(App.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        assertEquals("deniz@example.com", saved.getString(App.MAIL, ""));
        // The password is saved alongside the e-mail under App.PASS.
        assertEquals("deniz123", saved.getString(App.PASS, ""));
    }

    /** The app refuses at once, before anything is sent: the warning is up right after the tap. */
    @Test
    public void emptyFieldsAndUnequalPasswordsAreRefused() {
        Activity register = openRegister();
        String[] valid = {"Deniz", "Kaya", "deniz@example.com", "deniz123", "deniz123"};
        // Blanks name, surname and e-mail one at a time on a fresh copy, so exactly one field is
        // empty per attempt.
        for (int empty = 0; empty < 3; empty++) {
            String[] values = valid.clone();
            values[empty] = "";
            register(register, values);
            assertEquals(register.getString(R.string.mustnt_be_empty), alertMessage());
            // Dismissed before the next attempt so each check reads one new warning.
            latestAlert().dismiss();
        }
        // The two passwords differ only in the last character.
        register(register, "Deniz", "Kaya", "deniz@example.com", "deniz123", "deniz124");
        assertEquals(register.getString(R.string.not_same_password), alertMessage());
        latestAlert().dismiss();
        // Two empty passwords are equal, yet the expected warning is not_same_password, not
        // mustnt_be_empty.
        register(register, "Deniz", "Kaya", "deniz@example.com", "", "");
        assertEquals(register.getString(R.string.not_same_password), alertMessage());
        // Pending work is run out before checking that nothing was started.
        settle();
        org.junit.Assert.assertNull(shadowOf(register).peekNextStartedActivity());
    }
}
