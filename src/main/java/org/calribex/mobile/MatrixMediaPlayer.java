/*
 * Runs one MediaPlayer at a time on a SurfaceView: onStart opens it, onStop saves the position and
 * releases it, and onNewIntent swaps in another title. setMedia reads the intent into fields and
 * into the shared Global fields, then builds a fresh controller overlay. The controller drives
 * playback only through the Owner methods here, each of which does nothing or returns 0 until the
 * player is prepared. The surface callbacks attach and detach the display whenever the surface
 * appears or goes, whether or not a player exists yet. applyDisplayMode resizes the surface
 * whenever the video size, the root size or the display mode changes.
 */
package org.calribex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

import vod.VodChannelList;

/**
 * Full-screen player. Plays the intent's data URI with android.media.MediaPlayer on a SurfaceView
 * and lays a MatrixMediaController over it, driven through MatrixMediaController.Owner.
 *
 * Intent: data = stream URI, extra "id" = channel or content id. A VOD title also carries
 * "check"="vod" and the item's bundle from ContentVerification (title, desc, image_url, thumbnail,
 * ...); its position is saved for the VOD screens' progress bars and "Currently Watching" row.
 * Channel plays take their title, description and logo from the Global fields the caller set.
 */
public class MatrixMediaPlayer extends Activity implements MatrixMediaController.Owner, SurfaceHolder.Callback {

    /**
     * Display modes cycle 0, 1, 2, 0 through nextDisplayMode; DISPLAY_MODE_COUNT is the modulus.
     */
    public static final int DISPLAY_MODE_FIT = 0;
    public static final int DISPLAY_MODE_STRETCH = 1;
    public static final int DISPLAY_MODE_ZOOM = 2;
    private static final int DISPLAY_MODE_COUNT = 3;

    private FrameLayout root;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView watermarkView;
    private ProgressBar loadingView;
    private MatrixMediaController controller;

    private MediaPlayer mediaPlayer;
    /**
     * False from player creation until onPrepared, and again after an error or release; it guards
     * every MediaPlayer query made for the controller.
     */
    private boolean isPrepared;
    /**
     * Last buffering percentage, 0 to 100, reset to 0 by each openVideo.
     */
    private int bufferedPercent;
    /**
     * 0 until the player reports a size; until then applyDisplayMode fills the screen.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Not reset by onNewIntent, so the chosen mode carries over to the next title.
     */
    private int displayMode = DISPLAY_MODE_FIT;
    // Position to continue from when the player is opened again after onStop.
    private int resumePosition;

