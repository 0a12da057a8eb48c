/*
 * Saves a bitmap as a JPEG at quality 90 under the directory in Contant.Path and reports the saved
 * file's absolute path through the static pathString, which callers read after the call returns.
 */
package com.dordelio.post.utils.chosephoto;

import android.graphics.Bitmap;

import com.dordelio.post.common.Contant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把待上传的图片保存到临时目录 Contant.Path
 */
public class FileUtils {

	/**
	 * 最近一次保存的图片文件路径，保存失败时为 ""
	 */
	public static String pathString = "";

	/**
	 * 以 JPEG 保存图片，文件名为 picName + ".JPEG"，路径写入 pathString
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		// Cleared first, so a null bitmap or a failed write leaves "" rather than the previous
		// file's path.
		pathString = "";
		if (bm == null) {
			return;
		}
		File dir = new File(Contant.Path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Saving with the same picName overwrites the earlier file.
		File f = new File(dir, picName + ".JPEG");
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			pathString = f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
