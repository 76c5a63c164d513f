// Stand-in for PLDroidPlayer's PLVideoView: keeps the video path and play state; decodes nothing.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.IMediaController;

public class PLVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {

    public static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private String videoPath;
    private boolean playing;
    private IMediaController mediaController;
    private View bufferingIndicator;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the path is kept and the play flag reset here; unlike the real PLVideoView, which opens
     * and prepares the video for decoding, this stub never reads the file.
     */
    public void setVideoPath(String path) {
        videoPath = path;
        playing = false;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setMediaController(IMediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
        }
    }

    /** No picture is drawn, so there is nothing to scale. */
    public void setDisplayAspectRatio(int ratio) {
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    @Override
    public void start() {
        if (videoPath == null) return;
        playing = true;
        // Nothing is buffered, so the indicator is not needed once playing.
        if (bufferingIndicator != null) bufferingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /** A tap shows or hides the controls. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaController == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mediaController.isShowing()) mediaController.hide();
            else mediaController.show();
        }
        return true;
    }
}