    private Uri videoUri;
    private String contentId;
    private boolean isVod;
    private Bundle vodExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen without a title bar, and the screen stays on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_matrix_media_player);

        root = (FrameLayout) findViewById(R.id.player_root);
        surfaceView = (SurfaceView) findViewById(R.id.player_surface);
        watermarkView = (ImageView) findViewById(R.id.player_watermark);
        loadingView = (ProgressBar) findViewById(R.id.player_loading);

        surfaceHolder = surfaceView.getHolder();
        // The surface can appear before or after the player exists; in the second case the
        // callbacks below attach it.
        surfaceHolder.addCallback(this);

        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only size changes re-run the layout, so layouts that keep the root's size, such
                // as the one caused by applyDisplayMode's own setLayoutParams, do nothing.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    applyDisplayMode();
                }
            }
        });

        // Playback is not started here; onStart, which follows onCreate, calls openVideo.
        setMedia(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is single-top: a new title replaces the one playing.
        saveCurrentPosition();
        releasePlayer();
        // The new title starts from the beginning, not from the previous title's stopped position.
        resumePosition = 0;
        setIntent(intent);
        setMedia(intent);
        // Needed when the activity is already started, since onStart will not run then; if onStart
        // does follow, openVideo returns early because a player exists.
        openVideo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs when the user returns; the resumePosition stored by onStop makes playback
        // continue from there.
        openVideo();
    }

    @Override
    protected void onStop() {
        resumePosition = saveCurrentPosition();
        releasePlayer();
        super.onStop();
    }

    /**
     * Reads the intent, fills the Global fields the controller shows, and builds a new controller
     * for them.
     */
    private void setMedia(Intent intent) {
        videoUri = intent.getData();
        contentId = intent.getStringExtra("id");
        isVod = "vod".equals(intent.getStringExtra("check"));
        // getExtras() is not null on a VOD play, since the "check" extra itself is in that bundle.
        vodExtras = isVod ? intent.getExtras() : null;

        if (isVod) {
            Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD;
            Global.mediaId = contentId;
            Global.channelName = vodExtras.getString("title");
            Global.showTitle = vodExtras.getString("title");
            Global.hasDataShow = false;
            Global.showDescription = vodExtras.getString("desc");
            String thumbnail = vodExtras.getString("thumbnail");
            if (thumbnail != null && !thumbnail.isEmpty()) {
                Global.LogoUrl = "https://" + Global.getHostname() + thumbnail;
                Global.hasDataLogo = true;
            } else {
                Global.hasDataLogo = false;
            }
        } else if (Global.mediaPlayerType == null || Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_NONE) {
            // Every native play without "check" is a channel.
            Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
        }
        // The controller builds its bar from a layout only when hasData is set.
        Global.hasData = true;
        // Picasso rejects an empty logo address.
        if (Global.LogoUrl != null && Global.LogoUrl.isEmpty()) {
            Global.hasDataLogo = false;
        }

        // The old overlay is disabled and removed so that only one controller sits on the root;
        // the new one is built after the Global fields it reads have been set.
        if (controller != null) {
            controller.disable();
            root.removeView(controller);
        }
        controller = new MatrixMediaController(this);
        root.addView(controller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controller.setOwner(this);
        controller.enable();

        // The watermark shows only on channel plays that have a non-empty watermark address.
        if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV && Global.waterMark != null && !Global.waterMark.isEmpty()) {
            watermarkView.setVisibility(View.VISIBLE);
            Picasso.with(this).load(Global.waterMark).into(watermarkView);
        } else {
            watermarkView.setVisibility(View.GONE);
        }
    }

    private void openVideo() {
        // Returns early while a player exists, so openVideo can be called again without creating a
        // second one.
        if (mediaPlayer != null) {
            return;
        }
        isPrepared = false;
        bufferedPercent = 0;
        // Hides any refresh button left by an earlier error, and shows the spinner until
        // onPrepared.
        controller.hideRefresh();
        loadingView.setVisibility(View.VISIBLE);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                loadingView.setVisibility(View.GONE);
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                applyDisplayMode();
                // The seek comes before start so that playback begins at the saved position;
                // resumePosition is then cleared so a later prepare starts from 0.
                if (resumePosition > 0) {
                    mp.seekTo(resumePosition);
                    resumePosition = 0;
                }
                mp.start();
                controller.show();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                applyDisplayMode();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercent = percent;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The spinner also covers rebuffering in the middle of playback.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showError();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (isVod) {
                    // The whole title was watched; the player closes (onStop stores the position).
                    finish();
                } else {
                    // A live stream that ends is offered again through the refresh button.
                    showError();
                }
            }
        });

        try {
            // Attaches the display only if the surface already exists; otherwise surfaceCreated
            // does it later.
            if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setDataSource(this, videoUri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            showError();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                // reset() can throw in some player states; release() must still run to free the
                // native player.
                mediaPlayer.reset();
            } catch (Exception e) {
                // Released below in any case.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared even when no player existed, so the Owner methods stay inert.
        isPrepared = false;
    }

    private void showError() {
        isPrepared = false;
        loadingView.setVisibility(View.GONE);
        // The playback bar is hidden and only the refresh button stays; pressing it rebuilds the
        // player through onRefreshClicked.
        controller.hide();
        controller.showRefresh();
    }

    /**
     * Sizes the surface for the video and the display mode: FIT keeps the picture's shape inside
     * the screen, STRETCH fills the screen, ZOOM keeps the shape and fills the screen, cutting the
     * overflow.
     */
    private void applyDisplayMode() {
        int width = root.getWidth();
        int height = root.getHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // Unknown sizes fall back to MATCH_PARENT, as STRETCH does. Example: a 640x480 video on a
        // 1920x1080 root gives scales of 3.0 and 2.25; FIT takes 2.25 for 1440x1080, and ZOOM
        // takes 3.0 for 1920x1440.
        if (displayMode == DISPLAY_MODE_STRETCH || videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            float scaleX = (float) width / videoWidth;
            float scaleY = (float) height / videoHeight;
            float scale = (displayMode == DISPLAY_MODE_ZOOM) ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            lp.width = Math.round(videoWidth * scale);
            lp.height = Math.round(videoHeight * scale);
        }
        surfaceView.setLayoutParams(lp);
    }

    @Override
    public void play() {
        // Commands that arrive before prepare are dropped, not queued.
        if (isPrepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (isPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int pos) {
        if (isPrepared) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public int getBufferedPercent() {
        return bufferedPercent;
    }

    @Override
    public int getCurrentPosition() {
        // Reads 0 before prepare and after release.
        return isPrepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Stores the current position of a VOD title (milliseconds, with its length) for the VOD
     * screens' progress bars, puts the title in the "Currently Watching" row, and returns the
     * position.
     */
    @Override
    public int saveCurrentPosition() {
        int position = getCurrentPosition();
        int duration = getDuration();
        // Channel plays and unprepared players (duration 0) store nothing but still return the
        // position.
        if (isVod && contentId != null && duration > 0) {
            String userId = Global.getUser().getServerUsername();
            DatabaseHandler db = DatabaseHandler.getHelper(this);
            // Position and length are stored as millisecond strings, e.g. "90000" of "5400000" for
            // 1:30 into a 90-minute title.
            db.updateIfExistsElseInsert(userId, contentId, String.valueOf(position), String.valueOf(duration));

            Serializable categories = vodExtras.getSerializable("categories");
            // The VOD screens read "rated" as the rating-table key (the item's "rating" here) and
            // "rating" as the shown rating (the item's "rated" here).
            db.currentWatchingInsertUpdate(vodExtras.getString("title"), vodExtras.getString("image_url"),
                    vodExtras.getString("thumbnail"), contentId, vodExtras.getString("desc"),
                    vodExtras.getString("director"), vodExtras.getString("cast"), vodExtras.getString("year"),
                    vodExtras.getString("time"), vodExtras.getString("token"), vodExtras.getString("sub_time"),
                    vodExtras.getString("rated"), vodExtras.getString("trailer"), vodExtras.getString("rating"),
                    vodExtras.getString("isEpisode"), vodExtras.getString("episode_title"), vodExtras.getString("season"),
                    vodExtras.getString("intro"), categories != null ? new Gson().toJson(categories) : null,
                    userId, null);
            // Tells the VOD lists listening for this action to reload their progress and the
            // watching row.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(VodChannelList.mBroadCastRefreshAction));
        }
        return position;
    }

    @Override
    public int getDuration() {
        return isPrepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return isPrepared && mediaPlayer.isPlaying();
    }

    @Override
    public void nextDisplayMode() {
        // Example: ZOOM (2) plus 1 wraps to FIT (0).
        displayMode = (displayMode + 1) % DISPLAY_MODE_COUNT;
        applyDisplayMode();
    }

    @Override
    public void onRefreshClicked() {
        controller.hideRefresh();
        // The player is rebuilt from scratch; otherwise openVideo's early return would keep the
        // failed one.
        releasePlayer();
        openVideo();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches a surface that appeared after openVideo created the player.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Detaches so that the player no longer draws to a surface that is being destroyed.
            mediaPlayer.setDisplay(null);
        }
    }
}
