/*
 * Lets the user replace their avatar, either from a new camera photo or from a gallery image. The
 * picked image goes to CropImageActivity, which writes a square crop to a timestamped file under
 * oriPictureDir. onActivityResult then shows that crop, decodes it at a reduced size, rewrites the
 * same file as JPEG, and posts the file's extension and byte count to the avatar-upload endpoint
 * with an UploadAvatarCallback. cameraFile and croppedFile pass state between the click handler,
 * cropImage and onActivityResult, and survive recreation through the saved instance state.
 * finishWithAvatar deletes the temporary directory and returns presenter.avatarUrl to the caller
 * with RESULT_OK.
 */
package com.transsion.xuanniao.lib.user.center.view;

import app.net.HttpClient;
import app.net.UrlBuilder;
import app.util.AppUtils;
import app.sdk.lib.core.comm.widget.AuthorizationDialog;
import app.account.sdk.core.comm.listener.BaseClickListener;
import app.usercenter.presenter.UploadAvatarCallback;
import app.usercenter.presenter.UploadPortraitPresenter;
import app.usercenter.presenter.UploadPortraitView;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.json.Tson;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.crop.CropImageActivity;
import com.transsion.xuanniao.lib.model.data.Avatar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

public class UploadPortraitActivity extends BaseActivity implements UploadPortraitView {

  private static final int REQ_PHOTO_GALLERY = 1001;
  private static final int REQ_PHOTO_CAMERA = 1002;
  private static final int PERMISSIONS_REQ_CODE = 1003;
  /**
   * Request code for the crop screen; it differs from the other three so onActivityResult can tell
   * the results apart.
   */
  private static final int REQ_PORTRAIT_CROP = 6709;

