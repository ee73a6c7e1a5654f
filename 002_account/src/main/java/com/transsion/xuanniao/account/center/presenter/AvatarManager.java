/*
 * Maps an avatar URL to a cached image file in the app's external Pictures directory, under
 * OriPicture/avatar, named after the URL's last path segment, and reads, writes, clears or shares
 * that file. Every method first checks OSUtils.sDCardAvailable and does nothing, or returns null,
 * when it fails. toUri builds on toFile and passes the file to a FileProvider whose authority is
 * derived from the package name. Callers share one instance, created by a holder class.
 */
package com.transsion.xuanniao.account.center.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.utils.BitmapUtils;
import com.transsion.xuanniao.account.comm.utils.FileUtil;
import com.transsion.xuanniao.account.comm.utils.OSUtils;

import java.io.File;

/**
 * Description：头像保存转换图片的工具
 */

public class AvatarManager {
    private AvatarManager() {
    }

    /**
     * The JVM loads this holder only on the first call to instance(), so the single AvatarManager
     * is created lazily and only once.
     */
    static class SingletonInnerHolder {
        static AvatarManager instance = new AvatarManager();
    }

    public static AvatarManager instance() {
        return SingletonInnerHolder.instance;
    }

    /**
     * 头像url转Uri
     *
     * @param context
     * @param url     头像url
     * @return
     */
    public Uri toUri(Context context, String url) {
        // When storage is unavailable, toFile returns null, and that null is passed on to
        // OSUtils.getFromFileProvider.
        File file = toFile(context, url);
        // The authority is the package name plus ".xn.fileProvider". A FileProvider only serves
        // files for an authority that is declared for the app.
        String auth = context.getPackageName() + ".xn.fileProvider";
        return OSUtils.getFromFileProvider(context, auth, file);
    }

    /**
     * 从缓存中获取头像，网络图片
     * @param context
     * @param url     头像url
     * @return
     */
    public Bitmap getCache(Context context, String url) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            if(OSUtils.sDCardAvailable(context)) {
                // The substring starts at the last "/", so the name keeps the slash. For example,
                // ".../p/a.jpg" gives "/a.jpg", and the path ends in "avatar//a.jpg".
                String name = url.substring(url.lastIndexOf("/"));
                String fileUri = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + "/OriPicture/avatar" + "/" + name;
                // Decodes whatever saveAvatar wrote for the same url. The method returns null when
                // the url is empty or storage is unavailable.
                bitmap = BitmapUtils.decodeFile(fileUri);
            }
        }
        return bitmap;
    }

    /**
     * 获取头像文件
     *
     * @param context
     * @param url     头像url
     * @return
     */
    public File toFile(Context context, String url) {
        if(!OSUtils.sDCardAvailable(context)){
            return null;
        }
        // The url must be non-null, because it is used without an empty check. A url with no "/"
        // gives lastIndexOf -1, and substring(-1) throws.
        String name = url.substring(url.lastIndexOf("/"));
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/OriPicture/avatar" + "/" + name);
    }

    /**
     * 清空缓存
     * @param context
     */
    public void clearCache(Context context) {
        if(!OSUtils.sDCardAvailable(context)){
            return;
        }
        // This is the same directory that toFile, getCache and saveAvatar use, so clearing it
        // removes every cached avatar.
        File dirFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/OriPicture/avatar" + "/");
        //递归删除
        if (dirFile.exists()) {
            FileUtil.deleteDirWithFile(dirFile);
        }
    }

    /**
     * 保存网络头像
     *
     * @param context
     * @param url
     * @param saveBitmap
     */
    public void saveAvatar(Context context, String url, BitmapUtils.SaveBitmap saveBitmap) {
        // The url must contain at least one "/", because its name comes from the last segment.
        // Otherwise nothing is saved.
        if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1) {
            if(!OSUtils.sDCardAvailable(context)){
                return;
            }
            String name = url.substring(url.lastIndexOf("/"));
            File startFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + "/OriPicture/avatar" + "/" + name);
            if (!startFile.exists()) {
                // Creates the avatar directory on the first save so the writer has a place to put
                // the file.
                startFile.getParentFile().mkdirs();
            }
            String savePath = startFile.getPath();
            // Passes the url, the target path and the caller's callback on to
            // BitmapUtils.saveBitmap.
            BitmapUtils.saveBitmap(url, savePath, saveBitmap);
        }
    }

    /**
     * 保存头像
     *
     * @param context
     * @param url
     * @param bitmap
     */
    public void saveAvatar(Context context, String url, Bitmap bitmap) {
        if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1) {
            if(!OSUtils.sDCardAvailable(context)){
                return;
            }
            // A null bitmap is ignored, so no empty file is written.
            if (bitmap == null) {
                return;
            }
            String name = url.substring(url.lastIndexOf("/"));
            File startFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + "/OriPicture/avatar" + "/" + name);
            if (!startFile.exists()) {
                startFile.getParentFile().mkdirs();
            }
            String savePath = startFile.getPath();
            // Writes the bitmap as PNG to the path that getCache and toFile compute, so a later
            // getCache with the same url reads it back.
            BitmapUtils.saveBitmapPng(savePath, bitmap);
        }
    }
}
