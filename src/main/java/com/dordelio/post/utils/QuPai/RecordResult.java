/*
 * Wraps the Intent a recording screen returns and reads three extras by fixed key names: the video
 * path, an array of thumbnail paths and the duration.
 */
package com.dordelio.post.utils.QuPai;

import android.content.Intent;

/**
 * 录制页返回的结果：视频路径、封面缩略图和时长
 */
public class RecordResult {
	private static final String RESULT_PATH = "videoPath";
	private static final String RESULT_THUMBNAIL = "thumbnail";
	private static final String RESULT_DURATION = "duration";

	private Intent intent;

	public RecordResult(Intent intent) {
		this.intent = intent;
	}

	/**
	 * 视频文件路径
	 */
	public String getPath() {
		return intent.getStringExtra(RESULT_PATH);
	}

	/**
	 * 缩略图路径，第一张为封面
	 */
	public String[] getThumbnail() {
		return intent.getStringArrayExtra(RESULT_THUMBNAIL);
	}

	/**
	 * 视频时长（毫秒）
	 */
	public long getDuration() {
		// A missing duration reads as 0, while the path and thumbnail getters give null when their
		// extras are absent.
		return intent.getLongExtra(RESULT_DURATION, 0);
	}
}
