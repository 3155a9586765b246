// Stand-in for the YouTube Android Player API, which no registry serves and which needs the
// YouTube app on the device; only the members that YoutubeActivity uses.
// The stand-in's player always initializes, so no failure result is ever made.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
