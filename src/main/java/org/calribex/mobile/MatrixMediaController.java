/*
 * Builds and drives a playback-control overlay for a video view. It has a control bar with
 * play/pause, a seek bar, time labels and a scale button, plus a centered refresh button with
 * error text. When Global.hasData is false the bar is built in code and has rewind and forward
 * buttons. Otherwise it is inflated from a layout picked by Global.mediaPlayerType, and only the
 * non-IPTV layout wires up a seek bar and time labels. Button and seek actions, except the exit
 * button, go to an Owner set through setOwner, and then show() restarts a hide timer. While the
 * bar shows, a Handler message loop refreshes progress about once a second until hide() cancels
 * it; show() does nothing until enable() has been called.
 */
package org.calribex.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Formatter;
import java.util.Locale;

/**
 * Clicks on the overlay's own background come to onClick below, which is registered as this view's
 * listener in initialize().
 */
public class MatrixMediaController extends RelativeLayout implements View.OnClickListener {
    private RelativeLayout playbackControls;
    private RelativeLayout controls;
    private RelativeLayout descriptionBar;
    private ImageView scaleButton;
    private ImageView playPauseButton;
    private ImageView rewindButton;
    private ImageView forwardButton;
    private SeekBar seek;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that runs the
     * constructor. Both the hide timer and the progress loop run on that thread.
     */
    private Handler handler;
    private Owner owner;
    /**
     * isShowing decides whether the progress loop schedules another tick. isDragging makes
     * setProgress skip updates. isEnabled starts false, so show() and onClick return early until
     * enable() runs.
     */
    private boolean isShowing;
    private boolean isDragging;
    private boolean isEnabled;

    private Context ctx;

    public static final int ID_BAR = R.id.playback_control;
    public static final int ID_PLAYBACKCONTROL = R.id.control;

    public static final int ID_SEEK = R.id.playback_control_seekTimeline;
    public static final int ID_SCALE_BUTTON = R.id.playback_control_imgScale;
    public static final int ID_PLAYPAUSE_BUTTON = R.id.playback_control_imgPlayPause;
    /**
     * Fixed ids for the code-built bar, where RelativeLayout rules locate sibling views by id.
     */
    public static final int ID_REWIND_BUTTON = 43;
    public static final int ID_FORWARD_BUTTON = 44;

    public static final int ID_REFRESH_BUTTON = 46;
    public static final int ID_REFRESH_TEXT = 47;

    private static final int MESSAGE_SEEK_UPDATE = 1;

    /**
     * Milliseconds the bar stays visible after show() with no argument.
     */
    private static final int DEFAULT_TIMEOUT = 4000;

    /**
     * A single shared instance, so removeCallbacks(hider) in show() and hide() cancels whichever
     * hide is pending.
     */
    private HideHandle hider = new HideHandle();
    private TextView curTime;
    private TextView endTime;
    private TextView titleView;

    /**
     * The Formatter appends into formatBuilder, and stringForTime clears the builder before each
     * use so strings don't accumulate.
     */
    private Formatter formatter;
    private StringBuilder formatBuilder;

    private ImageView refreshButton;
    private TextView refreshText;

    private boolean isRefreshShowing;

    /**
     * Black with alpha 164 of 255, so the video stays partly visible behind the bar.
     */
    private static final int CONTROLS_BACK_COLOR = Color.argb(164, 0, 0, 0);

