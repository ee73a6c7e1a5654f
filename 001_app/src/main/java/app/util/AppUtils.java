/*
 * Static helpers for TLS setup, RSA encryption, file handling, certificate hex formatting,
 * calendar arithmetic and server URLs. HttpClient uses the three TLS factories together with
 * toHexString, which formats the signing-certificate digest. getFileFromUri resolves a Uri to a
 * path and falls back to copyUriToTempFile, whose cleanup rests on closeQuietly.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AppUtils {

    public static SSLSocketFactory createTrustSocketFactory() {
        try {
            // Passing null key and trust managers makes init use the platform defaults; any
            // failure is rethrown unchecked, so building HttpClient fails instead of going on
            // without a socket factory.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // default trust managers of the platform
            sslContext.init(null, null, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The platform's default trust manager, which OkHttp needs beside the socket factory.
     */
    public static X509TrustManager createTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // A null KeyStore loads the system default CA store, and the first manager the factory
            // returns is cast to X509TrustManager.
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * Maps 3 to "phone" and 2 to "email"; every other value, including 0 and 1, gives "userName".
     */
    public static String getAccountType(int accountType) {
        if (accountType == 3) {
            return "phone";
        }  else if (accountType == 2) {
            return "email";
        } else {
            return "userName";
        }
    }



    /**
     * RSA 加密
     * *
     *
     * @param pubKeyStr 公钥
     */
    public static String rsaEncrypt(String text, String pubKeyStr) throws Exception {
        Cipher cipher = null;
        // The key string is Base64 of an X.509-encoded public key; the text is UTF-8 encoded and
        // padded with PKCS#1 v1.5, so it may hold at most the key size in bytes minus 11, e.g. 117
        // bytes for a 1024-bit key, or doFinal throws.
        byte[] decoded = Base64.decode(pubKeyStr.getBytes(), Base64.DEFAULT);
        RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }


    /**
     * 递归删除指定目录下的所有文件
     */
    public static boolean deleteRecursive(File path) {
        // A missing path and a plain file both return false; only directories are deleted.
        if (!path.exists()) {
            return false;
        }
        if (path.isDirectory()) {
            // The walk stops at the first child that cannot be deleted and returns false, leaving
            // the rest in place; entries that are neither file nor directory are skipped.
            for (File child : path.listFiles()) {
                if (child.isFile()) {
                    boolean deleted = false;
                    if (child.exists() && child.isFile()) {
                        deleted = child.delete();
                    }
                    if (!deleted) {
                        return false;
                    }
                } else if (child.isDirectory()) {
                    if (!deleteRecursive(child)) {
                        return false;
                    }
                }
            }
            // The directory itself goes last, after its children, because File.delete fails on a
            // non-empty directory.
            return path.delete();
        }
        return false;
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            // Any Throwable from close is swallowed, so cleanup paths never throw.
            c.close();
        } catch (Throwable e) {
        }
    }

    /**
     * 根据Uri返回一个File对象
     *
     * @param uri 图片的URI
     * @return 图片的File对象
     */



    public static File getFileFromUri(Context context, ContentResolver contentResolver, Uri uri) {
        if (uri == null) return null;
        // A file Uri maps straight to its path with no existence check; schemes other than file
        // and content return null.
        boolean isFile = "file".equals(uri.getScheme());
        if (isFile) {
            return new File(uri.getPath());
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME};
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, proj, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // For Uris starting with the prefix checked here, the display-name column, a
                    // file name rather than a full path, is read instead of the DATA column.
                    int index = uri.toString().startsWith("content://com.google.android.gallery3d") ? cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index != -1) {
                        String filePath = cursor.getString(index);
                        if (!TextUtils.isEmpty(filePath)) {
                            return new File(filePath);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the query falls back to copying the content
                // into a cache file; a SecurityException, a missing row or an empty path gives
                // null.
                return copyUriToTempFile(context, contentResolver, uri);
            } catch (SecurityException e) {
                // Ignore
            } finally {
                // Runs on every exit, including the returns inside try and catch, so the cursor is
                // always closed.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;

    }

    public static File copyUriToTempFile(Context context, ContentResolver contentResolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        FileInputStream copyFrom = null;
        FileOutputStream copyTo = null;
        try {
            // Opened read-only; a FileNotFoundException is an IOException and returns null, and
            // copyTo is still null there, so its closeQuietly does nothing.
            ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // Closing this stream closes the descriptor too.
            copyFrom = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
        } catch (IOException e1) {
            closeQuietly(copyFrom);
            closeQuietly(copyTo);
            return null;
        }

        String copyPath;
        try {
            final File uploadFileDir = context.getCacheDir();
            // Creates a uniquely named file with prefix "image" and suffix "tmp" in the cache
            // directory; it is not deleted here, so the caller owns it.
            File tempFile = File.createTempFile("image", "tmp", uploadFileDir);
            copyPath = tempFile.getAbsolutePath();
            copyTo = new FileOutputStream(copyPath);
        } catch (IOException e1) {
            closeQuietly(copyFrom);
            closeQuietly(copyTo);
            return null;
        } catch (RuntimeException e1) {
            closeQuietly(copyFrom);
            closeQuietly(copyTo);
            throw e1;
        }

        // Copies in 4096-byte chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[4096];
        int byteCount = 0;
        try {
            while ((byteCount = copyFrom.read(buffer)) != -1) {
                copyTo.write(buffer, 0, byteCount);
            }
        } catch (IOException e) {
            closeQuietly(copyFrom);
            closeQuietly(copyTo);
            return null;
        } catch (RuntimeException e) {
            closeQuietly(copyFrom);
            closeQuietly(copyTo);
            throw e;
        }

        // Both streams are closed only after the copy finishes, and the returned File points at
        // the finished copy.
        File file = new File(copyPath);
        closeQuietly(copyFrom);
        closeQuietly(copyTo);
        return file;
    }

    public static String toHexString(byte[] b) {  //将签名数组转换成字符串
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // A byte widens with its sign, e.g. 0xAB becomes -85 and "ffffffab", trimmed below to
            // "ab"; 0x05 gives "5", padded to "05"; so {0x05, 0xAB} yields "05:AB".
            int value = b[i];
            String hex = Integer.toHexString(value);
            int L = hex.length();
            if (L == 1) {
                hex = "0" + hex;
            }
            if (L > 2) {
                hex = hex.substring(L - 2, L);
            }
            sb.append(hex.toUpperCase());//生成大写的字符串
            if (i < b.length - 1) {  //最后末尾不加：
                sb.append(':');
            }
        }
        return sb.toString();
    }

    /**
     * 根据年月获取天数
     *
     * @param year  年
     * @param month 月
     * @return 天数
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        // month is 1-based here; day 1 is set before rolling so a current day such as 31 cannot
        // push the date into the next month.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Rolling day 1 back by one wraps to the last day of the same month without changing the
        // month, e.g. month 4 gives 30 and month 2 of a leap year gives 29.
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 当前年.
     *
     * @return the int
     */
    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月.
     *
     * @return the int
     */
    public static int getCurrentMonth() {
        // Calendar.MONTH is zero-based, so January returns 0, unlike the 1-based month
        // getDaysInMonth expects.
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * 当前天（日）.
     *
     * @return the int
     */
    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The server's base address, e.g. "http://127.0.0.1:8080", comes from the system property
     * HOST_PROPERTY; the path is appended to it. Concatenation turns null into the text "null".
     */
    public static String hostUrl(String path) {
        // When the property is unset, the empty default leaves only the path, e.g. "/login" stays
        // "/login".
        return System.getProperty(HOST_PROPERTY, "") + path;
    }

    public static final String HOST_PROPERTY = "xuanniao.host";


}
