/*
 * Builds one shared OkHttpClient whose interceptor stamps every outgoing request with common
 * client data. getInstance creates the singleton from the application context; the constructor
 * sets 40-second connect and read timeouts, the interceptor, and the platform default TLS socket
 * factory, trust manager and hostname verifier from AppUtils. On each request the interceptor
 * gathers gaid, language, package name, signing-certificate fingerprint, version name and
 * time-zone offset into a map, serialises it to JSON and Base64-encodes it into a Client-Data
 * header, beside a fresh RequestId, a Timestamp and the stored token as Authorization. The
 * fingerprint is cached in PreferenceStore under signKey.
 */
package app.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import app.store.PreferenceStore;
import app.util.AppUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.json.Tson;
import com.transsion.xuanniao.lib.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    public static volatile HttpClient instance;
    public OkHttpClient client;

    /**
     * Double-checked locking relies on volatile; the first caller's application context is kept.
     */
    public static HttpClient getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The interceptor captures this context, so every later request reads resources, package data
     * and preferences through it.
     */
    public HttpClient(final Context context) {
        client = new OkHttpClient.Builder()
                .connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .addInterceptor(createInterceptor(context))
                .sslSocketFactory(AppUtils.createTrustSocketFactory(), AppUtils.createTrustManager())
                .hostnameVerifier(AppUtils.createHostnameVerifier())
                .build();
    }

    public final Interceptor createInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                okhttp3.Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                HttpUrl.Builder urlBuilder = request.url().newBuilder();
                String requestId = UUID.randomUUID().toString(); // 每次请求 id 要随机。
                String packageName = null;
                try {
                    // The lookup is for the context's own package; on failure packageName stays
                    // null, which flows into pkg_name and the signature lookup below.
                    packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Map<String, String> map = new HashMap<>();
                map.put("app_id", null);
                map.put("gaid", DeviceInfo.getGAId());
                // The xn_language resource overrides the device locale unless it equals "default";
                // then the first configured locale (API 24 and later) or the JVM default supplies
                // a language code such as "en".
                String language = context.getString(R.string.xn_language);
                if ("default".equals(language)) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
                    } else {
                        language = Locale.getDefault().getLanguage();
                    }
                }
                map.put("lang", language);
                map.put("os_type", "1");
                map.put("pkg_name", packageName);
                PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
                // An empty cached value means the fingerprint has not been stored yet, so it is
                // derived from the package signature and written back; a non-empty value skips
                // this work on later requests.
                String signatures = preferenceStore.preferences.getString(preferenceStore.signKey, "");
                if (TextUtils.isEmpty(signatures)) {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = pm.getPackageInfo(
                                packageName, PackageManager.GET_SIGNATURES);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (packageInfo == null) {
                        signatures = "";
                    } else {
                        // Only the first signer is used: its bytes are parsed as X.509 and the
                        // SHA-1 digest of the encoding becomes colon-separated uppercase hex
                        // through AppUtils.toHexString, e.g. digest bytes 0A FF give "0A:FF".
                        byte[] cert = packageInfo.signatures[0].toByteArray();
                        InputStream input = new ByteArrayInputStream(cert);
                        CertificateFactory cf = null;
                        try {
                            cf = CertificateFactory.getInstance("X509");
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        }
                        X509Certificate c = null;
                        try {
                            c = (X509Certificate) cf.generateCertificate(input);
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        }
                        String hexString = null;
                        try {
                            hexString = AppUtils.toHexString(MessageDigest.getInstance("SHA1").digest(c.getEncoded()));
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        }
                        signatures = hexString;
                    }
                    // Persisted so later requests read the fingerprint from preferences.
                    preferenceStore.putString(preferenceStore.signKey, signatures);
                    preferenceStore.apply();
                }
                map.put("pkg_sign", signatures);
                String versionName = null;
                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null if the lookup failed; the key is still put into the map.
                map.put("version", versionName);

                // The offset includes daylight saving at this instant and integer division
                // truncates it to whole hours toward zero, e.g. 19800000 ms (UTC+5:30) gives "5"
                // and -12600000 ms gives "-3".
                String timeZone = String.valueOf(Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / 3600000);
                map.put("timezone", timeZone);
                PreferenceStore tokenStore = PreferenceStore.getInstance(context);
                // Read fresh on every request, so a newly stored token applies at once; an absent
                // token is sent as an empty Authorization header.
                String token = tokenStore.preferences.getString(tokenStore.tokenKey, "");
                // 设置公共参数
                urlBuilder.addQueryParameter("category", null);
                // 重新构建HttpUrl
                HttpUrl httpUrl = urlBuilder.build();
                // NO_PADDING and NO_WRAP keep '=' padding and line breaks out of the header value;
                // Timestamp carries epoch milliseconds taken when the header is built.
                return chain.proceed(
                        builder.addHeader("RequestId", requestId)
                                .addHeader("Client-Data", Base64.encodeToString(
                                        Tson.toJson(map).getBytes(), Base64.NO_PADDING | Base64.NO_WRAP))
                                .addHeader("Timestamp", String.valueOf(System.currentTimeMillis()))
                                .addHeader("Authorization", token)
                                .url(httpUrl)
                                .build());
            }
        };
    }

}
