/*
 * Draws a square letter avatar: the first character of a name, uppercased and centered in white,
 * on a background picked from a fixed palette by the user id. The bitmap is written as a PNG into
 * an avatar folder under the temp directory, and its file Uri string is returned.
 */
package com.dordelio.post.utils.RongClude;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 生成融云默认头像：用名字的第一个字画一张小图
 */
public class RongGenerate {

    private static final int SIZE = 120;

    private static final int[] COLORS = {0xFF4A90E2, 0xFF50B86C, 0xFFF5A623, 0xFFD0021B, 0xFF9B59B6, 0xFF1ABC9C};

    /**
     * 把 name 的第一个字画在按 userId 取色的方块上，存为 PNG 放在缓存目录，返回文件 URI，失败返回 ""
     */
    public static String generateDefaultAvatar(String name, String userId) {
        // A null or empty name draws "?".
        String first = "?";
        if (!TextUtils.isEmpty(name)) {
            // codePointAt keeps a surrogate pair whole, so a character outside the basic plane is
            // drawn as one glyph and not half of one.
            first = new String(Character.toChars(name.codePointAt(0))).toUpperCase();
        }
        // A null id is treated as "", which always picks the same color and the file name
        // default_.png, shared by every such call.
        String id = userId == null ? "" : userId;

        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Clearing the sign bit keeps the hash non-negative so the remainder is a valid index, and
        // the same id always gets the same one of the six colors.
        canvas.drawColor(COLORS[(id.hashCode() & 0x7fffffff) % COLORS.length]);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(SIZE / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline is moved down by half of ascent plus descent (ascent is negative), which
        // centers the glyph vertically at the middle of the square.
        canvas.drawText(first, SIZE / 2, SIZE / 2 - (fm.ascent + fm.descent) / 2, paint);

        // Android 把 java.io.tmpdir 指向应用的缓存目录
        File dir = new File(System.getProperty("java.io.tmpdir"), "avatar");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is named by id, so a later call for the same id overwrites the earlier image.
        File file = new File(dir, "default_" + id + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // In finally, so the bitmap is recycled on both the success and the failure path; it
            // cannot be drawn after this.
            bitmap.recycle();
        }
        // Callers tell a failed save apart by the empty string returned from the catch.
        return Uri.fromFile(file).toString();
    }
}
