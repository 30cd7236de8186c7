/*
 * Robolectric tests that drive sign-in, phone entry, SMS code entry and password reset through the
 * real screens against the test server. signIn fills the login form and taps login. dialog waits
 * for a tagged dialog fragment on that screen and hands back its view, either the code dialog
 * (OtpValidationFragment) or the phone dialog (AddPhoneFragment) first. enterCode submits a code,
 * and assertSignedIn checks that the home screen was started and the e-mail saved in the login
 * preferences. Separate tests cover the phone field's formatting and the forgot-password screen.
 */
package com.alrevik.kitapyurdulibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.login.AddPhoneFragment;
import com.alrevik.kitapyurdulibrary.login.ForgotPasswordActivity;
import com.alrevik.kitapyurdulibrary.login.LoginActivity;
import com.alrevik.kitapyurdulibrary.login.OtpValidationFragment;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.view.PhoneEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    /** Opens the login screen and signs in; the controller can recreate the screen. */
    private ActivityController<LoginActivity> signIn(String mail, String password) {
        // The controller is returned rather than the activity so a test can call recreate() and
        // still reach the current instance through get().
        ActivityController<LoginActivity> controller = launch(LoginActivity.class);
        LoginActivity login = controller.get();
        login.emailEditText.setText(mail);
        login.passwordEditText.setText(password);
        login.findViewById(R.id.login).performClick();
        return controller;
    }

    /** The content of the login screen's dialog with this tag, once it is showing. */
    private static View dialog(Activity activity, String tag) {
        // The fragment can be found before its view exists, so both are required; returning early
        // would hand back a null view and the caller's findViewById would throw.
        waitUntil(tag, () -> {
            // The framework fragment manager is the one that holds these dialogs, not the androidx
            // one.
            android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getView() != null;
        });
        // Looked up again because the lambda cannot hand its result out to a local variable.
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void type(TextView field, String keys) {
        // Appends one character at a time so a formatting text watcher sees each keystroke as it
        // would from a user, e.g. "5321234567" builds up to "+90 (532) 123 45 67"; one setText
        // would hand it the whole string at once.
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    private static void enterCode(View otp, String code) {
        ((EditText) otp.findViewById(R.id.editTextSmsCode)).setText(code);
        otp.findViewById(R.id.btnApprove).performClick();
    }

    private void assertSignedIn(Activity login, String mail) {
        // peek leaves the intent queued so getNextStartedActivity below can still read it.
        waitUntil("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The default "" makes a missing entry fail the comparison instead of yielding null.
        assertEquals(mail, login.getSharedPreferences(App.LOGIN_PREFERENCES, Context.MODE_PRIVATE).getString(App.MAIL, ""));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = signIn(PHONE_USER, "yanlis").get();
        waitForAlert("E-posta adresiniz veya şifreniz hatalı.");
        // No started activity means the user stays on the login screen after the refusal.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void smsCodeAskedSignsInWithRightCode() {
        LoginActivity login = signIn(PHONE_USER, PHONE_USER_PASSWORD).get();
        View otp = dialog(login, OtpValidationFragment.TAG);
        // This account already has a phone, so only the code dialog may appear.
        assertNull(login.getFragmentManager().findFragmentByTag(AddPhoneFragment.TAG));
        // For a known phone the description masks all but the last four digits, then adds the
        // "ending with" and "SMS sent" texts.
        assertEquals("*******4567" + login.getString(R.string.ending_with) + login.getString(R.string.sms_sent),
                text(otp, R.id.textViewOtpDesc));
        // The code is read from the test server, which records the last one it issued.
        enterCode(otp, server.lastSmsCode());
        assertSignedIn(login, PHONE_USER);
    }

    @Test
    public void phoneAskedThenSmsCodeSignsIn() {
        LoginActivity login = signIn(NEW_USER, NEW_USER_PASSWORD).get();
        View phoneDialog = dialog(login, AddPhoneFragment.TAG);
        type((TextView) phoneDialog.findViewById(R.id.editTextPhoneNumber), "5321234567");
        assertEquals("+90 (532) 123 45 67", text(phoneDialog, R.id.editTextPhoneNumber));
        phoneDialog.findViewById(R.id.btnUpdate).performClick();

        View otp = dialog(login, OtpValidationFragment.TAG);
        // For a phone just entered, the full number is shown unmasked in +90 form.
        assertEquals("+905321234567" + login.getString(R.string.sms_sent), text(otp, R.id.textViewOtpDesc));
        // Each resource piece is quoted so its text matches literally, with only the seconds left
        // free as \d+.
        Pattern countdown = Pattern.compile(Pattern.quote(login.getString(R.string.otp_time_desc_start)) + "\\d+"
                + Pattern.quote(login.getString(R.string.otp_time_desc_middle) + login.getString(R.string.otp_time_desc_end)));
        assertTrue(countdown.matcher(text(otp, R.id.textViewTimeDesc)).matches());
        View resend = otp.findViewById(R.id.btnResend);
        // Resend stays hidden while the countdown runs.
        assertEquals(View.GONE, resend.getVisibility());

        // An empty code is refused on the device with the app's own error text.
        enterCode(otp, "");
        assertEquals(login.getString(R.string.sms_code_error), text(otp, R.id.textViewError));

        // Advancing the main looper 121 seconds runs the countdown out, and the resend button must
        // then show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(View.VISIBLE, resend.getVisibility());
        String firstCode = server.lastSmsCode();
        resend.performClick();
        // Resend hides again once the new code is issued, which marks the request as done.
        waitUntil("a new code", () -> resend.getVisibility() == View.GONE);
        assertNotEquals(firstCode, server.lastSmsCode());

        // After a resend the first code is stale, so the server's wrong-code message is expected.
        enterCode(otp, firstCode);
        waitUntil("the wrong code error", () -> text(otp, R.id.textViewError).equals("Doğrulama kodu hatalı. Lütfen kontrol edip yeniden deneyin."));
        enterCode(otp, server.lastSmsCode());
        assertSignedIn(login, NEW_USER);
    }

    @Test
    public void phoneAndCodeDialogsGoOnAfterTheScreenIsRecreated() {
        ActivityController<LoginActivity> controller = signIn(NEW_USER, NEW_USER_PASSWORD);
        // Waiting on the first instance ensures the dialog exists before recreate, and the
        // recreated screen must show it again.
        dialog(controller.get(), AddPhoneFragment.TAG);
        View phoneDialog = dialog(controller.recreate().get(), AddPhoneFragment.TAG);
        type((TextView) phoneDialog.findViewById(R.id.editTextPhoneNumber), "5321234567");
        phoneDialog.findViewById(R.id.btnUpdate).performClick();

        dialog(controller.get(), OtpValidationFragment.TAG);
        View otp = dialog(controller.recreate().get(), OtpValidationFragment.TAG);
        enterCode(otp, server.lastSmsCode());
        assertSignedIn(controller.get(), NEW_USER);
    }

    @Test
    public void phoneFieldKeepsPlusAndFormatsTurkishNumbers() {
        // Built on the application context with no activity, so only the field's own formatting is
        // tested.
        PhoneEditText phone = new PhoneEditText(RuntimeEnvironment.getApplication());
        assertEquals("+90", phone.getText().toString());
        type(phone, "5");
        assertEquals("+90 (5", phone.getText().toString());
        // Deleting the one digit after "+90 (" also drops the " (", leaving the bare prefix.
        phone.getText().delete(5, 6);
        assertEquals("+90", phone.getText().toString());
        // Eleven digits are typed but only ten fit the pattern: "55512345678" shows as "+90 (555)
        // 123 45 67" and the last 8 is dropped.
        type(phone, "55512345678");
        assertEquals("+90 (555) 123 45 67", phone.getText().toString());
        // setText replaces the whole content; "532" keeps a leading plus but gets no +90
        // formatting.
        phone.setText("532");
        assertEquals("+532", phone.getText().toString());
        // "5+90" comes out as "+90".
        phone.setText("5+90");
        assertEquals("+90", phone.getText().toString());
    }

    @Test
    public void forgotPasswordShowsServerMessageThenCloses() {
        LoginActivity login = launch(LoginActivity.class).get();
        login.findViewById(R.id.forgot_password).performClick();
        Activity forgot = follow(login);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        ((EditText) forgot.findViewById(R.id.forgot_email)).setText(PHONE_USER);
        forgot.findViewById(R.id.forgot_password_button).performClick();
        waitForAlert("Şifrenizi yenilemeniz için gereken bağlantı e-posta adresinize gönderildi.");
        // Confirming the message must close the reset screen; idling the main looper lets the
        // finish run.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
    }
}
