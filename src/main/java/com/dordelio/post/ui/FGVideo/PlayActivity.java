/*
 * Plays one video URL or path with JCVideoPlayerStandard as soon as the page opens. The delete
 * button's only effect is to finish with RESULT_OK, so removing the video is left to the caller.
 * Leaving the foreground releases every player through JCVideoPlayer.releaseAllVideos.
 */
package com.dordelio.post.ui.FGVideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dordelio.post.R;
import com.dordelio.post.ui.Video.JCVideoPlayer;
import com.dordelio.post.ui.Video.JCVideoPlayerStandard;

/**
 * 视频播放页：播放extra "VideoUrl"（网络地址或本地路径）。extra "IsDelete"为"Delete"时
 * （发布页查看已选视频）显示删除，删除后以RESULT_OK返回，调用方清掉视频。
 */
public class PlayActivity extends Activity implements View.OnClickListener {

    private JCVideoPlayerStandard videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        String url = getIntent().getStringExtra("VideoUrl");
        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.play_video_player);
        View back = findViewById(R.id.play_back);
        View delete = findViewById(R.id.play_delete);
        back.setOnClickListener(this);
        delete.setOnClickListener(this);
        // Comparing from the constant side means a missing IsDelete extra simply hides the button.
        delete.setVisibility("Delete".equals(getIntent().getStringExtra("IsDelete")) ? View.VISIBLE : View.GONE);
        videoPlayer.setUp(url, "");
        videoPlayer.playVideo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_back:
                onBackPressed();
                break;
            case R.id.play_delete:
                // No data is attached, so RESULT_OK alone is the signal. The back button leaves
                // with the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing in onPause rather than onDestroy stops playback as soon as another screen
        // covers this one.
        JCVideoPlayer.releaseAllVideos();
    }
}
