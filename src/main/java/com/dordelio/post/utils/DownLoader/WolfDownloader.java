/*
 * startDownload runs download on a new thread. That thread fetches the size, presizes the target
 * file, splits it into threadNum byte ranges, starts one DownloadThread per range and joins them
 * all. Workers share the atomic byte counter, the volatile failed flag that stops all of them, and
 * the timestamp that throttles progress. Every listener call is posted to the main looper: first
 * the total size, then progress, then either success or failure.
 */
package com.dordelio.post.utils.DownLoader;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程下载：先取文件大小，再按线程数把文件分成连续的几段，每个线程用 HTTP Range 下载一段，
 * 写入保存目录中以地址最后一段命名的文件。回调都在主线程。
 */
public class WolfDownloader {
	/**
	 * Used as both the connect and the read timeout on every connection.
	 */
	private static final int TIMEOUT = 15 * 1000;
	/** 进度回调的最短间隔（毫秒） */
	private static final long PROGRESS_INTERVAL = 500;

	private final DownloaderConfig config;
	private final Handler handler;
	/**
	 * Summed by all workers and read for progress reports.
	 */
	private final AtomicInteger downloadSize = new AtomicInteger();
	/**
	 * Set by any failing worker; the other workers check it on each read and stop.
	 */
	private volatile boolean failed;
	private int totalSize;
	private long startTime;
	private long lastProgressTime;

	WolfDownloader(Context context, DownloaderConfig config) {
		this.config = config;
		this.handler = new Handler(context.getMainLooper());
	}

	/**
	 * 在后台开始下载
	 */
	public void startDownload() {
		new Thread() {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		final DownloadProgressListener listener = config.downloadListener;
		try {
			if (config.saveDir == null) {
				throw new IOException("no save dir");
			}
			// The size comes from the content length of a full GET; an unknown length of -1 fails
			// here.
			totalSize = getFileSize();
			if (totalSize <= 0) {
				throw new IOException("unknown file size");
			}
			if (!config.saveDir.exists()) {
				config.saveDir.mkdirs();
			}
			final File file = new File(config.saveDir, getFileName());
			// Setting the full length first lets each worker seek to its own offset and write
			// independently.
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.setLength(totalSize);
			raf.close();
			handler.post(new Runnable() {
				public void run() {
					listener.onDownloadTotalSize(totalSize);
				}
			});

			startTime = System.currentTimeMillis();
			// Example: 4 threads and 10 bytes give block 2 and the ranges 0-1, 2-3, 4-5 and 6-9,
			// with the last range taking the remainder. A thread count of 0 or less becomes 1.
			int threadNum = Math.max(1, Math.min(config.threadNum, totalSize));
			int block = totalSize / threadNum;
			Thread[] threads = new Thread[threadNum];
			for (int i = 0; i < threadNum; i++) {
				int start = i * block;
				int end = (i == threadNum - 1) ? totalSize - 1 : start + block - 1;
				threads[i] = new DownloadThread(file, start, end);
				threads[i].start();
			}
			for (Thread thread : threads) {
				thread.join();
			}
			// Workers do not throw to this thread, so a failure is seen only through the flag
			// after all of them have joined.
			if (failed) {
				throw new IOException("download failed");
			}
			// Forced so that the final total is reported even inside the throttle interval.
			postProgress(true);
			handler.post(new Runnable() {
				public void run() {
					listener.onDownloadSuccess(file.getAbsolutePath());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				public void run() {
					listener.onDownloadFailed();
				}
			});
		}
	}

	private int getFileSize() throws IOException {
		HttpURLConnection conn = openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return conn.getContentLength();
		} finally {
			conn.disconnect();
		}
	}

	private String getFileName() {
		String path = config.downloadUrl;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		// Example: a path ending in /files/app.apk?v=2 gives app.apk; a path ending in a slash
		// gives "download".
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : "download";
	}

	private HttpURLConnection openConnection() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(config.downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private void postProgress(boolean force) {
		long now = System.currentTimeMillis();
		// The lock guards only the interval check and the timestamp, so concurrent workers post at
		// most one update per interval.
		synchronized (this) {
			if (!force && now - lastProgressTime < PROGRESS_INTERVAL) {
				return;
			}
			lastProgressTime = now;
		}
		final int size = downloadSize.get();
		// Speed is bytes per second since the start; e.g. 500000 bytes after 2000 ms gives 250000.
		// Math.max avoids dividing by zero.
		final float speed = size * 1000f / Math.max(1, now - startTime);
		handler.post(new Runnable() {
			public void run() {
				config.downloadListener.updateDownloadProgress(size, speed, (float) size / totalSize);
			}
		});
	}

	/**
	 * 下载 [start, end] 这一段并写到文件的同一位置
	 */
	private class DownloadThread extends Thread {
		private final File file;
		private final int start;
		private final int end;

		DownloadThread(File file, int start, int end) {
			this.file = file;
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			try {
				conn = openConnection();
				// The range end is inclusive. A 200 instead of 206 means the server ignored the
				// range, which is treated as failure.
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + conn.getResponseCode() + " for range " + start + "-" + end);
				}
				raf = new RandomAccessFile(file, "rw");
				raf.seek(start);
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[8 * 1024];
				// Reads are capped to the remaining bytes, so no write goes past end into the next
				// range.
				int remaining = end - start + 1;
				int len;
				while (remaining > 0 && !failed
						&& (len = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
					raf.write(buffer, 0, len);
					remaining -= len;
					downloadSize.addAndGet(len);
					postProgress(false);
				}
				in.close();
				// The stream ended, or another worker failed, before this range was complete.
				if (remaining > 0) {
					throw new IOException("range " + start + "-" + end + " ended early");
				}
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException ignored) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
