/*
 * Decodes images from Base64 or from files, and writes bitmaps as PNG. It also downloads a URL to
 * a file on a new thread per call, using one shared OkHttpClient, and reports back on the main
 * thread through GlobalHandler.
 */
package com.transsion.xuanniao.account.comm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.transsion.xuanniao.account.comm.net.GlobalHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BitmapUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image. Malformed Base64
        // throws IllegalArgumentException one line earlier.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap decodeFile(String path) {
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    /** Downloads url to savePath on a worker thread; cb gets the path on the main thread (null on failure). */
    public static void saveBitmap(final String url, final String savePath, final SaveBitmap cb) {
        new Thread(() -> {
            String result = null;
            // try-with-resources closes the response, and with it the connection, on every path.
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    File file = new File(savePath);
                    // A savePath with no parent directory makes getParentFile return null. The
                    // resulting exception falls into the catch, and the callback gets null.
                    file.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream()) {
                        // REPLACE_EXISTING overwrites an earlier download at the same path instead
                        // of failing.
                        Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                    result = savePath;
                }
            } catch (Exception e) {
                LogUtils.d("saveBitmap " + e);
            }
            final String path = result;
            if (cb != null) {
                GlobalHandler.getInstance().runInMain(() -> cb.onFinish(path));
            }
        }).start();
    }

    public static void saveBitmapPng(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtils.d("saveBitmapPng " + e);
        }
    }

    public interface SaveBitmap {
        void onFinish(String path);
    }
}
