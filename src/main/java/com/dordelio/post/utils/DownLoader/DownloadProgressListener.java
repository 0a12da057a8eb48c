package com.dordelio.post.utils.DownLoader;

/**
 * Callbacks for one download's lifecycle. Sizes are plain int values, and progress is reported as
 * a float proportion.
 */
public interface DownloadProgressListener {

	/**
	 * 文件下载大小
	 * 
	 * @param size
	 *            ：文件大小
	 */
	public void onDownloadTotalSize(int size);

	/**
	 * 更新进度回调
	 * 
	 * @param size
	 *            ：下载的大小
	 * @param speed
	 * @param progress
	 *            ：下载的比例
	 */
	public void updateDownloadProgress(int size, float speed, float progress);

	/**
	 * 下载完成
	 * 
	 * @param path
	 *            ：下载到的文件地址
	 */
	public void onDownloadSuccess(String path);

	/**
	 * 停止下载
	 */
	public void onStopDownload();

	/**
	 * 暂停下载
	 */
	public void onPauseDownload();

	/**
	 * 下载失败
	 */
	public void onDownloadFailed();
}
