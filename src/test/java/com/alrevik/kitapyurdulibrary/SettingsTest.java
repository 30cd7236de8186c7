package com.alrevik.kitapyurdulibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.login.LoginActivity;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.HttpUrl;

import static com.alrevik.kitapyurdulibrary.AddBookTest.clickAlertButton;
import static com.alrevik.kitapyurdulibrary.AddBookTest.openTab;
import static com.alrevik.kitapyurdulibrary.AddBookTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    private static final int HELP_TAB = 3;
    private static final int SETTINGS_TAB = 4;

    private View settings;

    private HomeActivity openSettings() {
        HomeActivity home = openTab(SETTINGS_TAB);
        settings = tab(SETTINGS_TAB).getView();
        waitUntil("the account", () -> "Ayşe".equals(text(settings, R.id.nameText)));
        return home;
    }

    private void sendFeedback(String message) {
        ((EditText) settings.findViewById(R.id.reviewEditText)).setText(message);
        settings.findViewById(R.id.sendReviewButton).performClick();
        settle();
    }

    private File feedbackFile() {
        return new File(outbox.getRoot(), "feedback.txt");
    }

    @Test
    public void helpShowsTheInformationAndTheVersion() {
        HomeActivity home = openTab(HELP_TAB);
        View help = tab(HELP_TAB).getView();
        assertEquals(home.getString(R.string.alrevik_mylib_app) + "1.0.0", text(help, R.id.versionTitle));
        assertTrue(text(help, R.id.information).startsWith("Kütüphanem nedir?\nKitapçıdan"));
    }

    @Test
    public void settingsShowTheAccountSendFeedbackAndExportTheLibrary() throws Exception {
        openSettings();
        assertEquals("Okur", text(settings, R.id.surnameText));
        assertEquals(PHONE_USER, text(settings, R.id.emailText));

        sendFeedback("Raflar renklendirilebilir.");
        waitForAlert("Görüşleriniz için teşekkür ederiz. Mesajınız bize ulaştı.");
        assertEquals("", text(settings, R.id.reviewEditText));
        assertTrue(new String(Files.readAllBytes(feedbackFile().toPath()), StandardCharsets.UTF_8).contains("Raflar renklendirilebilir."));
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);

        settings.findViewById(R.id.exportToExcelButton).performClick();
        waitForAlert("Kütüphanenizin Excel dosyası e-posta adresinize gönderildi.");
    }

    @Test
    public void blankFeedbackIsRefusedWithoutSending() {
        HomeActivity home = openSettings();
        sendFeedback("   ");
        assertEquals(home.getString(R.string.message_is_too_short), ShadowToast.getTextOfLatestToast());
        assertNull(alertMessage());
        assertFalse(feedbackFile().exists());
    }

    @Test
    public void signOutAfterConfirmGoesToLoginWithoutCredentialsOrCookies() {
        HomeActivity home = openSettings();
        HttpUrl site = HttpUrl.get(server.getBaseUrl());
        assertFalse(AlrevikREST.httpClient.cookieJar().loadForRequest(site).isEmpty());

        shadowOf(home).clickMenuItem(R.id.logout_button);
        settle();
        assertEquals(home.getString(R.string.logout_confirm_message), alertMessage());
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(follow(home) instanceof LoginActivity);
        assertTrue(home.isFinishing());
        assertTrue(home.getSharedPreferences(App.LOGIN_PREFERENCES, Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(AlrevikREST.httpClient.cookieJar().loadForRequest(site).isEmpty());
    }
}
