/*
 * Blurs images for frosted backgrounds. GetUrlBitmap fetches a URL with 10-second timeouts,
 * shrinks the picture by an integer factor and passes it to doBlur with radius 8. doBlur runs
 * boxBlur twice across rows and twice down columns over an int pixel array, moving the data back
 * and forth between two buffers.
 */
package com.dordelio.post.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片模糊（毛玻璃背景）
 */
public class FastBlurUtil {

    /**
     * 下载网络图片，按scaleRatio缩小后模糊。需在子线程调用，失败返回null。
     */
    public static Bitmap GetUrlBitmap(String url, int scaleRatio) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream is = conn.getInputStream();
            Bitmap origin = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            if (origin == null) {
                return null;
            }
            // Shrinking first makes the blur cheaper and wider relative to the image: 1080x720
            // with scaleRatio 8 becomes 135x90, and each side stays at least 1 pixel. A scaleRatio
            // of 0 throws ArithmeticException, which the catch turns into null.
            Bitmap scaled = Bitmap.createScaledBitmap(origin,
                    Math.max(1, origin.getWidth() / scaleRatio), Math.max(1, origin.getHeight() / scaleRatio), false);
            return doBlur(scaled, 8, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 对图片做半径为radius的模糊（横向、纵向各做两遍均值模糊，近似高斯模糊）。
     * canReuseInBitmap为true时直接改写传入的图片（须可修改），否则在副本上做。
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        // A radius below 1 returns the bitmap, or its copy, unchanged.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Each pass blurs rows from pixels into temp and then columns from temp back into pixels,
        // so after the loop the result is in pixels.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 一个方向的均值模糊：每个像素取前后radius个像素（边缘处取边缘像素）的平均
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // div is the window size, e.g. radius 8 averages 17 pixels.
        int div = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            int step = horizontal ? 1 : w;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the sums with the window around index 0, where positions left of the edge
            // repeat pixel 0 through the clamp.
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + Math.max(0, Math.min(i, length - 1)) * step];
                // The unsigned shift keeps alpha in 0..255, whereas a signed shift would make
                // opaque pixels negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // After each average is written, the window slides by one pixel: the pixel leaving
                // on the left is subtracted and the next one on the right is added, so each output
                // costs the same whatever the radius.
                out[base + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[base + Math.max(0, i - radius) * step];
                int pIn = in[base + Math.min(length - 1, i + radius + 1) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
