package com.tortenix.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;

/**
 * A list of choices popping up at the bottom of the window; the caller's listener gets the
 * picked position and dismisses it. Also the picture choice (camera or gallery) whose result
 * onFilePathReturn turns into a file path.
 */
public class WPopupWindow extends PopupWindow {
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_GALLERY = 1002;

    private final Context ctx;
    private File cameraFile;

    public WPopupWindow(Context ctx) {
        super(ctx);
        this.ctx = ctx;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void showListItemChoicePopupWindow(View parent, int arrayRes, AdapterView.OnItemClickListener listener) {
        showListItemChoicePopupWindow(parent, ctx.getResources().getStringArray(arrayRes), listener);
    }

    public void showListItemChoicePopupWindow(View parent, String[] items, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(ctx);
        list.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(listener);
        setContentView(list);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 拍照 starts the camera writing to a new file named by the patient and the time; 相册 picks an
     * image. The activity gets the result in onActivityResult (REQUEST_CAMERA or REQUEST_GALLERY).
     */
    public void showPictureChoice(final Activity activity, final String patientId) {
        showListItemChoicePopupWindow(activity.getWindow().getDecorView(), new String[] { "拍照", "相册" },
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dismiss();
                        if (position == 0) {
                            File dir = new File(Environment.getExternalStorageDirectory(), "com.tortenix/Camera");
                            dir.mkdirs();
                            cameraFile = new File(dir, patientId + "_" + System.currentTimeMillis() + ".jpg");
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CAMERA);
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                        }
                    }
                });
    }

    /** The chosen picture's file path, or null when nothing was chosen or it can't be found. */
    public String onFilePathReturn(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (requestCode == REQUEST_CAMERA) {
            return cameraFile != null && cameraFile.exists() ? cameraFile.getAbsolutePath() : null;
        }
        if (requestCode != REQUEST_GALLERY || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
