package com.jalbeno.aigene.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalbeno.library.util.MiscUtilTool;
import com.pili.pldroid.player.IMediaController;

/**
 * Player controls reduced to one play/pause button in the middle of the video. The video view
 * shows and hides them on a tap.
 */
public class MediaController extends FrameLayout implements IMediaController {

    private MediaPlayerControl player;
    private ImageView playButton;

    public MediaController(Context context) {
        super(context);
        playButton = new ImageView(context);
        // A 48dp square, centred over the video.
        int size = MiscUtilTool.dp2px(context, 48);
        addView(playButton, new LayoutParams(size, size, Gravity.CENTER));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setMediaPlayer do nothing.
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                // The icon is refreshed straight after the toggle instead of waiting for the next
                // show().
                updateButton();
            }
        });
        // Starts hidden; the video view calls show() on a tap.
        setVisibility(GONE);
    }

    /**
     * The button shows what a tap will do: pause while playing, play otherwise.
     */
    private void updateButton() {
        boolean playing = player != null && player.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    @Override
    public void show() {
        // Refreshed on every show, because playback may have started or stopped while the controls
        // were hidden.
        updateButton();
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * The controls are laid over the anchor (the video view), which must be a ViewGroup.
     */
    @Override
    public void setAnchorView(View view) {
        // The controls are detached from any previous parent first, since addView throws for a
        // view that already has a parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A non-ViewGroup anchor leaves the controls detached, so show() makes nothing visible.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
