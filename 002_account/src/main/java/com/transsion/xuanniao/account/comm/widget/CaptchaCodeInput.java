/*
 * An input with an image view to the right of the field; taps on the image go to a listener, and
 * the screen sets the picture from a bitmap or a resource.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image captcha's answer field and its picture; a tap on the picture asks for a new one. */
public class CaptchaCodeInput extends TextInput {
    private final ImageView image;
    private ICaptchaListener captchaListener;

    public CaptchaCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(v -> {
            if (captchaListener != null) {
                captchaListener.onClick();
            }
        });
        // 36 dp converted to pixels, with the image three times as wide as it is tall: 108 by 36
        // px at density 1.0, or 216 by 72 at 2.0.
        int h = (int) (36 * getResources().getDisplayMetrics().density);
        row.addView(image, new LayoutParams(h * 3, h));
    }

    public void setImageBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        image.setImageResource(resId);
    }

    public void setCaptchaListener(ICaptchaListener listener) {
        captchaListener = listener;
    }

    public interface ICaptchaListener {
        void onClick();
    }
}
