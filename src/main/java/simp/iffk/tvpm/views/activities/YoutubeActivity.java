/*
 * Plays one YouTube video full screen, taking its id from an intent extra and closing when no
 * extras were passed. The player view is initialized with the app's key; once ready it loads the
 * video and a state listener shows the progress bar while loading and hides it after. Any
 * initialization or playback error also closes the screen, so it never stays blank.
 */
package simp.iffk.tvpm.views.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import simp.iffk.tvpm.R;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private String youtubeVideoId = null;
    private ProgressBar youtubeProgressBar;
    private YouTubePlayerView youtubeVideoView;
    /**
     * The extra key callers must use for the video id.
     */
    public static final String BUNDLE_EXTRA_YOUTUBE_VIDEO_ID       = "youtube_video_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        youtubeVideoView = (YouTubePlayerView) findViewById(R.id.youtubeVideoView);
        youtubeProgressBar = (ProgressBar) findViewById(R.id.youtubeProgressBar);


        Bundle b = getIntent().getExtras();
        if (b != null) {
            youtubeVideoId = b.getString(BUNDLE_EXTRA_YOUTUBE_VIDEO_ID);
            // Initialization is asynchronous; this activity receives the result through
            // onInitializationSuccess or onInitializationFailure.
            youtubeVideoView.initialize(getString(R.string.google_key), this);
        } else {
            finish();
        }

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youtubePlayer, boolean wasRestored) {
        // When the player restored its own earlier state, loading again would restart the video,
        // so nothing is loaded.
        if (!wasRestored) {
            // loadVideo() will auto play video
            // Use cueVideo() method, if you don't want to play it automatically
            youtubePlayer.setPlayerStateChangeListener(playerStateChangeListener);
            // loadVideo starts playback as soon as the video is ready; the listener set just
            // before reports each loading step.
            youtubePlayer.loadVideo(youtubeVideoId);
        }
    }

    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener =
            new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                    youtubeProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoaded(String s) {
                    youtubeProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onAdStarted() {
                    youtubeProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onVideoStarted() {

                }

                @Override
                public void onVideoEnded() {

                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    youtubeProgressBar.setVisibility(View.GONE);
                    // Any playback error closes the screen after hiding the spinner.
                    finish();
                }
            };

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult youTubeInitializationResult) {
        // As on a player error, the screen closes instead of staying blank.
        youtubeProgressBar.setVisibility(View.GONE);
        finish();
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView)findViewById(R.id.youtubeVideoView);
    }
}
