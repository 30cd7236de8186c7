// Stand-in for the PersistentCookieJar library, written for this project from its callers; the
// library itself is not served by any registry here.
package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * All cookies live in the cache; persistent ones are also kept by the persistor, which fills the
 * cache again when the jar is created.
 */
public class PersistentCookieJar implements CookieJar {

    private final SetCookieCache cache;
    private final SharedPrefsCookiePersistor persistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        this.cache.addAll(persistor.loadAll());
        this.persistor.removeAll(this.cache.removeExpired());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        long now = System.currentTimeMillis();
        List<Cookie> toSave = new ArrayList<>();
        List<Cookie> toRemove = new ArrayList<>();
        for (Cookie cookie : cookies) {
            // A session cookie or an expired one replaces any persisted cookie with its key.
            if (cookie.persistent() && cookie.expiresAt() >= now) {
                toSave.add(cookie);
            } else {
                toRemove.add(cookie);
            }
        }
        persistor.removeAll(toRemove);
        persistor.saveAll(toSave);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        persistor.removeAll(cache.removeExpired());
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : cache.validCookies()) {
            if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }
}
