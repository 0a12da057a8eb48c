/*
 * Adapts Glide to the image picker's ImageLoader interface: each call loads the path into the
 * ImageView with full disk caching and, when given a positive width and height, a fixed decode
 * size.
 */
package com.dordelio.post.page.ChonePhoto;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;

/**
 * 图片选择器的图片加载器（Glide），path 可以是网址或本地文件路径
 */
public class GlideImageLoader implements ImageLoader {

	@Override
	public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
		DrawableRequestBuilder<String> request = Glide.with(activity).load(path).diskCacheStrategy(DiskCacheStrategy.ALL);
		// 宽高为 0 时按 ImageView 的大小加载
		if (width > 0 && height > 0) {
			request = request.override(width, height);
		}
		request.into(imageView);
	}
}
