package com.alrevik.kitapyurdulibrary.utils;

import android.content.Context;

import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import okhttp3.CookieJar;

public class CookieUtils {

    private CookieUtils() {
    }

    /**
     * Empties the REST client's cookie jar together with the persisted cookies. Before the client
     * is built only the persisted cookies exist, so those are cleared.
     */
    public static void clearCookies() {
        if (AlrevikREST.httpClient != null) {
            CookieJar cookieJar = AlrevikREST.httpClient.cookieJar();
            if (cookieJar instanceof PersistentCookieJar) {
                ((PersistentCookieJar) cookieJar).clear();
                return;
            }
        }
        Context context = App.getAppContext();
        if (context != null) {
            new SharedPrefsCookiePersistor(context).clear();
        }
    }
}
