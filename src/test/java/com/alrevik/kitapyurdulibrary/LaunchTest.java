package com.alrevik.kitapyurdulibrary;

import android.app.Activity;

import com.alrevik.kitapyurdulibrary.home.HomeActivity;
import com.alrevik.kitapyurdulibrary.login.LoginActivity;
import com.alrevik.kitapyurdulibrary.main.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestCase {

    @Test
    public void nothingSavedGoesToLogin() {
        Activity splash = launch(SplashActivity.class).get();
        assertTrue(follow(splash) instanceof LoginActivity);
    }

    @Test
    public void savedCredentialsSignInAndGoHome() {
        saveCredentials(PHONE_USER, PHONE_USER_PASSWORD);
        Activity splash = launch(SplashActivity.class).get();
        assertTrue(follow(splash) instanceof HomeActivity);
    }
}
