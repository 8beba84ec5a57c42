/*
 * Plays the URL given as the "video_url" extra in a VideoView with a standard MediaController;
 * when the extra is null or empty nothing is loaded and the screen shows only its close control.
 */
package com.nortetec.bazaar;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 视频播放界面: plays the "video_url" extra in a VideoView; the close control leaves.
 */
public final class VideoActivity extends Activity implements View.OnClickListener {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        mVideoView = (VideoView) findViewById(R.id.videoview);
        findViewById(R.id.close).setOnClickListener(this);
        // The controller is attached before the URI is set, so it is in place when playback
        // starts.
        mVideoView.setMediaController(new MediaController(this));

        String url = getIntent().getStringExtra("video_url");
        if (!TextUtils.isEmpty(url)) {
            mVideoView.setVideoURI(Uri.parse(url));
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback when the activity is destroyed, so the player is released together with
        // the screen.
        mVideoView.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            default:
                break;
        }
    }
}
