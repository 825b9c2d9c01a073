/*
 * Builds one shared Retrofit client for the server and sends the two request types through it. The
 * constructor reads the base URL from SdkPreferences and builds an OkHttp client that, outside
 * staging, trusts only the certificates in a bundled BKS key store. fetchConfig and sendPayload
 * both need a stored encryption key and tracker ID, and they return without calling back if either
 * is missing. Otherwise each enqueues an asynchronous call whose result reaches the given
 * callback. sendPayload also computes a token over the serialized body and sends it in a header.
 */
package com.sec.aegis.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sec.aegis.R;
import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.constants.AegisConstants;
import com.sec.aegis.database.SdkPreferences;
import com.sec.aegis.utils.AppLogger;
import com.sec.aegis.utils.HMacUtility;
import com.sec.aegis.utils.SDKAuthenticator;
import com.sec.aegis.utils.SDKUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Created lazily by getInstance. The Context passed on the first call fixes the base URL and
     * trust store for as long as this instance lives.
     */
    private static ApiClient instance;
    private static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Built once in the constructor. The base URL read at that point is not read again, so a later
     * change in preferences does not reach this client.
     */
    private Retrofit retrofit;
    // The body is sent with the same Gson that signs it, so the token matches what goes out.
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private SdkPreferences preferenceManager;

    private ApiClient(Context context) {
        preferenceManager = SdkPreferences.getInstance(context);

        // The server address comes from stored preferences, so the staging flag and any URL
        // settings must be saved before the first getInstance call.
        String baseUrl = SDKUtils.getAegisServerURL(preferenceManager);
        OkHttpClient httpClient = createHttpClient(context);
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();
    }

    // Public static method to get the singleton instance
    public static synchronized ApiClient getInstance(Context context) {
        // getInstance is synchronized, so concurrent first callers still create only one instance.
        // Later calls ignore their Context argument.
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    private OkHttpClient createHttpClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        SSLSocketFactory sslFactory = null;
        X509TrustManager x509TrustManager = null;

        // Trust only the certificates in the bundled key store
        try {
            // Opening and loading the raw key store can throw IOException, CertificateException or
            // KeyStoreException, which the catch below handles.
            InputStream trustStoreStream = context.getResources().openRawResource(R.raw.aegis_ssl_cert);
            KeyStore trustStore = KeyStore.getInstance("BKS");
            // The key store password is whatever SDKAuthenticator.stringDecryptor returns for this
            // literal. If the password is wrong, load throws IOException.
            trustStore.load(trustStoreStream, SDKAuthenticator.stringDecryptor("61656769734032303138").toCharArray());
            trustStoreStream.close();

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            // Initialising with this key store makes the trust manager accept only chains that end
            // at its certificates, not at the system CA set.
            trustManagerFactory.init(trustStore);

            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // OkHttp's sslSocketFactory(factory, trustManager) needs the X509TrustManager behind
            // the factory, so exactly one X509 manager is required. Any other shape throws
            // IllegalStateException, which is not in the catch list and so leaves the constructor.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            x509TrustManager = (X509TrustManager) trustManagers[0];


            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            sslFactory = sslContext.getSocketFactory();

        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException |
                 KeyManagementException e) {
            // The failure is only logged, and building the HTTP client continues with whatever was
            // set before the exception.
            AppLogger.printStacktrace(e);
        }
        // Both branches set the same connect and read timeouts, in seconds, from AegisConstants.
        // Only the non-staging branch installs the key-store socket factory, so with staging
        // enabled connections use the platform's default trust.
        builder = !preferenceManager.isEnableStaging() ?
                builder.connectTimeout(AegisConstants.connectTimeout.intValue(), TimeUnit.SECONDS)
                        .readTimeout(AegisConstants.readTimeout.intValue(), TimeUnit.SECONDS)
                        .sslSocketFactory(sslFactory, x509TrustManager) : builder.connectTimeout(AegisConstants.connectTimeout.intValue(), TimeUnit.SECONDS)
                .readTimeout(AegisConstants.readTimeout.intValue(), TimeUnit.SECONDS);

        return builder.build();
    }


    public void fetchConfig(Callback<GetConfigBean> callback) {

        // The key is only checked here and is not sent. The config request needs just the tracker
        // ID in the path and the SDK version as a query parameter.
        String encryptionKey = preferenceManager.getEncryptionKey();
        String trackerId = preferenceManager.getTrackerId();


        // If a value is missing, the callback is never invoked, so a RetryCallback passed in gets
        // no failure and schedules no retry.
        if (encryptionKey == null || encryptionKey.isEmpty() || TextUtils.isEmpty(trackerId)) {
            AppLogger.error(TAG, "Encryption Key or Tracker ID  is NULL");
            return;
        }


        EndPointInterface service = retrofit.create(EndPointInterface.class);
        Call<GetConfigBean> call = service.getConfig(trackerId, SDKUtils.getAegisSDKVersionName());

        call.enqueue(callback);
    }

    /**
     * Requires a payload whose user attributes carry a non-empty device timestamp, because that
     * value becomes the log_time header.
     */
    public void sendPayload(Callback<PayloadBean.Response> callback, PayloadBean payloadBean) {

        if (payloadBean != null && payloadBean.getUserAttributes() != null && payloadBean.getUserAttributes().getDeviceTs() != null &&
                !payloadBean.getUserAttributes().getDeviceTs().isEmpty()) {

            String encryptionKey = preferenceManager.getEncryptionKey();
            String trackerId = preferenceManager.getTrackerId();

            if (encryptionKey == null || encryptionKey.isEmpty() || TextUtils.isEmpty(trackerId)) {
                AppLogger.error(TAG, "Encryption Key or Tracker ID  is NULL");
                return;
            }


            EndPointInterface service = retrofit.create(EndPointInterface.class);

            String strPayload = gson.toJson(payloadBean);

            // The token is computed from the exact JSON string produced on the line above, using
            // the encryption key already checked as non-empty.
            String security_token = HMacUtility.encrypt(strPayload, preferenceManager.getEncryptionKey());


            // Header values: pf_token comes from preferences, security_token is the token just
            // computed, and log_time is the device timestamp. The tracker ID fills the path, and
            // payloadBean is serialized again by the converter as the body.
            Call<PayloadBean.Response> call = service.sendEvent(preferenceManager.getPfToken(), security_token, payloadBean.getUserAttributes().getDeviceTs(), trackerId, payloadBean);

            call.enqueue(callback);
        } else {
            // Without a device timestamp the payload is dropped with only an info log, and the
            // callback is never called.
            AppLogger.info(TAG, "Couldn't send payload to server as log_time is not available");
        }
    }
}
