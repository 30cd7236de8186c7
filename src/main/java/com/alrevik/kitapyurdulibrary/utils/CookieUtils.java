package com.alrevik.kitapyurdulibrary.utils;

import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;

public class CookieUtils {

    private CookieUtils() {
    }

    /**
     * Empties the REST client's cookie jar together with the persisted cookies.
     */
    public static void clearCookies() {
        if (AlrevikREST.httpClient != null) {
            ((PersistentCookieJar) AlrevikREST.httpClient.cookieJar()).clear();
        }
    }
}
