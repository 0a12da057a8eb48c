/*
 * Lets the user pick a fixed-length window of a local video and cuts it out without re-encoding. A
 * SeekBar counted in whole seconds sets startMs, which drives both the range label and the
 * VideoView preview position. The OK button runs trim and then saveThumb on a background thread
 * and returns both file paths through setResult on the UI thread. trim copies compressed samples
 * from MediaExtractor into MediaMuxer, and saveThumb grabs one frame with MediaMetadataRetriever
 * and writes it as a JPEG.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.R;
import com.dordelio.post.common.Contant;
import com.dordelio.post.utils.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * 视频剪辑：从 EXTRA_VIDEO_PATH 的视频中选出一段 MAX_DURATION 长的片段，剪出后返回 videoPath 和封面 thumbPath
 */
public class TrimmerActivity extends BaseActivity implements View.OnClickListener {
	/** 剪出的片段长度（毫秒） */
	private static final long MAX_DURATION = 10 * 1000;

	private VideoView videoView;
	private SeekBar seekBar;
	private TextView tvRange, tvCancel, tvOk;
	private String videoPath;
	/**
	 * Start of the chosen window in milliseconds. It is always a whole number of seconds, because
	 * it is only set from SeekBar progress times 1000.
	 */
	private long startMs = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trimmer);
		videoView = (VideoView) findViewById(R.id.trimmer_video);
		seekBar = (SeekBar) findViewById(R.id.trimmer_seek);
		tvRange = (TextView) findViewById(R.id.trimmer_range);
		tvCancel = (TextView) findViewById(R.id.trimmer_cancel);
		tvOk = (TextView) findViewById(R.id.trimmer_ok);
		tvCancel.setOnClickListener(this);
		tvOk.setOnClickListener(this);

		// The caller passes the duration in milliseconds, e.g. 25000 gives a seek bar maximum of
		// 15, so the start can be 0 to 15 seconds. A missing extra gives 0, which makes the
		// maximum 0 and pins the start at 00:00.
		long duration = getIntent().getLongExtra("duration", 0);
		videoPath = getIntent().getStringExtra("EXTRA_VIDEO_PATH");
		// 拖动选择片段的起点（秒）
		seekBar.setMax((int) Math.max(0, (duration - MAX_DURATION) / 1000));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress counts seconds, so progress 7 gives startMs 7000 and the label "00:07 -
				// 00:17".
				startMs = progress * 1000L;
				setRange();
				videoView.seekTo((int) startMs);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Playback starts at the current startMs once the video is ready, so a drag made before
		// preparation still takes effect.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.seekTo((int) startMs);
				videoView.start();
			}
		});
		videoView.setVideoPath(videoPath);
		setRange();
	}

	private void setRange() {
		// The end shown is always the start plus MAX_DURATION, even when the video is shorter.
		tvRange.setText(formatTime(startMs) + " - " + formatTime(startMs + MAX_DURATION));
	}

	private static String formatTime(long ms) {
		// Splits a millisecond count into minutes and seconds, e.g. 75000 gives "01:15"; minutes
		// are not wrapped at an hour.
		return String.format("%02d:%02d", ms / 1000 / 60, ms / 1000 % 60);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.trimmer_cancel:
				finish();
				break;
			case R.id.trimmer_ok:
				// Pausing the preview and disabling OK stops a second tap from starting another
				// trim while this one runs. A failure enables OK again.
				videoView.pause();
				tvOk.setEnabled(false);
				showProgress("", "正在剪辑视频...");
				new Thread() {
					@Override
					public void run() {
						File dir = new File(Contant.Path);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// The clip and the cover share one timestamped base name in Contant.Path,
						// so each trim writes a new pair of files.
						String name = "trim_" + System.currentTimeMillis();
						final File outFile = new File(dir, name + ".mp4");
						final File thumbFile = new File(dir, name + ".jpg");
						// Both times are converted from milliseconds to microseconds. Because of
						// the short-circuit &&, saveThumb runs only if trim succeeded.
						final boolean ok = trim(videoPath, outFile.getPath(), startMs * 1000, MAX_DURATION * 1000)
								&& saveThumb(videoPath, startMs * 1000, thumbFile);
						// Views and the activity result are touched only on the UI thread, hence
						// the hand-off.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideProgress();
								if (ok) {
									Intent intent = new Intent();
									intent.putExtra("videoPath", outFile.getPath());
									intent.putExtra("thumbPath", thumbFile.getPath());
									setResult(RESULT_OK, intent);
									finish();
								} else {
									tvOk.setEnabled(true);
									MyToast.showToast(TrimmerActivity.this, "视频剪辑失败");
								}
							}
						});
					}
				}.start();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
	}

	/**
	 * 不重新编码，从 startUs 前最近的关键帧起复制 lengthUs 长的音视频数据到 dst
	 */
	private static boolean trim(String src, String dst, long startUs, long lengthUs) {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		try {
			extractor.setDataSource(src);
			muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int trackCount = extractor.getTrackCount();
			// Maps extractor track numbers to muxer track numbers. Tracks that are neither video
			// nor audio stay -1 and are never selected, so none of their samples reach
			// writeSampleData.
			int[] trackIndex = new int[trackCount];
			// The sample buffer starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE that
			// any selected track declares.
			int bufferSize = 1024 * 1024;
			for (int i = 0; i < trackCount; i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				trackIndex[i] = -1;
				if (mime.startsWith("video/") || mime.startsWith("audio/")) {
					extractor.selectTrack(i);
					trackIndex[i] = muxer.addTrack(format);
					if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
						bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
					}
				}
			}
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(src);
			// Rotation metadata is read from the source and passed to setOrientationHint, which
			// has to happen before muxer.start().
			String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			retriever.release();
			if (rotation != null) {
				muxer.setOrientationHint(Integer.parseInt(rotation));
			}
			muxer.start();

			// Seeking to the previous sync sample makes the clip begin on a key frame, so it can
			// start earlier than startUs. firstUs is that actual start and becomes time zero in
			// the output.
			extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			long firstUs = extractor.getSampleTime();
			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			while (true) {
				info.offset = 0;
				info.size = extractor.readSampleData(buffer, 0);
				if (info.size < 0) {
					break;
				}
				long time = extractor.getSampleTime();
				// Samples up to firstUs + lengthUs inclusive are kept. For a key frame at 4000000
				// µs and lengthUs 10000000, a sample at 14000000 is written and the first later
				// one ends the loop for all tracks.
				if (time - firstUs > lengthUs) {
					break;
				}
				// Samples earlier than firstUs are skipped, so output timestamps never go
				// negative.
				if (time >= firstUs) {
					info.presentationTimeUs = time - firstUs;
					// The extractor's sync flag is translated into the codec key-frame flag that
					// the muxer reads.
					info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
					muxer.writeSampleData(trackIndex[extractor.getSampleTrackIndex()], buffer, info);
				}
				extractor.advance();
			}
			// stop() finalises the MP4 file, and reaching it is the only path that returns true.
			muxer.stop();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both the extractor and the muxer are released on success and on failure alike.
			extractor.release();
			if (muxer != null) {
				muxer.release();
			}
		}
	}

	/**
	 * 取 timeUs 处的画面存为封面
	 */
	private static boolean saveThumb(String src, long timeUs, File thumbFile) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(src);
			// With a single argument, getFrameAtTime returns the sync frame closest to timeUs, so
			// the cover can differ slightly from the exact start time.
			Bitmap bitmap = retriever.getFrameAtTime(timeUs);
			retriever.release();
			if (bitmap == null) {
				return false;
			}
			FileOutputStream out = new FileOutputStream(thumbFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
