/*
 * Decodes the whole picture from the data Uri of the intent, cuts the largest centred rectangle
 * with the requested aspect ratio and shows it above an OK button. Tapping OK writes the crop at
 * JPEG quality 100 to the EXTRA_OUTPUT Uri and finishes; a failure while loading finishes at once
 * with no result set, and a failed write still finishes without RESULT_OK.
 */
package com.transsion.xuanniao.lib.comm.widget.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.transsion.xuanniao.lib.R;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the centre of the image in the intent's data to the aspect_x:aspect_y ratio and writes it
 * as a JPEG to the EXTRA_OUTPUT Uri; RESULT_OK when written, else a cancel.
 */
public class CropImageActivity extends Activity {

    public Bitmap cropped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            // Both parts of the ratio default to 1, giving a square crop.
            int ax = getIntent().getIntExtra("aspect_x", 1);
            int ay = getIntent().getIntExtra("aspect_y", 1);
            // Width is capped by the height scaled to the ratio: a 4000x3000 image at 1:1 gives w
            // = min(4000, 3000) = 3000, h = 3000, offsets (500, 0).
            int w = Math.min(source.getWidth(), source.getHeight() * ax / ay);
            // Integer division rounds down: a 1000x1000 image at 16:9 gives w = min(1000, 1777) =
            // 1000 and h = 1000 * 9 / 16 = 562.
            int h = w * ay / ax;
            cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(cropped);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button save = new Button(this);
        save.setId(R.id.save);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save);
        setContentView(root);
    }

    public final void save() {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            OutputStream out = getContentResolver().openOutputStream(output);
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Set only after the stream closes without error; otherwise the finish below reports a
            // cancel.
            setResult(RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
