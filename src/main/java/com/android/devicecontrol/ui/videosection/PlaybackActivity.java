package com.android.devicecontrol.ui.videosection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.devicecontrol.R;
import com.android.devicecontrol.ui.FullScreenActivity;

/**
 * Video section: plays the help video of a MediaMetaData (its source URL) full screen with its
 * title, and closes when the video ends or cannot be played.
 */
public class PlaybackActivity extends FullScreenActivity {
    private static final String TAG = "PlaybackActivity";
    private static final String EXTRA_MEDIA = "extra_media";

    private VideoView videoView;

    public static Intent newIntent(Context context, MediaMetaData mediaMetaData) {
        return new Intent(context, PlaybackActivity.class).putExtra(EXTRA_MEDIA, mediaMetaData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // The extra must be set through newIntent, because the title line below dereferences it.
        MediaMetaData mediaMetaData = getIntent().getParcelableExtra(EXTRA_MEDIA);
        ((TextView) findViewById(R.id.video_title)).setText(mediaMetaData.getMediaTitle());

        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(mp -> finish());
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and the activity just closes.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "Cannot play " + mediaMetaData.getMediaSourcePath() + ": " + what + "/" + extra);
            finish();
            return true;
        });
        Log.i(TAG, "Playing " + mediaMetaData.getMediaSourcePath());
        videoView.setVideoURI(Uri.parse(mediaMetaData.getMediaSourcePath()));
        videoView.start();
    }

    @Override
    protected void onStop() {
        // Playback stops whenever the screen is left, not only when the video ends.
        videoView.stopPlayback();
        super.onStop();
    }
}
