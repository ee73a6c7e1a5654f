/*
 * Every check and the accepted-issuer list are forwarded to one platform default trust manager,
 * and any CertificateException it throws reaches the caller unchanged.
 */
package app.net;

import app.util.AppUtils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Checks client and server chains as the platform's default trust manager does.
 */
public final class TrustAllManager implements X509TrustManager {
    /**
     * Created per instance, so each TrustAllManager builds its own factory; a failure there
     * surfaces as a RuntimeException from the constructor.
     */
    public final X509TrustManager platform = AppUtils.createTrustManager();

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
