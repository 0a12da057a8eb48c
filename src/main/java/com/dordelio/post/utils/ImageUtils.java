/*
 * Bitmap helpers for images the app sends and shows. One re-encodes a bitmap as JPEG at falling
 * quality until it fits a size limit. One turns a file or content Uri into a filesystem path
 * through the media store. One decodes a subsampled, center-cropped thumbnail from a file. The
 * methods are independent and keep no state.
 */
package com.dordelio.post.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 质量压缩到100KB以内
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Quality drops by 10 on each pass while the encoded size is over 100 KB. Integer division
        // lets 103,300 bytes (100.9 KB, read as 100) pass. Quality stops at 10, so a large image
        // can still come back above the limit.
        while (baos.toByteArray().length / 1024 > 100 && options > 10) {
            // Without the reset, each new encoding would be appended after the previous one and
            // the size could only grow.
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // The returned bitmap is decoded from the compressed bytes, so it carries the JPEG loss;
        // the input bitmap is not changed.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
    }

    /**
     * Uri转成文件路径
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        // A Uri with no scheme is treated like a file Uri, and its path part is taken as is.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content Uris are looked up through the media DATA column. The result stays null if
            // there is no cursor, no first row or no such column, and any other scheme also gives
            // null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 读取图片的缩略图
     */
    public static Bitmap loadImgThumbnail(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // The sample size is the smaller of the two whole-number ratios, so neither side falls
        // below the target. For example, a 4000x3000 file for a 200x200 thumbnail gives min(20,
        // 15) = 15. Width and height must be above zero because they are divisors.
        int sample = Math.min(opts.outWidth / width, opts.outHeight / height);
        opts.inSampleSize = sample > 1 ? sample : 1;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        // extractThumbnail scales the subsampled bitmap and center-crops it to exactly width by
        // height.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }
}
