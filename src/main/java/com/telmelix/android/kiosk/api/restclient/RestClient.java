/*
 * Sends HTTPS requests through HttpURLConnection and returns each response body as a byte array.
 * The get, post, put, patch and delete helpers fill parallel arrays of header names and values
 * from the enums at the bottom. They hand these to readRequest when there is no body, or to
 * writeRequest when there is one. Both open a connection, apply the headers through
 * addRequestProperties, read the reply through getResponseData and disconnect in a finally block.
 * Error statuses do not throw; their body is returned just like a success body.
 */
package com.telmelix.android.kiosk.api.restclient;

import android.os.Build;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class RestClient {
    private static final String LOG_CLASS = RestClient.class.getSimpleName();
    private static RestClient instance = null;

    private RestClient() {

    }

    /**
     * Creates the single shared instance on the first call; it holds no per-request state.
     */
    public static RestClient getInstance() {
        if (instance == null) {
            instance = new RestClient();
        }
        return instance;
    }

    // ++++++++++++++++ Additional Read +++++++++++++++++++

    public byte[] get(String url) throws Exception {
        // A start and end of 0 and 0 fail isValidRange, so no Range header is sent and the length
        // check below is skipped.
        return get(url, 0, 0);
    }

    public byte[] get(String url, long start, long end) throws Exception {
        return get(url, "", start, end);
    }

    public byte[] get(String url, String userAgent, long start, long end) throws Exception {
        byte[] data = get(url,
                new String[]{RequestProperty.USER_AGENT.property,
                        RequestProperty.CONTENT_TYPE.property,
                        RequestProperty.ACCEPT.property,
                        RequestProperty.RANGE.property},
                new String[]{userAgent,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue,
                        getRangePropertyValue(start, end)});

        // For a valid range the reply must hold exactly end - start + 1 bytes, or null is
        // returned. For example, start 0 and end 99 send bytes=0-99 and require 100 bytes, so a
        // server that ignores Range and returns the whole resource yields null.
        if (isValidRange(start, end) &&
                (data == null || data.length < 1 || end - start + 1 != data.length)) {
            data = null;
        }
        return data;
    }

    public byte[] get(String url, String[] key, String[] value) throws Exception {
        return readRequest(RequestMethod.GET, key, value, url);
    }

    // ++++++++++++++++ Additional Read +++++++++++++++++++

    // ---------------- Additional Write ------------------

    public byte[] post(String url, String body) throws Exception {
        return writeRequest(RequestMethod.POST,
                new String[]{RequestProperty.CONTENT_TYPE.property, RequestProperty.ACCEPT.property},
                new String[]{RequestPropertyValue.APPLICATION_JSON.propertyValue,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue},
                url,
                body);
    }

    /**
     * The boundary must be the one MultipartRequest wrote into the body, or the server cannot
     * split the parts. Caching is off for this upload, while the string-body methods pass true.
     */
    public byte[] postMultipart(String url, byte[] body, String boundary) throws Exception {
        return writeRequest(RequestMethod.POST,
                new String[]{RequestProperty.CONTENT_TYPE.property, RequestProperty.ACCEPT.property},
                new String[]{RequestPropertyValue.MULTIPART_FORM_DATA.propertyValue + "; boundary=" + boundary,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue},
                url,
                body, false);
    }

    public byte[] put(String url, String body) throws IOException {
        return writeRequest(RequestMethod.PUT,
                new String[]{RequestProperty.CONTENT_TYPE.property, RequestProperty.ACCEPT.property},
                new String[]{RequestPropertyValue.APPLICATION_JSON.propertyValue,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue},
                url,
                body);
    }

    public byte[] patch(String url, String body) throws IOException {
        // Sent as a POST carrying an X-HTTP-Method-Override: PATCH header instead of a PATCH
        // request, so the server must honour that header.
        return writeRequest(RequestMethod.POST,
                new String[]{RequestProperty.HTTP_METHOD_OVERRIDE.property,
                        RequestProperty.CONTENT_TYPE.property,
                        RequestProperty.ACCEPT.property},
                new String[]{RequestMethod.PATCH.method,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue},
                url,
                body);
    }

    public byte[] delete(String url, String body) throws IOException {
        return writeRequest(RequestMethod.DELETE,
                new String[]{RequestProperty.CONTENT_TYPE.property, RequestProperty.ACCEPT.property},
                new String[]{RequestPropertyValue.APPLICATION_JSON.propertyValue,
                        RequestPropertyValue.APPLICATION_JSON.propertyValue},
                url,
                body);
    }

    // ---------------- Additional Write ------------------

    // ++++++++++++++++ Main Read +++++++++++++++++++

    public byte[] readRequest(RequestMethod method,
                              String[] key,
                              String[] value,
                              String requestUrl) throws IOException {
        // An empty certificate means no custom SSLContext is built, so the connection keeps its
        // default socket factory.
        return readRequest(method, key, value, requestUrl, "", "");
    }
    public byte[] readRequest(RequestMethod method,
                              String[] key,
                              String[] value,
                              String requestUrl,
                              String certificate, String alias) throws IOException {
        // The certificate is stored in a fresh key store and used as both key and trust material.
        // If any setup step throws, the request is not sent and an IOException is thrown.
        SSLContext sslContext = null;
        if (!TextUtils.isEmpty(certificate)) {
            try {
                if (TextUtils.isEmpty(alias)) {
                    alias = "alias";
                }
                CertificateFactory cf = null;
                // Below Android N the X.509 factory is requested explicitly from the BC provider;
                // from N onward the default provider is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    cf = CertificateFactory.getInstance("X.509", "BC");
                } else {
                    cf = CertificateFactory.getInstance("X.509");
                }
                // The string is turned into bytes in the platform default charset and must hold
                // one X.509 certificate that CertificateFactory can parse, such as PEM text.
                InputStream caInput = new ByteArrayInputStream(certificate.getBytes());
                X509Certificate ca = (X509Certificate) cf.generateCertificate(caInput);

                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty in-memory key store, which then holds only
                // this certificate under the alias.
                keyStore.load(null);
                keyStore.setCertificateEntry(alias, ca);

                KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                kmf.init(keyStore, null);
                KeyManager[] keyManagers = kmf.getKeyManagers();

                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                tmf.init(keyStore);
                TrustManager[] trustManagers = tmf.getTrustManagers();

                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(keyManagers, trustManagers, null);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        // The cast requires an https URL; for an http URL openConnection returns a plain
        // HttpURLConnection and the cast throws ClassCastException.
        HttpsURLConnection urlConnection =
                (HttpsURLConnection) URI.create(requestUrl)
                        .toURL()
                        .openConnection();
        try {

            // The method, socket factory and headers must all be set before getResponseData runs,
            // because reading the response code sends the request.
            urlConnection.setRequestMethod(method.method);
            if (sslContext != null) {
                urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            addRequestProperties(urlConnection, key, value);

            return getResponseData(urlConnection);
        } finally {
            urlConnection.disconnect();
        }
    }

    // ++++++++++++++++ Main Read +++++++++++++++++++

    // ---------------- Main Write ------------------

    public byte[] writeRequest(RequestMethod method,
                               String[] key,
                               String[] value,
                               String requestUrl,
                               String message) throws IOException {
        // String bodies are always encoded as UTF-8 and sent with caching enabled.
        return writeRequest(method, key, value, requestUrl, message.getBytes("UTF-8"), true);
    }

    private byte[] writeRequest(RequestMethod method,
                                String[] key,
                                String[] value,
                                String requestUrl,
                                byte[] data,
                                boolean isCache) throws IOException {
        URL url = null;
        try {
            // URI.create rejects strings that contain characters illegal in a URI, such as
            // unescaped spaces; the URL constructor does not check for them and is tried instead.
            url = URI.create(requestUrl).toURL();
        } catch (Exception e) {
            url = new URL(requestUrl);
        }
        HttpsURLConnection urlConnection =
                (HttpsURLConnection) url.openConnection();
        try {

            urlConnection.setRequestMethod(method.method);
            urlConnection.setUseCaches(isCache);
            // setDoOutput must be on before getOutputStream is called, and the whole body is
            // written before the response is read.
            urlConnection.setDoOutput(true);

            addRequestProperties(urlConnection, key, value);

            IOUtils.writeStream(urlConnection.getOutputStream(), data);

            return getResponseData(urlConnection);
        } finally {
            urlConnection.disconnect();
        }
    }

    // ---------------- Main Write ------------------

    private byte[] getResponseData(HttpURLConnection urlConnection) throws IOException {
        InputStream inputStream;

        // get error stream if response status code is between 400 and 599
        int responceCode = urlConnection.getResponseCode();
        // If the connection supplies no error stream for these codes, getInputStream is tried
        // instead.
        if (responceCode >= HttpURLConnection.HTTP_BAD_REQUEST &&
                responceCode < 600) {
            inputStream = urlConnection.getErrorStream();
            if (inputStream == null) {
                inputStream = urlConnection.getInputStream();
            }
        } else {
            inputStream = urlConnection.getInputStream();
        }

        // The body is read the same way for every status code, and the code itself is not
        // returned, so callers see only the bytes.
        return IOUtils.readStream(new BufferedInputStream(inputStream));
    }

    private void addRequestProperties(HttpURLConnection urlConnection,
                                      String[] key,
                                      String[] value) {
        // Null arrays, empty arrays or arrays of different lengths add no headers at all, since
        // names and values are paired by index.
        if (key == null || value == null ||
                key.length <= 0 || key.length != value.length) {
            return;
        }

        // add request header properties from parameters
        for (int index = 0, length = key.length; index < length; index++) {
            // A pair with an empty name or value is skipped; this is how the get helpers leave out
            // an empty User-Agent or Range.
            if (!TextUtils.isEmpty(key[index]) &&
                    !TextUtils.isEmpty(value[index])) {
                // add request property to connection
                urlConnection.addRequestProperty(key[index], value[index]);
            }
        }
    }

    private String getRangePropertyValue(long start, long end) {
        if (isValidRange(start, end)) {
            // Both ends are inclusive, so start 10 and end 19 request ten bytes.
            return "bytes=" + start + "-" + end; // "bytes"+ "=" + "start"+ "-" + "end"
        } else {
            return "";
        }
    }

    private boolean isValidRange(long start, long end) {
        // End must be strictly greater than start, so a single-byte range such as 5-5 is never
        // requested.
        return start >= 0 && end > start;
    }


    public enum RequestMethod {
        GET("GET"),
        POST("POST"),
        /**
         * POST_FORM_DATA shares the POST verb. getByName("post") returns POST because POST comes
         * first in values().
         */
        POST_FORM_DATA("POST"),
        PUT("PUT"),
        PATCH("PATCH"),
        DELETE("DELETE");

        private final String method;

        RequestMethod(String method) {
            this.method = method;
        }

        public static RequestMethod getByName(String name) {
            return getByName(name, RequestMethod.POST);
        }

        /**
         * Matching ignores case. A null, empty or unknown name returns the fallback, and the
         * one-argument form falls back to POST.
         */
        public static RequestMethod getByName(String name, RequestMethod fallback) {
            if (!TextUtils.isEmpty(name)) {

                for (RequestMethod method : RequestMethod.values()) {
                    if (name.equalsIgnoreCase(method.method)) {
                        return method;
                    }
                }
            }
            return fallback;
        }
    }

    /**
     * The header values and header names below are held in private fields, so their text is
     * reachable only inside this class.
     */
    public enum RequestPropertyValue {
        APPLICATION_JSON("application/json"),
        MULTIPART_FORM_DATA("multipart/form-data");

        private final String propertyValue;

        RequestPropertyValue(String propertyValue) {
            this.propertyValue = propertyValue;
        }
    }

    public enum RequestProperty {
        CONTENT_TYPE("Content-Type"),
        USER_AGENT("User-Agent"),
        RANGE("Range"),
        ACCEPT("Accept"),
        HTTP_METHOD_OVERRIDE("X-HTTP-Method-Override");

        private final String property;

        RequestProperty(String property) {
            this.property = property;
        }
    }
}
