/*
 * Plays the video whose address comes in the "VideoUrl" extra in a full-screen
 * JCVideoPlayerStandard. The back button leaves the page. The delete button ends the page with
 * RESULT_OK. Back, pause and destroy all call the static JCVideoPlayer.releaseAllVideos, so
 * playback never outlives the page.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.ui.Video.JCVideoPlayer;
import com.dordelio.post.ui.Video.JCVideoPlayerStandard;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.StringUtils;

public class BigVideoPage extends Activity{

    private BaseApplication mApplication;

    private TextView back;
    private View video_view;
    private TextView delTextview;
    private Typeface myTypeface;

    JCVideoPlayerStandard jcVideoPlayerStandard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (BaseApplication) getApplication();
        setContentView(R.layout.bigvideopage_activity);
        String URL = getIntent().getStringExtra("VideoUrl");

        jcVideoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.custom_videoplayer_standard);
        video_view = findViewById(R.id.video_view);
        myTypeface = MYTypeface.myTypeface(getApplicationContext());

        back = (TextView) findViewById(R.id.big_video_back);//返回按钮
        back.setTypeface(myTypeface);//返回按钮
        delTextview = (TextView) findViewById(R.id.video_del);//删除按钮
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BigVideoPage.this.onBackPressed();
            }
        });
        delTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data travels with the result, so the caller must already know which video
                // this page showed.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // A null or empty URL leaves video_view as the layout sets it and starts no playback.
        if (!StringUtils.isEmpty(URL)){
            video_view.setVisibility(View.VISIBLE);
            jcVideoPlayerStandard.setUp(URL, "");
            jcVideoPlayerStandard.playVideo();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // releaseAllVideos runs after super.onBackPressed, so playback is released while the
        // activity finishes.
        JCVideoPlayer.releaseAllVideos();

    }

    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCVideoPlayer.releaseAllVideos();
    }
}
