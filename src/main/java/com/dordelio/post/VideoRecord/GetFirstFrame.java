/*
 * Pulls a frame from the video at the given path or URL with MediaMetadataRetriever and writes it
 * as a JPEG under the app-named public external directory. It returns the file path, or an empty
 * string after a failure toast when no frame is decoded or the write throws.
 */
package com.dordelio.post.VideoRecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.dordelio.post.utils.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GetFirstFrame {
    private Context MyContext;

    public GetFirstFrame(Context MyContext) {
        this.MyContext = MyContext;
    }

    public String GetImagePath(String url) {
        // The file name is whole seconds, so 12345678 ms becomes "12345.jpg", and two calls in the
        // same second write to the same file.
        String Path = Environment.getExternalStoragePublicDirectory(MyContext.getPackageName()) + "/VIDEOCache/" + System.currentTimeMillis() / 1000 + ".jpg" ;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(url);
        // With no time argument the retriever chooses the frame itself; null means no frame could
        // be decoded.
        Bitmap bitmap = media.getFrameAtTime();
        try {
            if (bitmap == null) {
                media.release();
                MyToast.showToast(MyContext, "首帧图片保存失败");
                return "";
            }
            // The VIDEOCache folder is created first because FileOutputStream cannot open a file
            // in a missing directory.
            new File(Path).getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(new File(Path));
            // Quality 50 on the 0–100 JPEG scale trades detail for a smaller file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.close();
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
            MyToast.showToast(MyContext, "首帧图片保存失败");
            Path= "";
        }
        return Path;
    }
}
