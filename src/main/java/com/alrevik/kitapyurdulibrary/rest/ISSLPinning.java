package com.alrevik.kitapyurdulibrary.rest;

import android.content.Context;

import java.security.cert.Certificate;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * <p>
 * The interface Iss l pinning.
 */
interface ISSLPinning
{

    /**
     * Init ssl default.
     *
     * @param context the context
     * @param resId   the res id
     */
    void initSSLDefaultWithCer(Context context, int resId);


    /**
     * Init ssl pkcs 12.
     *
     * @param context    the context
     * @param resId      the res id
     * @param clientPass the client pass
     */
    void initSSLPKCS12WithP12(Context context, int resId, String clientPass);


    /**
     * Gets certificate.
     *
     * @return the certificate
     */
    Certificate getCertificate();

    /**
     * Gets trust manager.
     *
     * @return the trust manager
     */
    X509TrustManager getTrustManager();


    /**
     * Gets ssl socket factory.
     *
     * @return the ssl socket factory
     */
    SSLSocketFactory getSSLSocketFactory();


}
