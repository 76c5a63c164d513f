// Stand-in for PLDroidPlayer's IMediaController: the controls a video view drives.
package com.pili.pldroid.player;

import android.view.View;

public interface IMediaController {

    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    void setAnchorView(View view);

    /** What the controls can ask of the player. */
    interface MediaPlayerControl {
        void start();

        void pause();

        boolean isPlaying();
    }
}
