/*
 * Chained setters fill package-private fields that WolfDownloader reads directly. buildWolf hands
 * over this same object, so setter calls made later are seen by that downloader.
 */
package com.dordelio.post.utils.DownLoader;

import android.content.Context;

import java.io.File;

/**
 * WolfDownloader 的下载参数：线程数、下载地址、保存目录和进度回调
 */
public class DownloaderConfig {
	/**
	 * Defaults to one thread; the downloader clamps the value between 1 and the file size.
	 */
	int threadNum = 1;
	String downloadUrl;
	File saveDir;
	DownloadProgressListener downloadListener;

	public DownloaderConfig setThreadNum(int threadNum) {
		this.threadNum = threadNum;
		return this;
	}

	public DownloaderConfig setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
		return this;
	}

	public DownloaderConfig setSaveDir(File saveDir) {
		this.saveDir = saveDir;
		return this;
	}

	public DownloaderConfig setDownloadListener(DownloadProgressListener downloadListener) {
		this.downloadListener = downloadListener;
		return this;
	}

	public WolfDownloader buildWolf(Context context) {
		return new WolfDownloader(context, this);
	}
}
