/*
 * Loads either a single certificate or a PKCS12 bundle from a raw resource into a KeyStore. From
 * that store it builds an X509TrustManager and a TLS SSLSocketFactory, which the getters return.
 * Both init methods end in initTrust, which writes the two fields the getters share. An init
 * method must run before the getters. Any failure is only logged, and the fields it did not reach
 * keep their earlier values, null on a first call.
 */
package com.alrevik.kitapyurdulibrary.rest;

import android.content.Context;

import com.alrevik.kitapyurdulibrary.utils.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the pinned certificate, a trust manager and an SSL socket factory from a certificate
 * kept under res/raw. When the resource cannot be read the getters return null.
 */
public class SSLPinning implements ISSLPinning {

    public static final String TAG = "SSLPinning";

    private Certificate certificate;
    private X509TrustManager trustManager;
    private SSLSocketFactory sslSocketFactory;

    @Override
    public void initSSLDefaultWithCer(Context context, int resId) {
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(context.getResources().openRawResource(resId));
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // A failure before this point changes nothing; a failure after it leaves certificate
            // set while trustManager and sslSocketFactory keep their earlier values.
            certificate = certificateFactory.generateCertificate(inputStream);

            // A KeyStore holding only the pinned certificate
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty store, which is required before an entry
            // can be set.
            keyStore.load(null, null);
            // The alias is only a label inside this in-memory store.
            keyStore.setCertificateEntry("ca", certificate);
            initTrust(keyStore, null);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        } finally {
            closeQuietly(inputStream);
        }
    }

    @Override
    public void initSSLPKCS12WithP12(Context context, int resId, String clientPass) {
        InputStream inputStream = null;
        try {
            // A null password becomes an empty array, so load and init still receive a char array.
            char[] password = clientPass == null ? new char[0] : clientPass.toCharArray();
            inputStream = new BufferedInputStream(context.getResources().openRawResource(resId));
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // A wrong password makes load throw, and the catch below only logs it.
            keyStore.load(inputStream, password);

            Enumeration<String> aliases = keyStore.aliases();
            // Takes the first alias that holds a certificate, but only while the field is null, so
            // after an earlier successful call the old certificate is kept and no alias is read.
            while (certificate == null && aliases.hasMoreElements()) {
                certificate = keyStore.getCertificate(aliases.nextElement());
            }

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same password unlocks the bundle's private keys, which become the key managers
            // passed to the TLS context.
            keyManagerFactory.init(keyStore, password);
            initTrust(keyStore, keyManagerFactory.getKeyManagers());
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        } finally {
            closeQuietly(inputStream);
        }
    }

    @Override
    public Certificate getCertificate() {
        return certificate;
    }

    @Override
    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * Makes the trust manager and the socket factory that trust the certificates of the key store.
     */
    private void initTrust(KeyStore keyStore, KeyManager[] keyManagers) throws GeneralSecurityException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        // Keeps the first X509TrustManager the factory returns; if there is none, trustManager
        // stays as it was and the socket factory is still built.
        for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                trustManager = (X509TrustManager) manager;
                break;
            }
        }
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // initSSLDefaultWithCer passes null keyManagers, leaving them to the provider default; a
        // null SecureRandom likewise uses the provider's default source.
        sslContext.init(keyManagers, trustManagerFactory.getTrustManagers(), null);
        sslSocketFactory = sslContext.getSocketFactory();
    }

    /**
     * The null check covers openRawResource throwing before the stream was assigned, and close
     * errors are ignored.
     */
    private static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }
}
