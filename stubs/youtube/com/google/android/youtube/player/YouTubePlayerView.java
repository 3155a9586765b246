// Stand-in for the YouTube Android Player API, which no registry serves and which needs the
// YouTube app on the device; only the members that YoutubeActivity uses.
// Nothing is played: the view shows the id of the video it was asked to load.
package com.google.android.youtube.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView videoIdText;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoIdText = new TextView(context);
        addView(videoIdText);
    }

    /**
     * Initializes at once, on the caller's thread, whatever the key.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener listener;

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        /**
         * A missing id is reported as NOT_PLAYABLE; any other id is shown as loaded.
         */
        @Override
        public void loadVideo(String videoId) {
            if (TextUtils.isEmpty(videoId)) {
                if (listener != null) {
                    listener.onError(ErrorReason.NOT_PLAYABLE);
                }
                return;
            }
            if (listener != null) {
                listener.onLoading();
            }
            videoIdText.setText(videoId);
            if (listener != null) {
                listener.onLoaded(videoId);
            }
        }
    }
}
