/*
 * MediaPlayer video-size listener that forwards the player and its new width and height to a
 * static handler for the stored view, chosen by the mode fixed at construction.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.view.View;

import com.inmobi.media.v9;
import com.inmobi.media.y7_2;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final View view;
    public final int mode;

    public VideoSizeListener(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Mode 0 casts the view to v9 and other modes cast it to y7_2, so the view must be of the
        // matching type or the cast throws ClassCastException.
        switch (mode) {
            case 0: {
                v9.c((v9) view, mp, width, height);
                break;
            }

            default: {
                y7_2.a((y7_2) view, mp, width, height);
                break;
            }
        }
    }
}