  /**
   * Created in onCreate with this activity as its contextProvider; presenter.getActivity() is used
   * later to build the upload call.
   */
  public UploadPortraitPresenter presenter;
  /**
   * Set just before the camera is launched and read again in onActivityResult, so it must hold the
   * same file when the camera returns.
   */
  public File cameraFile;
  /**
   * Set by cropImage before the crop screen starts; onActivityResult overwrites it with the
   * compressed JPEG, and getCroppedFile exposes it.
   */
  public File croppedFile;
  /**
   * Holds both the camera file and the cropped file, so one recursive delete in finishWithAvatar
   * removes every temporary picture.
   */
  public String oriPictureDir = "";

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_upload_portrait);
    presenter = new UploadPortraitPresenter();
    presenter.contextProvider = this;
    findViewById(R.id.takePhoto).setOnClickListener(new PortraitClickListener());
    findViewById(R.id.album).setOnClickListener(new PortraitClickListener());
    findViewById(R.id.back).setOnClickListener(new PortraitClickListener());

    oriPictureDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture";
    // The camera and crop screens may outlive this process; their files come back with the state.
    if (savedInstanceState != null) {
      cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
      croppedFile = (File) savedInstanceState.getSerializable("croppedFile");
    }
    // Permissions are requested as soon as the screen opens, and every camera or album tap checks
    // them again.
    checkAndRequestPermissions();

    // The caller's current avatar URL; Glide shows contact_normal while loading, when the URL is
    // null, or on error.
    String avatar = getIntent().getStringExtra("avatar");
    ImageView imageView = findViewById(R.id.portrait);
    Glide.with(this)
        .load(avatar)
        .apply(new RequestOptions()
            .placeholder(R.drawable.contact_normal)
            .fallback(R.drawable.contact_normal)
            .error(R.drawable.contact_normal)
        )
        .into(imageView);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // File is Serializable, so both paths can be restored with getSerializable in onCreate.
    outState.putSerializable("cameraFile", cameraFile);
    outState.putSerializable("croppedFile", croppedFile);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // From here on the presenter no longer reaches this destroyed activity.
    presenter.contextProvider = null;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == PERMISSIONS_REQ_CODE) {
      boolean denied = false;
      for (int gResult : grantResults) {
        if (gResult != PackageManager.PERMISSION_GRANTED) {
          denied = true;
          break;
        }
      }

      // Bring up alert dialog to explain why permissions are not granted.
      if (grantResults.length == 0 || denied) {
        AuthorizationDialog dialog = new AuthorizationDialog(this);
        dialog.message = getString(R.string.authorization_note);
        dialog.setCanceledOnTouchOutside(false);
        dialog.listener = new AuthorizationDialog.DialogListener() {
          @Override
          public void onConfirm() {
            // ask again, as each tap on camera or album does
            checkAndRequestPermissions();
          }
        };
        dialog.show();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled camera, gallery or crop results are ignored. A crop is only launched after a
    // successful camera or gallery result.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQ_PHOTO_CAMERA:
          cameraFile.getAbsolutePath();
          // The camera wrote into cameraFile, so the crop reads the same Uri that fileToUri handed
          // to the camera.
          cropImage(fileToUri(cameraFile));
          break;
        case REQ_PHOTO_GALLERY:
          if (data != null) {
            cropImage(data.getData());
          }
          break;
        case REQ_PORTRAIT_CROP:
          ImageView imageView = findViewById(R.id.portrait);
          Glide.with(this)
              .load(Uri.fromFile(croppedFile))
              .into(imageView);

          // Calculate compressed size.
          String filePath = croppedFile.getPath();
          int MAX_WIDTH = 300;
          int MAX_HEIGHT = 300;
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(filePath, options);
          // Raises sampleSize until each dimension divided by it is no more than 420 (300 × 1.4).
          // For example, a 1000×800 image gives 500 at 2 and 333×266 at 3, so sampleSize is 3.
          int sampleSize = 1;
          for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (options.outWidth / sampleSize > MAX_WIDTH && options.outWidth / sampleSize > MAX_WIDTH * 1.4 ||
                options.outHeight / sampleSize > MAX_HEIGHT  && options.outHeight / sampleSize > MAX_HEIGHT * 1.4) {
              sampleSize++;
            } else {
              break;
            }
          }

          // Build compressed picture.
          options.inSampleSize = sampleSize;
          options.inJustDecodeBounds = false;
          // RGB_565 uses two bytes per pixel and has no alpha, which a JPEG does not need.
          options.inPreferredConfig = Bitmap.Config.RGB_565;
          Bitmap imageBitmap = null;
          try {
            imageBitmap = BitmapFactory.decodeFile(filePath, options);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // A file that cannot be decoded is neither replaced nor uploaded.
          if (imageBitmap == null) {
            showToast(getString(R.string.upload_img_failed));
            break;
          }

          // Replace cropped file with compressed picture.
          File compressedFile = new File(croppedFile.getPath());
          if (compressedFile.exists()) {
            compressedFile.delete();
          }
          FileOutputStream fOut;
          try {
            fOut = new FileOutputStream(compressedFile);
            // Quality 100 keeps the full JPEG quality; the size reduction comes from sampleSize
            // alone.
            if (imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
              fOut.flush();
              fOut.close();
            }
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }

          // Upload
          showLoading();
          // The length is read after the rewrite, so it is the size of the compressed JPEG.
          Long bytes = croppedFile.length();
          UploadPortraitActivity activity = presenter.getActivity();
          UploadAvatarCallback callback = new UploadAvatarCallback(presenter, presenter.getActivity(), Avatar.class);
          HashMap<String, Object> params = new HashMap<>();
          // The JSON body carries only the extension and the byte count; the image bytes are not
          // part of this request.
          params.put("extension", "jpg");
          params.put("bytes", bytes);
          String url = AppUtils.hostUrl("/xuanniao/account/avatar-upload");
          try {
            Request.Builder builder = new Request.Builder().url(url);
            String json = Tson.toJson(params);
            builder.post(RequestBody.create(UrlBuilder.JSON, json));
            // enqueue is asynchronous, so the response reaches UploadAvatarCallback after
            // onActivityResult has returned.
            HttpClient.getInstance(activity).client.newCall(builder.build()).enqueue(callback);
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
      }
    }
  }

  // --- BUSINESS ----------------------------------------------------------------------------------
  /**
   * Permission checker helper.
   */
  public final boolean checkAndRequestPermissions() {
    String[] permissions = new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    };

    // Returns true only when all three permissions are granted. Otherwise it requests all of them
    // and returns false, so the tap that triggered it opens nothing.
    if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, permissions[0]) &&
        PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, permissions[1]) &&
        PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, permissions[2])) {
      // All permissions are granted.
      return true;

    } else {
      // Otherwise, send requests.
      ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQ_CODE);
      return false;
    }
  }

  /**
   * Starts the crop screen for the given image.
   */
  public final void cropImage(Uri data) {
    File dir = new File(oriPictureDir);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    // The millisecond timestamp gives each crop its own file, for example portrait_<millis>.jpg.
    String croppedFilePath = oriPictureDir +
                             File.separator +
                             "portrait_" +
                             System.currentTimeMillis() +
                             ".jpg";
    croppedFile = new File(croppedFilePath);
    Uri uri = Uri.fromFile(croppedFile);
    Intent intent = new Intent();
    intent.setData(data);
    // CropImageActivity writes its result to this file Uri; aspect_x and aspect_y of 1 ask for a
    // square crop.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    intent.putExtra("aspect_x", 1);
    intent.putExtra("aspect_y", 1);
    intent.setClass(this, CropImageActivity.class);
    startActivityForResult(intent, REQ_PORTRAIT_CROP);
  }

  // --- CALLBACK ----------------------------------------------------------------------------------
  @Override
  public void finishWithAvatar() {
    // Remove the temporary pictures.
    AppUtils.deleteRecursive(new File(oriPictureDir + File.separator));
    hideLoading();
    Intent intent = new Intent();
    // UserCenterActivity reads this "avatar" extra to update its shown account.
    intent.putExtra("avatar", presenter.avatarUrl);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public File getCroppedFile() {
    return croppedFile;
  }

  @Override
  public Context getContext() {
    return this;
  }

  // --- LISTENER ----------------------------------------------------------------------------------
  /**
   * Listen to user click events.
   */
  public class PortraitClickListener extends BaseClickListener {

    /**
     * One listener type serves the camera, album and back buttons, told apart by view id.
     */
    @Override
    public void onViewClick(View v) {
      if (v.getId() == R.id.takePhoto) {
        if (checkAndRequestPermissions()) {
          // Intent to take a photo
          Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
          String filename = "HomePic_" + timeStampFormat.format(new Date());
          File storageDir = new File(oriPictureDir);
          if (!storageDir.exists()) {
            storageDir.mkdirs();
          }
          try {
            // createTempFile adds its own unique part to the name, so two photos taken in the same
            // second still get separate files.
            cameraFile = File.createTempFile(filename, ".jpg", storageDir);
          } catch (Exception e) {
            e.printStackTrace();
            // With no file the camera is not started, and the tap does nothing.
            cameraFile = null;
          }

          if (cameraFile != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileToUri(cameraFile));
            startActivityForResult(takePictureIntent, REQ_PHOTO_CAMERA);
          }
        }

      } else if (v.getId() == R.id.album) {
        if (checkAndRequestPermissions()) {
          Intent getAlbum;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getAlbum = new Intent();
            getAlbum.setType("image/*");
            getAlbum.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(getAlbum, "Select Image "), REQ_PHOTO_GALLERY);
          } else {
            getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(getAlbum, REQ_PHOTO_GALLERY);
          }
        }

      } else if (v.getId() == R.id.back) {
        finish();
      }
    }
  }

  // --- UTILITY -----------------------------------------------------------------------------------
  public final Uri fileToUri(File file) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      return Uri.fromFile(file);
    } else {
      return FileProvider.getUriForFile(this, getPackageName() +
          ".fileProvider", file);
    }
  }
}
