/*
 * Adds a title, a loading indicator and a play/pause button to the base player. setUp stores the
 * url and title, and playVideo shows the loading indicator and starts playback. Clicks on the
 * video or the button cycle through start, pause and resume. Completion, error and release all
 * return the view to a stopped state, where the button starts playback again from the beginning.
 */
package com.dordelio.post.ui.Video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.StringUtils;

/**
 * 标准播放器：标题、加载中、播放/暂停按钮。setUp设置地址和标题，playVideo开始播放；
 * 点画面或按钮暂停/继续，播完可重播。
 */
public class JCVideoPlayerStandard extends JCVideoPlayer implements View.OnClickListener {

    private TextView titleText;
    private TextView startButton;
    private View loadingView;
    private boolean started;   // 已开始播放（含暂停中）

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleText = (TextView) findViewById(R.id.jc_title);
        startButton = (TextView) findViewById(R.id.jc_start);
        loadingView = findViewById(R.id.jc_loading);
        startButton.setOnClickListener(this);
        videoView.setOnClickListener(this);
    }

    public void setUp(String url, String title) {
        this.url = url;
        titleText.setText(title);
        // An empty title hides the title view.
        titleText.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void playVideo() {
        started = true;
        loadingView.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
        startVideo();
    }

    @Override
    public void onClick(View v) {
        // If playback has not started, it plays from the beginning; if it is playing, it pauses
        // and shows the button; if it is paused, it resumes.
        if (!started) {
            playVideo();
        } else if (videoView.isPlaying()) {
            videoView.pause();
            startButton.setText("播放");
            startButton.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The loading view stays visible until the player is ready.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clearing started sends the next click through playVideo, which loads the url again.
        started = false;
        startButton.setText("重播");
        startButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onRelease();
        MyToast.showToast(getContext(), "视频播放失败");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    protected void onRelease() {
        started = false;
        loadingView.setVisibility(View.GONE);
        startButton.setText("播放");
        startButton.setVisibility(View.VISIBLE);
    }
}
