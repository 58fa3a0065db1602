/*
 * Shows a QR code for the text passed in the ENCODE_DATA extra, with the same text centred below
 * it, under a toolbar whose back arrow closes the screen. onCreate builds both views in code
 * inside common_root and then hands the text and a pixel size to encode. encode asks ZXing for a
 * module matrix and paints it into a black-and-white bitmap. If encoding fails, the text line is
 * replaced by an error message and the image stays empty.
 */
package com.tortenix.common.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tortenix.member.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers action com.tortenix.common.ENCODE: shows extra ENCODE_DATA as a QR code, with the data
 * as text below it (ENCODE_TYPE "TEXT_TYPE" is the only kind sent).
 */
public class EncodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        toolbar.setTitle("我的二维码");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra becomes empty text. ZXing refuses empty contents with
        // IllegalArgumentException, so such a launch ends in the error message set in the catch
        // below.
        String data = getIntent().getStringExtra("ENCODE_DATA");
        if (data == null) {
            data = "";
        }
        ViewGroup root = (ViewGroup) findViewById(R.id.common_root);
        ImageView image = new ImageView(this);
        // The code is square, three quarters of the screen width, with a top margin of an eighth
        // of that size: on a 1080-pixel-wide screen this gives 810 by 810 and a margin of 101
        // pixels.
        int size = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = size / 8;
        root.addView(image, lp);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(data);
        root.addView(text);
        try {
            image.setImageBitmap(encode(data, size));
        } catch (WriterException | IllegalArgumentException e) {
            text.setText("无法生成二维码");
        }
    }

    private static Bitmap encode(String data, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 makes Chinese text go into the code as UTF-8 bytes, so a scanner reading UTF-8
        // gets the same characters back.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size, hints);
        // The bitmap takes the matrix's own dimensions, and the pixel array and the setPixels
        // stride must match them.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The index is row-major, so pixel (x, y) lands at y * w + x: with w = 810 the
                // point (2, 1) is entry 812.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
