/*
 * Lets the user pick an avatar and saves it as a 512 by 512 JPEG. The host activity must forward
 * its permission and activity results here. checkPermission may ask for the camera permission, and
 * a grant opens the picker dialog. The dialog starts either the camera, which writes to camera.jpg
 * beside outFile through a FileProvider URI, or a gallery picker. onActivityResult then decodes
 * the chosen image, crops and scales it, writes it and calls Result.onFinish. imageUri and
 * currentPhotoPath carry state across the camera round trip, and both have getters and setters.
 */
package com.transsion.xuanniao.account.center.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.utils.OSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a new avatar from the camera or the gallery and writes it, cut to a centred square, as a
 * JPEG to outFile. Results of request codes it did not start are ignored.
 */
public class PortraitHelp {
    private static final int REQ_CAMERA = 3001;
    private static final int REQ_GALLERY = 3002;
    private static final int REQ_PERMISSION = 3003;
    /**
     * Edge length in pixels of the saved avatar. Every square crop is scaled to this size, so a
     * 300-pixel crop is scaled up.
     */
    private static final int SIZE = 512;
    private final Activity activity;
    private final Result result;
    private File outFile;
    private String currentPhotoPath;
    private Uri imageUri;

    public PortraitHelp(Activity activity, Result result) {
        this.activity = activity;
        this.result = result;
        // getExternalFilesDir returns null when shared storage is unavailable, so the cache dir is
        // used instead and outFile always has a parent.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        outFile = new File(dir != null ? dir : activity.getCacheDir(), "portrait.jpg");
    }

    /** True when the camera may be used; else asks for it and goes on in onRequestPermissionsResult. */
    public boolean checkPermission() {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQ_PERMISSION);
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array or a denial does nothing, so the picker opens only after a grant.
        if (requestCode == REQ_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showAvatarSelection();
        }
    }

    public void showAvatarSelection() {
        String[] items = {activity.getString(R.string.xn_take_photo), activity.getString(R.string.xn_from_album)};
        // which is the index into items: 0 is the camera entry, and any other index is the
        // gallery.
        new AlertDialog.Builder(activity).setItems(items, (dialog, which) -> {
            if (which == 0) {
                File photo = new File(outFile.getParentFile(), "camera.jpg");
                currentPhotoPath = photo.getPath();
                // The URI is kept in imageUri because onActivityResult reads the camera photo from
                // it, not from the result Intent.
                imageUri = OSUtils.getFromFileProvider(activity, activity.getPackageName() + ".xn.fileProvider", photo);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, REQ_CAMERA);
            } else {
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_GALLERY);
            }
        }).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || (requestCode != REQ_CAMERA && requestCode != REQ_GALLERY)) {
            return;
        }
        // For the gallery, the Intent or its data may be missing, and then nothing happens.
        Uri source = requestCode == REQ_CAMERA ? imageUri : (data == null ? null : data.getData());
        if (source == null) {
            return;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            // If the stream is not an image, decodeStream returns null and the next line throws.
            // The catch below takes that, so onFinish is not called.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Example: a 4000 by 3000 photo gives side 3000 and offsets (500, 0), so the middle
            // 3000 by 3000 is kept and then scaled to 512 by 512.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            try (OutputStream out = new FileOutputStream(outFile)) {
                // JPEG quality is 90, and any earlier outFile is overwritten.
                Bitmap.createScaledBitmap(square, SIZE, SIZE, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // onFinish runs only after the output stream has closed, so the file is complete when
            // the callback reads it.
            result.onFinish(outFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getOutFile() {
        return outFile;
    }

    public void setOutFile(File outFile) {
        this.outFile = outFile;
    }

    public void removeOutFile() {
        // This deletes whatever file outFile points to now, which setOutFile may have changed, and
        // the return value is ignored.
        outFile.delete();
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public void setCurrentPhotoPath(String path) {
        currentPhotoPath = path;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri uri) {
        imageUri = uri;
    }

    public interface Result {
        void onFinish(File outFile);
    }
}
