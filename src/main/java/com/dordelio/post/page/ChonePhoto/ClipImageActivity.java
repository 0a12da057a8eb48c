/*
 * Shows a centred square cut of the image at the Intent's data Uri. On confirm it writes that
 * square as a JPEG in the cache directory and returns the file's Uri with RESULT_OK. onCreate
 * decodes the square once into clipBitmap, which onClick later compresses. If decoding fails, a
 * toast is shown and the screen closes without a result; cancel also closes without setting one.
 */
package com.dordelio.post.page.ChonePhoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.R;
import com.dordelio.post.utils.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片：把 getData() 的图片裁成居中的正方形，确定后返回裁剪结果的 Uri
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {
	/** 裁剪结果的最大边长 */
	private static final int MAX_SIZE = 640;

	private ImageView clipImage;
	private TextView tvCancel, tvOk;
	/**
	 * Set in onCreate before the screen accepts clicks; when it stays null the Activity finishes
	 * at once, so onClick can rely on it.
	 */
	private Bitmap clipBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		clipImage = (ImageView) findViewById(R.id.clip_image);
		tvCancel = (TextView) findViewById(R.id.clip_cancel);
		tvOk = (TextView) findViewById(R.id.clip_ok);
		tvCancel.setOnClickListener(this);
		tvOk.setOnClickListener(this);

		clipBitmap = loadSquare(getIntent().getData());
		if (clipBitmap == null) {
			MyToast.showToast(this, "图片读取失败");
			finish();
			return;
		}
		clipImage.setImageBitmap(clipBitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.clip_cancel:
				finish();
				break;
			case R.id.clip_ok:
				// A timestamped name makes each confirm write a new file instead of overwriting
				// one a caller may still be reading.
				File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					// JPEG at quality 90; the IOException path keeps the screen open so the user
					// can try again.
					clipBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					MyToast.showToast(this, "图片保存失败");
					return;
				}
				Intent intent = new Intent();
				intent.setData(Uri.fromFile(file));
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}

	/**
	 * 读入图片（按需缩小），取居中的最大正方形，边长不超过 MAX_SIZE
	 */
	private Bitmap loadSquare(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only width and height, no pixels, so a sample size can be
			// chosen before loading a large image; that stream is used up, so a second one is
			// opened for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int shortSide = Math.min(options.outWidth, options.outHeight);
			options.inSampleSize = 1;
			// Doubles inSampleSize while the halved short side still reaches MAX_SIZE, so a source
			// at least 640 wide decodes with a short side of at least 640. Example: short side
			// 3000 gives 2 (1500), then 4 (750), and stops before 8 (375), so about 750 pixels are
			// decoded.
			while (shortSide / (options.inSampleSize * 2) >= MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null) {
				return null;
			}
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// The crop is centred: a 750 by 1000 bitmap gives a 750 square starting at x 0, y 125.
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
			// Only larger squares are scaled, so a 750 square becomes 640 while a 500 square stays
			// 500.
			if (size > MAX_SIZE) {
				square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
			}
			return square;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
