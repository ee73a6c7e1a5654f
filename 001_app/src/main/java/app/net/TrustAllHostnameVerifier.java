package app.net;

import app.util.AppUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Matches the hostname against the session's certificate as the platform's default verifier does.
 */
public final class TrustAllHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return AppUtils.createHostnameVerifier().verify(hostname, session);
    }
}
