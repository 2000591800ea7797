/*
 * Part of the stand-in for the kiosk backend (the server the app's APICall talks to). Not app
 * code: the HTTPS side. The app's RestClient casts every connection to HttpsURLConnection, so the
 * stand-in answers over TLS with a self-signed certificate for "localhost" and "api.localhost",
 * made at first start by the JDK's keytool and kept in the stand-in's work folder. trustForClients
 * lets the JVM that runs the app (Robolectric launcher, tests) trust that one certificate on top
 * of the usual ones.
 */
package com.telmelix.android.kiosk.stub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class StubTls {
    public static final String PASSWORD = "changeit";
    public static final String ALIAS = "kiosk-backend-stub";
    /** The names the certificate is made for; both are loopback names. */
    public static final List<String> HOST_NAMES = Collections.unmodifiableList(Arrays.asList("localhost", "api.localhost"));

    private StubTls() {
    }

    /** Loads the stand-in's key store from dir, making it with keytool when it is not there yet. */
    public static KeyStore serverKeyStore(File dir) throws Exception {
        File file = new File(dir, "stub-tls.p12");
        if (!file.isFile()) {
            dir.mkdirs();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost, O=Kiosk backend stand-in",
                    "-ext", "SAN=dns:localhost,dns:api.localhost", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            byte[] out = p.getInputStream().readAllBytes();
            if (p.waitFor() != 0 || !file.isFile()) {
                throw new IOException("keytool failed: " + new String(out));
            }
        }
        return KeyStore.getInstance(file, PASSWORD.toCharArray());
    }

    public static SSLContext serverContext(KeyStore keyStore) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public static X509Certificate certificate(KeyStore keyStore) throws Exception {
        return (X509Certificate) keyStore.getCertificate(ALIAS);
    }

    /**
     * Makes this JVM's HTTPS clients trust the stand-in's certificate besides the usual CAs:
     * HttpsURLConnection's default socket factory and host name check (the app's RestClient),
     * SSLContext.getDefault(), and the default trust store (javax.net.ssl.trustStore, read by
     * clients such as OkHttp that build their own trust manager). Other certificates and names are
     * still checked as before.
     */
    public static synchronized void trustForClients(X509Certificate stubCert) throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        try {
            KeyStore jdk = KeyStore.getInstance(cacerts, PASSWORD.toCharArray());
            for (String a : Collections.list(jdk.aliases())) {
                if (jdk.isCertificateEntry(a)) {
                    trusted.setCertificateEntry(a, jdk.getCertificate(a));
                }
            }
        } catch (Exception e) {
            // no readable JDK CA store: only the stand-in's certificate is added
        }
        trusted.setCertificateEntry(ALIAS, stubCert);

        File storeFile = File.createTempFile("kiosk-stub-truststore", ".p12");
        storeFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(storeFile)) {
            trusted.store(out, PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", storeFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        final X509TrustManager tm = firstX509(tmf.getTrustManagers());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[]{tm}, null);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());

        final HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
            if (HOST_NAMES.contains(host)) {
                try {
                    return stubCert.equals(session.getPeerCertificates()[0]);
                } catch (Exception e) {
                    return false;
                }
            }
            return previous.verify(host, session);
        });
    }

    /** The same, for a JVM other than the stand-in's: reads the certificate from its key store file. */
    public static void trustForClients(File keyStoreFile) throws Exception {
        trustForClients(certificate(KeyStore.getInstance(keyStoreFile, PASSWORD.toCharArray())));
    }

    private static X509TrustManager firstX509(TrustManager[] managers) throws CertificateException {
        for (TrustManager m : managers) {
            if (m instanceof X509TrustManager) {
                return (X509TrustManager) m;
            }
        }
        throw new CertificateException("no X509TrustManager");
    }
}
