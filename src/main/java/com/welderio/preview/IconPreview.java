package com.welderio.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.welderio.R;
import com.welderio.utils.SimpleUtils;

import java.io.File;

/**
 * File icons: a folder icon, a small thumbnail for pictures and a type icon for other files.
 */
public class IconPreview {

    private static final int THUMBNAIL_DP = 48;
    /**
     * The thumbnail's edge in pixels, set from the screen density of the last context given.
     */
    private static int thumbnailSize = THUMBNAIL_DP;

    public IconPreview(Context context) {
        thumbnailSize = Math.round(THUMBNAIL_DP * context.getResources().getDisplayMetrics().density);
    }

    public static void getFileIcon(File file, ImageView imageView) {
        if (file.isDirectory()) {
            imageView.setImageResource(R.drawable.ic_folder);
            return;
        }
        Bitmap thumbnail = null;
        if (SimpleUtils.getMimeType(file).startsWith("image/")) {
            thumbnail = decodeThumbnail(file.getPath());
        }
        if (thumbnail != null) {
            imageView.setImageBitmap(thumbnail);
        } else {
            imageView.setImageResource(R.drawable.ic_file);
        }
    }

    /**
     * Decodes the picture at the largest power-of-two reduction that still covers the thumbnail.
     */
    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= thumbnailSize && options.outHeight / (sample * 2) >= thumbnailSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
