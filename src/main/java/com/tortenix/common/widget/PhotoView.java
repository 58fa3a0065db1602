/*
 * Sizes itself once in the constructor from the screen width, then loads pictures with Picasso
 * into that fixed box; setImage records the path for getImgPath, and a tap on the delete control
 * calls the listener if one is set.
 */
package com.tortenix.common.widget;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tortenix.member.R;

import java.io.File;

/**
 * A picture a third of the screen wide (1.4 times as high) with a delete control in its corner.
 * A local picture is a file path; a remote one is a name under the server's /ftproot/Diagnosehistory/.
 */
public class PhotoView extends FrameLayout {

    public interface OnPhotoViewListener {
        void onPhotoDeleteListener();
    }

    private final ImageView image;
    private final int width;
    private final int height;
    private String imgPath;
    private OnPhotoViewListener listener;

    public PhotoView(Context context) {
        super(context);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        // On a 1080-pixel screen at density 3: pad 12, width 360 - 24 = 336, height 470; with
        // padding each view is 360 wide, so three fill a row.
        width = getResources().getDisplayMetrics().widthPixels / 3 - 2 * pad;
        height = (int) (width * 1.4d);
        setPadding(pad, pad, pad, pad);
        setLayoutParams(new MarginLayoutParams(width + 2 * pad, height + 2 * pad));
        LayoutInflater.from(context).inflate(R.layout.widget_photo_view, this);
        image = (ImageView) findViewById(R.id.iv_photo);
        findViewById(R.id.iv_photo_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoDeleteListener();
                }
            }
        });
    }

    public void setImage(boolean local, String path) {
        // Stored before loading, so getImgPath returns it even if the picture fails to load.
        imgPath = path;
        Picasso picasso = Picasso.with(getContext());
        RequestCreator request;
        if (local) {
            request = picasso.load(new File(path));
        } else {
            // The server address comes from default shared preferences, with a fixed domain when
            // none is stored.
            String domain = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString("key_server_domain", "http://www.server.example");
            request = picasso.load(domain + "/ftproot/Diagnosehistory/" + path);
        }
        // Resized to the box and centre-cropped, so it fills the box without distortion; the
        // placeholder shows until it loads.
        request.resize(width, height).centerCrop().placeholder(R.mipmap.default_image).into(image);
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setOnPhotoViewListener(OnPhotoViewListener listener) {
        this.listener = listener;
    }
}