    /**
     * Constructor for XML inflation. Both constructors create the formatter before initialize(),
     * because initialize() can call stringForTime indirectly.
     */
    public MatrixMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        initialize();
    }

    public MatrixMediaController(Context context) {
        super(context);
        this.ctx = context;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        initialize();
    }

    private void initialize() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each tick refreshes the views and, while showing, schedules the next tick.
                if (msg.what == MESSAGE_SEEK_UPDATE) {
                    int pos = setProgress();

                    if (isShowing) {
                        // A fresh Message is needed because the Looper recycles the one being
                        // handled once handleMessage returns.
                        msg = obtainMessage(MESSAGE_SEEK_UPDATE);

                        // The delay aims the next tick at the next whole second of playback. For
                        // example, position 12345 ms gives 1000 - 345 = 655 ms, so the next tick
                        // lands near 13000. When setProgress returns 0 (no owner, or dragging),
                        // the delay is a full 1000 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                }
                super.handleMessage(msg);

            }
        };

        // The refresh views are added first, so the bar, added later, draws above them where they
        // overlap.
        initRefresh();

        // Makes taps on empty overlay area reach onClick, which toggles the bar.
        setOnClickListener(this);
        setBackgroundColor(Color.TRANSPARENT);

        if (!Global.hasData) {
            controls = new RelativeLayout(ctx);
            controls.setId(ID_BAR);

            // Built in code, the bar itself is the part that show() and hide() switch.
            playbackControls = controls;
            playbackControls.setId(ID_PLAYBACKCONTROL);

            controls.setBackgroundColor(CONTROLS_BACK_COLOR);

            // Order matters: the play/pause button must exist before the rewind, forward, seek and
            // time views. Their layout rules refer to playPauseButton.getId().
            initScaleButton();
            initPlayPauseButton();
            initRewindButton();
            initForwardButton();
            initSeek();

            // Fixed height of 120 px, anchored to the bottom edge of the overlay.
            LayoutParams controlsLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
            controlsLp.addRule(ALIGN_PARENT_BOTTOM);

            // For IPTV in this branch the bar is built but never added, so show() and hide() only
            // change the visibility of a detached view.
            if (Global.mediaPlayerType != Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV) {
                addView(controls, controlsLp);
            }
        } else {
            LayoutInflater inflater;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The root is null, so the inflated bar takes its layout params from controlsLp when
            // added below.
            controls = (RelativeLayout) inflater.inflate(Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV ? R.layout.playback_controls : R.layout.playback_controls_vod, null);
            // In this branch playbackControls is a child of the inflated bar, so show() and hide()
            // toggle only that part. The rest of the bar keeps its own visibility.
            playbackControls = (RelativeLayout) controls.findViewById(R.id.control);

            scaleButton = (ImageView) controls.findViewById(R.id.playback_control_imgScale);
            scaleButton.setClickable(true);
            scaleButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (owner == null) {
                        return;
                    }

                    owner.nextDisplayMode();
                    show();
                }

            });

            // The exit button finishes the hosting screen, and the cast requires the context to be
            // an Activity.
            ImageView exitButton = (ImageView) controls.findViewById(R.id.action_exit);
            exitButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    ((Activity) ctx).finish();
                }

            });

            // The title shows Global.showTitle for IPTV with show data, and the channel name
            // otherwise.
            if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV && Global.hasDataShow) {
                TextView text = (TextView) controls.findViewById(R.id.playback_control_txtTitle);
                text.setText(Global.showTitle);
            } else {
                TextView text = (TextView) controls.findViewById(R.id.playback_control_txtTitle);
                text.setText(Global.channelName);
            }

            TextView detailText = (TextView) controls.findViewById(R.id.playback_control_txtDescription);
            detailText.setText(Global.showDescription);

            // The logo loads asynchronously through Picasso, only when both the flag is set and a
            // URL is present.
            if (Global.hasDataLogo) {
                if (Global.LogoUrl != null) {
                    ImageView imgView = (ImageView) controls.findViewById(R.id.playback_control_imgThumb);
                    Picasso.with(ctx).load(Global.LogoUrl).into(imgView);
                }
            }

            if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV) {

                if (Global.hasDataShow) {
                    // With show data the show title takes the title slot, so the channel name
                    // moves to a separate text view.
                    detailText = (TextView) controls.findViewById(R.id.playback_control_txtName);
                    detailText.setText(Global.channelName);
                }

                playPauseButton = (ImageView) controls.findViewById(R.id.playback_control_imgPlayPause);

                // ImageView.setAlpha(int) uses 0–255, so 192 is about 75% opacity.
                playPauseButton.setAlpha(192);

                playPauseButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (owner == null) {
                            return;
                        }

                        if (owner.isPlaying()) {
                            owner.pause();
                        } else {
                            owner.play();
                        }
                        updatePlayPauseButton();
                        show();
                    }

                });
            } else {

                curTime = (TextView) controls.findViewById(R.id.playback_control_txtCurTime);
                endTime = (TextView) controls.findViewById(R.id.playback_control_txtDuration);

                playPauseButton = (ImageView) controls.findViewById(R.id.playback_control_imgPlayPause);

                playPauseButton.setAlpha(192);

                playPauseButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (owner == null) {
                            return;
                        }

                        if (owner.isPlaying()) {
                            owner.pause();
                        } else {
                            owner.play();
                        }
                        updatePlayPauseButton();
                        show();
                    }

                });

                seek = (SeekBar) controls.findViewById(ID_SEEK);

                // Progress is counted in thousandths of the duration, matching setProgress and the
                // seek math below.
                seek.setMax(1000);

                seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    long duration;

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                        isDragging = false;
                        show();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                        isDragging = false;
                        duration = owner.getDuration();

                        // A 360000 ms (six-minute) timeout keeps the bar up while touching;
                        // onStopTrackingTouch calls show() to go back to the default timeout.
                        show(360000);
                    }

                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                        if (fromuser) {
                            isDragging = true;
                            duration = owner.getDuration();
                            // Seeks on every user move, not only on release. For example, duration
                            // 600000 ms and progress 250 give 600000 × 0.25 = 150000 ms, shown as
                            // "02:30".
                            long newposition = (long) (duration * (progress / 1000f));
                            owner.seekTo((int) newposition);
                            if (curTime != null) {
                                curTime.setText(stringForTime((int) newposition));
                            }
                            show();
                        }
                    }

                });
            }
            LayoutParams controlsLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            controlsLp.addRule(ALIGN_PARENT_BOTTOM);


            addView(controls, controlsLp);

        }

    }

    /**
     * Refreshes the play/pause icon at once so it matches the owner's current state.
     */
    public void setOwner(Owner owner) {
        this.owner = owner;
        updatePlayPauseButton();
    }

    private void initScaleButton() {

        scaleButton = new ImageView(ctx);
        scaleButton.setId(ID_SCALE_BUTTON);
        scaleButton.setClickable(true);

        // In the code-built branch the scale button is a child of the overlay, not the bar, pinned
        // top-right. show() and hide() therefore toggle it separately.
        setScaleButtonImageResource(R.drawable.fs_shadow_4_3);

        scaleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (owner == null) {
                    return;
                }

                owner.nextDisplayMode();
                show();
            }

        });

        LayoutParams btnScaleLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnScaleLp.setMargins(0, 30, 30, 0);
        btnScaleLp.addRule(ALIGN_PARENT_TOP);
        btnScaleLp.addRule(ALIGN_PARENT_RIGHT);

        addView(scaleButton, btnScaleLp);

    }

    private void initPlayPauseButton() {

        playPauseButton = new ImageView(ctx);
        playPauseButton.setId(ID_PLAYPAUSE_BUTTON);
        playPauseButton.setClickable(true);


        // Starts with the pause icon until updatePlayPauseButton sees an owner.
        setPlayPauseButtonImageResource(R.drawable.button_media_pause);

        playPauseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (owner == null) {
                    return;
                }

                if (owner.isPlaying()) {
                    owner.pause();
                } else {
                    owner.play();
                }
                updatePlayPauseButton();
                show();
            }

        });

        LayoutParams btnPlayPauseLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnPlayPauseLp.setMargins(40, 10, 40, 5);
        btnPlayPauseLp.addRule(CENTER_HORIZONTAL);

        controls.addView(playPauseButton, btnPlayPauseLp);

    }

    private void initRewindButton() {

        rewindButton = new ImageView(ctx);
        rewindButton.setId(ID_REWIND_BUTTON);
        rewindButton.setClickable(true);

        setRewindButtonImageResource(R.drawable.button_media_rewind);

        rewindButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (owner == null) {
                    return;
                }

                // Jumps back 10 s and clamps at 0. For example, 4000 ms becomes -6000, which is
                // sent as 0.
                int pos = owner.getCurrentPosition();
                pos -= 10000;
                owner.seekTo(pos > 0 ? pos : 0);
                // Refreshes the seek bar and times right away instead of waiting for the next loop
                // tick.
                setProgress();
                show();
            }

        });

        LayoutParams btnRewindLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnRewindLp.setMargins(0, 10, 0, 5);
        btnRewindLp.addRule(LEFT_OF, playPauseButton.getId());

        controls.addView(rewindButton, btnRewindLp);

    }

    private void initForwardButton() {

        forwardButton = new ImageView(ctx);
        forwardButton.setId(ID_FORWARD_BUTTON);
        forwardButton.setClickable(true);

        setForwardButtonImageResource(R.drawable.button_media_forward);

        forwardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (owner == null) {
                    return;
                }

                // Jumps ahead 10 s and clamps at the duration. For example, 95000 ms with duration
                // 100000 becomes 105000, which is sent as 100000.
                int pos = owner.getCurrentPosition();
                pos += 10000;
                owner.seekTo(pos < owner.getDuration() ? pos : owner.getDuration());
                setProgress();
                show();
            }

        });

        LayoutParams btnForwardLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnForwardLp.setMargins(0, 10, 0, 5);
        btnForwardLp.addRule(RIGHT_OF, playPauseButton.getId());

        controls.addView(forwardButton, btnForwardLp);

    }

    private void initSeek() {

        seek = new SeekBar(ctx);
        seek.setId(ID_SEEK);
        seek.setHorizontalScrollBarEnabled(true);
        seek.setMax(1000);

        // Both time labels align to the bottom of the play/pause button, one at each side of the
        // bar.
        initCurTime();

        initEndTime();

        LayoutParams btnSeekLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnSeekLp.setMargins(40, 0, 40, 0);
        btnSeekLp.addRule(BELOW, playPauseButton.getId());

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            long duration;

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                isDragging = false;
                updatePlayPauseButton();
                show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isDragging = false;
                // Reads the duration from the owner, so setOwner must have run before the user
                // touches the seek bar.
                duration = owner.getDuration();
                updatePlayPauseButton();
                show(360000);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                if (fromuser) {
                    isDragging = true;
                    duration = owner.getDuration();
                    // Same mapping as above: thumb position in thousandths times the owner's
                    // duration in ms, then an immediate seek.
                    long newposition = (long) (duration * (progress / 1000f));
                    owner.seekTo((int) newposition);
                    if (curTime != null) {
                        curTime.setText(stringForTime((int) newposition));
                    }
                    show();
                }
            }

        });

        controls.addView(seek, btnSeekLp);

    }

    private void initCurTime() {

        curTime = new TextView(ctx);

        curTime.setGravity(Gravity.LEFT);

        // The width is MATCH_PARENT, so the two labels span the full bar. Their left and right
        // gravity keeps the texts at opposite ends.
        LayoutParams txtCurTimeLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtCurTimeLp.setMargins(40, 0, 0, 0);
        txtCurTimeLp.addRule(ALIGN_BOTTOM, playPauseButton.getId());
        txtCurTimeLp.addRule(ALIGN_PARENT_LEFT);

        controls.addView(curTime, txtCurTimeLp);

    }

    private void initEndTime() {

        endTime = new TextView(ctx);

        endTime.setGravity(Gravity.RIGHT);

        LayoutParams txtEndTimeLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtEndTimeLp.setMargins(0, 0, 40, 0);
        txtEndTimeLp.addRule(ALIGN_BOTTOM, playPauseButton.getId());
        txtEndTimeLp.addRule(ALIGN_PARENT_RIGHT);

        controls.addView(endTime, txtEndTimeLp);

    }

    /**
     * Builds a 72 × 72 refresh button centered in the overlay with the error text below it. Both
     * start invisible until showRefresh(), and isRefreshShowing only records which state was last
     * set.
     */
    private void initRefresh() {
        isRefreshShowing = false;

        refreshButton = new ImageView(ctx);
        refreshButton.setId(ID_REFRESH_BUTTON);

        refreshButton.setImageResource(R.drawable.button_media_refresh);
        refreshButton.setClickable(true);

        refreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (owner == null) {
                    return;
                }

                owner.onRefreshClicked();
            }

        });

        refreshText = new TextView(ctx);
        refreshText.setId(ID_REFRESH_TEXT);
        refreshText.setTextSize(16);
        refreshText.setText(R.string.error_unabletoplaycontent);

        LayoutParams refreshButtonParams = new LayoutParams(72, 72);
        refreshButtonParams.addRule(CENTER_IN_PARENT);
        refreshButtonParams.bottomMargin = 16;

        LayoutParams refreshTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        refreshTextParams.addRule(CENTER_HORIZONTAL);
        refreshTextParams.addRule(BELOW, refreshButton.getId());

        this.addView(refreshButton, refreshButtonParams);
        this.addView(refreshText, refreshTextParams);
        refreshButton.setVisibility(View.INVISIBLE);
        refreshText.setVisibility(View.INVISIBLE);
    }

    /**
     * Pushes the owner's position, duration and buffer level into the seek bar and time labels,
     * and returns the position in ms for the loop's timing. With no owner, or while dragging, it
     * returns 0 and leaves the views as they are.
     */
    private int setProgress() {
        if (owner == null || isDragging) {
            return 0;
        }

        int currentPosition;
        currentPosition = owner.getCurrentPosition();
        int duration = owner.getDuration();
        if (seek != null) {
            // A duration of zero or less skips the primary progress, which also avoids dividing by
            // zero.
            if (duration > 0) {
                // The multiplication is done in long: 3,000,000 ms × 1000 would exceed the int
                // range. For example, 45000 of 180000 ms gives 250.
                long pos = 1000L * currentPosition / duration;
                seek.setProgress((int) pos);
            }
            int percent = owner.getBufferedPercent();

            // The buffered percent (0–100) times 10 fits the 0–1000 scale; 40% becomes 400.
            seek.setSecondaryProgress(percent * 10);
        }

        if (endTime != null) {
            endTime.setText(stringForTime(duration));
        }
        if (curTime != null) {
            curTime.setText(stringForTime(currentPosition));
        }
        return currentPosition;
    }

    /**
     * Formats milliseconds as H:MM:SS from one hour up, else MM:SS. For example, 3725000 gives
     * 1:02:05, and 125000 gives 02:05.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Shows the play icon when the owner is paused and the pause icon while it plays. With no
     * owner the icon is left unchanged.
     */
    private void updatePlayPauseButton() {

        if (owner != null) {
            if (!owner.isPlaying()) {
                setPlayPauseButtonImageResource(R.drawable.button_media_play);
            } else {
                setPlayPauseButtonImageResource(R.drawable.button_media_pause);
            }
        }

    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Each call restarts the hide timer with the given timeout. Removing before posting keeps only
     * one pending hide and one progress loop alive.
     */
    public void show(int timeout) {
        if (!isEnabled) {
            return;
        }

        isShowing = true;

        // Updates the views before they become visible, so stale values aren't shown even briefly.
        setProgress();

        playbackControls.setVisibility(View.VISIBLE);
        scaleButton.setVisibility(View.VISIBLE);

        updatePlayPauseButton();

        handler.removeCallbacks(hider);
        handler.postDelayed(hider, timeout);

        handler.removeMessages(MESSAGE_SEEK_UPDATE);
        handler.sendEmptyMessage(MESSAGE_SEEK_UPDATE);

    }

    /**
     * Stops the timer and the loop, then hides the bar part and the scale button. The refresh
     * views keep their visibility.
     */
    public void hide() {
        handler.removeCallbacks(hider);
        handler.removeMessages(MESSAGE_SEEK_UPDATE);
        isShowing = false;

        playbackControls.setVisibility(View.INVISIBLE);
        scaleButton.setVisibility(View.INVISIBLE);

        requestLayout();
    }

    public void hideVodControls() {
    }

    /**
     * Unlike the other setters this has no null check. It relies on initialize() having assigned
     * scaleButton in either branch.
     */
    public void setScaleButtonImageResource(int imageResId) {
        scaleButton.setImageResource(imageResId);
        // postInvalidate may be called off the UI thread, so these setters work from any thread.
        scaleButton.postInvalidate();
    }

    public void setPlayPauseButtonImageResource(int imageResId) {
        if (playPauseButton != null) {
            playPauseButton.setImageResource(imageResId);
            playPauseButton.postInvalidate();
        }
    }

    public void setRewindButtonImageResource(int imageResId) {
        if (rewindButton != null) {
            rewindButton.setImageResource(imageResId);
            rewindButton.postInvalidate();
        }
    }

    public void setForwardButtonImageResource(int imageResId) {
        if (forwardButton != null) {
            forwardButton.setImageResource(imageResId);
            forwardButton.postInvalidate();
        }
    }

    /**
     * Visibility is independent of show() and hide(), so the refresh prompt can stay up while the
     * bar is hidden.
     */
    public void showRefresh() {
        isRefreshShowing = true;
        refreshButton.setVisibility(View.VISIBLE);
        refreshText.setVisibility(View.VISIBLE);
        refreshButton.postInvalidate();
        refreshText.postInvalidate();
    }

    public void hideRefresh() {
        isRefreshShowing = false;
        refreshButton.setVisibility(View.INVISIBLE);
        refreshText.setVisibility(View.INVISIBLE);
        refreshButton.postInvalidate();
        refreshText.postInvalidate();
    }

    public void enable() {
        isEnabled = true;
    }

    /**
     * Also hides the bar at once, so a disabled controller never stays visible.
     */
    public void disable() {
        isEnabled = false;
        hide();
    }

    /**
     * Lets the owner push a progress refresh outside the once-a-second loop.
     */
    public void callUpdateSeek() {
        setProgress();
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Implemented by the player. Positions and durations are in milliseconds, as stringForTime
     * divides them by 1000, and getBufferedPercent is scaled from 0–100 to the seek bar's 0–1000.
     */
    public interface Owner {

        public void play();

        public void pause();

        public void seekTo(int pos);

        public int getBufferedPercent();

        public int getCurrentPosition();

        public int saveCurrentPosition();

        public int getDuration();

        public boolean isPlaying();

        public void nextDisplayMode();

        public void onRefreshClicked();
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled) {
            return;
        }
        // Toggles the bar only when the click comes from the overlay itself.
        if (v == this && v != playbackControls && v != scaleButton) {
            if (!isShowing) {
                show();
            } else {
                hide();
            }
        }
    }

    private class HideHandle implements Runnable {
        @Override
        public void run() {
            hide();
        }
    }
}
