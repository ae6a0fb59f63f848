package com.prirovia.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Pictures made small as JPEG bytes: for an upload, and for the thumbnail of a WeChat share
 * (WeChat refuses a thumbnail over 32 KB, a mini program's over 128 KB).
 */
public class ZipUtils {
    private static final int UPLOAD_MAX_SIDE = 1280;
    private static final int UPLOAD_MAX_BYTES = 500 * 1024;
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    private static final int MINI_PROGRAM_THUMB_MAX_BYTES = 128 * 1024;

    /**
     * The picture file at path, at most 1280 px on its longer side and about 500 KB; null when the
     * file is not a picture.
     */
    public static byte[] compFile(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > UPLOAD_MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        byte[] bytes = compress(bitmap, UPLOAD_MAX_BYTES);
        bitmap.recycle();
        return bytes;
    }

    /** A share thumbnail of at most 32 KB. */
    public static byte[] compressImage32K(Bitmap bitmap) {
        return compress(bitmap, THUMB_MAX_BYTES);
    }

    /** A mini program's share picture of at most 128 KB; null without a picture. */
    public static byte[] compressImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return compress(bitmap, MINI_PROGRAM_THUMB_MAX_BYTES);
    }

    /** Lowers the JPEG quality, then halves the size, until the bytes fit in maxBytes. */
    private static byte[] compress(Bitmap bitmap, int maxBytes) {
        Bitmap current = bitmap;
        while (true) {
            for (int quality = 90; quality >= 10; quality -= 20) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= maxBytes || current.getWidth() <= 1 || current.getHeight() <= 1) {
                    if (current != bitmap) {
                        current.recycle();
                    }
                    return out.toByteArray();
                }
            }
            Bitmap smaller = Bitmap.createScaledBitmap(current,
                    Math.max(1, current.getWidth() / 2), Math.max(1, current.getHeight() / 2), true);
            if (current != bitmap) {
                current.recycle();
            }
            current = smaller;
        }
    }
}
