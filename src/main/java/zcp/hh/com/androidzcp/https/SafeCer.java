package zcp.hh.com.androidzcp.https;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL for platform servers whose certificate the system does not trust: the server certificate
 * is shipped as the asset {@link #CER_ASSET}.
 */
public final class SafeCer {
    public static final String CER_ASSET = "server.cer";

    private SafeCer() {
    }

    /**
     * A socket factory that trusts the certificate in the assets, or null when there is no such
     * asset or it cannot be read (the caller then keeps the default).
     */
    public static SSLSocketFactory getSSLContext(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(CER_ASSET);
            Certificate cer = CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty store, which is required before any entry can be
            // set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("server", cer);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Only trust managers are given: no client certificate and default randomness. The
            // factory trusts the shipped certificate alone, not the system ones.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (IOException | GeneralSecurityException e) {
            // A missing asset and an unreadable certificate both end here as null.
            return null;
        } finally {
            // in is null only when the asset could not be opened.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
