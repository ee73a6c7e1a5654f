/*
 * Shows the user's avatar full screen from the "url" intent extra and closes on the close button.
 * With storage available it shows the AvatarManager cache hit directly; on a miss it clears the
 * cache, downloads the avatar and then loads the saved local file's Uri through Glide. Without
 * storage Glide loads the URL itself.
 */
package com.transsion.xuanniao.account.center.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.presenter.AvatarManager;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.utils.BitmapUtils;
import com.transsion.xuanniao.account.comm.utils.OSUtils;

public class PortraitPreviewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_portrait_preview);
        final String avatarUrl = getIntent().getStringExtra("url");
        final ImageView portrait = findViewById(R.id.portrait);
        if (OSUtils.sDCardAvailable(this)) {
            Bitmap bitmap = AvatarManager.instance().getCache(this, avatarUrl);
            // On a miss the whole cache is cleared before the download, so only the current avatar
            // stays cached.
            if (bitmap == null) {
                AvatarManager.instance().clearCache(this);
                AvatarManager.instance().saveAvatar(this, avatarUrl, new BitmapUtils.SaveBitmap() {
                    @Override
                    public void onFinish(String filePath) {
                        // Loads from the local Uri of the saved file rather than the remote URL.
                        Uri uri = AvatarManager.instance().toUri(PortraitPreviewActivity.this, avatarUrl);
                        Glide.with(PortraitPreviewActivity.this.getApplicationContext()).load(uri)
                                .apply(portraitOptions())
                                .into(portrait);
                    }
                });
            } else {
                portrait.setImageBitmap(bitmap);
            }
        } else {
            Glide.with(this.getApplicationContext()).load(avatarUrl)
                    .apply(portraitOptions())
                    .into(portrait);
        }
        findViewById(R.id.close).setOnClickListener(new CloseClick());
    }

    class CloseClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Unlike the profile page, a placeholder is set, so the default portrait shows while the image
     * loads.
     */
    private RequestOptions portraitOptions() {
        return new RequestOptions()
                .placeholder(R.drawable.xn_portrait_default)
                .fallback(R.drawable.xn_portrait_default)
                .error(R.drawable.xn_portrait_default);
    }

}
