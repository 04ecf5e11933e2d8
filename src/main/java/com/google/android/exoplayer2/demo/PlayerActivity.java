package com.google.android.exoplayer2.demo;

import org.calribex.mobile.MatrixMediaPlayer;

/**
 * The player started instead of MatrixMediaPlayer on the one device model the callers name. It
 * receives the same intents (data = stream URI, extra "id", for VOD "check"="vod" and the item's
 * bundle; the action "com.google.android.exoplayer.demo.action.VIEW" asks only to view them) and
 * plays them the same way.
 */
public class PlayerActivity extends MatrixMediaPlayer {
}
