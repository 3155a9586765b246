// Stand-in for the YouTube Android Player API, which no registry serves and which needs the
// YouTube app on the device; only the members that YoutubeActivity uses.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
