/*
 * Lazily builds and caches one OkHttpClient and one Retrofit service for the bookshop host. On
 * first use, getServiceInterface creates the AlrevikService proxy from getBaseUrl, the client
 * returned by getClient, and a lenient Gson converter plus a scalars converter. The client adds
 * app_id and version query parameters to every request through a network interceptor. It keeps
 * cookies in shared preferences across runs and pins two bundled certificates for subdomains of
 * the host. On API 21 only, it also installs a socket factory that trusts just the first bundled
 * certificate.
 */
package com.alrevik.kitapyurdulibrary.rest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.main.App;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * <p>
 * The type Alrevik rest.
 */
public class AlrevikREST {
    public static final String TAG = "AlrevikREST";
    /**
     * Retrofit proxy built on the first call to getServiceInterface and reused afterwards.
     */
    private static AlrevikService serviceInstance;
    /**
     * Built once by getClient; any non-null value already here is returned unchanged.
     */
    public static OkHttpClient httpClient;

    public static String PRE_TAG_S = "https://";
    public static String LIVE_URL = "www.bookshop.example/";


    private static OkHttpClient getClient() {

        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // Runs for every outgoing request and reads the package version name each time.
            Interceptor versionHeader = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    String version = getVersion();
                    // For example, with version name 1.2, route=mobile/account becomes
                    // route=mobile/account&app_id=YOUR_APP_ID&version=1.2.
                    HttpUrl modifiedUrl = chain.request().url().newBuilder().addQueryParameter("app_id", "YOUR_APP_ID").addQueryParameter("version", version).build();
                    Request request = chain.request().newBuilder().url(modifiedUrl).build();
                    return chain.proceed(request);
                }
            };

            // As a network interceptor, it also applies to each redirected request that OkHttp
            // follows.
            builder.addNetworkInterceptor(versionHeader);

            //Http istekleri arasında cookielerin korunabilmesi için.

            builder.cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getAppContext())));
            builder.certificatePinner(getCertificatePinner());
            // Only on API level 21 exactly does the client get this custom socket factory; every
            // other version keeps the platform trust store.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                builder.sslSocketFactory(getSSLSocketFactory());
            }


            httpClient = builder.build();
        }
        return httpClient;

    }

    /**
     * Bu metotla hangi sertifikaların sabitlendiği belli oluyor.
     * <p>
     * Burda kullanılan sertifikalar res/raw altında bulunuyor.
     *
     * @return certificate pinner
     */
    private static CertificatePinner getCertificatePinner() {
        // Each SSLPinning object loads one bundled certificate, and a pin is taken from that
        // certificate.
        SSLPinning currentSslPinning = new SSLPinning();
        currentSslPinning.initSSLDefaultWithCer(App.getAppContext(), R.raw.alrevik_20220419);

        SSLPinning nextSslPinning = new SSLPinning();
        nextSslPinning.initSSLDefaultWithCer(App.getAppContext(), R.raw.alrevik_20230501);

        CertificatePinner certificatePinner
                = new CertificatePinner.Builder()
                .add("*.bookshop.example", CertificatePinner.pin(currentSslPinning.getCertificate()))
                .add("*.bookshop.example", CertificatePinner.pin(nextSslPinning.getCertificate()))
                .build();
        return certificatePinner;
    }


    /**
     * Returns an empty string when the package lookup fails, and the version parameter is then
     * sent empty.
     */
    private static String getVersion() {
        Context context = App.getAppContext();
        String mVersionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return mVersionName;
    }

    /**
     * Any exception leaves factory null, and that null is returned to the caller.
     */
    private static SSLSocketFactory getSSLSocketFactory() {
        InputStream caInput = null;
        SSLSocketFactory factory = null;
        try {
            Context context = App.getAppContext();
            caInput = new BufferedInputStream(context.getResources().openRawResource(R.raw.alrevik_20220419));

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } catch (CertificateException e) {
                // A certificate that fails to parse leaves ca null; the stream is closed in either
                // case.
                ca = null;
            } finally {
                try {
                    caInput.close();
                } catch (IOException e) {
                }
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null arguments creates an empty key store that holds the single entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            factory = sslContext.getSocketFactory();

        } catch (Exception ex) {

        }
        return factory;

    }

    /**
     * Method to get the retrofit service
     *
     * @return the service interface
     */
    public static AlrevikService getServiceInterface() {
        // The first call also builds the OkHttp client through getClient.
        if (serviceInstance == null) {

            // Lenient parsing accepts slightly malformed JSON from the server.
            Gson gson = new GsonBuilder().setLenient().create();

            // Retrofit asks converter factories in the order they were added.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .client(getClient())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            serviceInstance = retrofit.create(AlrevikService.class);
        }
        return serviceInstance;
    }

    public static String getBaseUrl() {
        return PRE_TAG_S + LIVE_URL;
    }


}
