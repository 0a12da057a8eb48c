/*
 * Base player view that plays url in an inflated VideoView and keeps at most one player active
 * through the static currentPlayer. startVideo stops any other player before taking its place.
 * releaseAllVideos stops the active player, lets the subclass reset its view and clears the slot.
 * Subclasses receive the prepared, completion and error callbacks.
 */
package com.dordelio.post.ui.Video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dordelio.post.R;

/**
 * 视频播放器基类：用系统VideoView播放url。同一时间只有一个播放器在播，
 * releaseAllVideos停止并释放正在播放的那个（页面暂停、返回、销毁时调用）。
 */
public abstract class JCVideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * The player started last, or null when none is active; shared by all instances.
     */
    private static JCVideoPlayer currentPlayer;

    protected String url = "";
    protected VideoView videoView;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.jc_video_player, this);
        videoView = (VideoView) findViewById(R.id.jc_video);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
    }

    /**
     * 从头播放url，先停掉别的播放器
     */
    protected void startVideo() {
        if (currentPlayer != this) {
            // Stops the previous player and resets its view before this one starts.
            releaseAllVideos();
        }
        currentPlayer = this;
        videoView.setVideoPath(url);
        videoView.start();
    }

    /**
     * 播放器被释放后恢复初始界面
     */
    protected abstract void onRelease();

    /**
     * Does nothing when no player is active.
     */
    public static void releaseAllVideos() {
        if (currentPlayer != null) {
            currentPlayer.videoView.stopPlayback();
            currentPlayer.onRelease();
            currentPlayer = null;
        }
    }
}
