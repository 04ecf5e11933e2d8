package splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app's own lifecycle broadcast (action {@link #ACTION}, int extra {@link #EXTRA_STATE})
 * and passes the state on to its listener. DemoApplication sends it: {@link #STATE_FOREGROUND} when an
 * activity starts, {@link #STATE_CHECKER} when the app comes to the front from nothing shown, and
 * {@link #STATE_BACKGROUND} when no activity is started any more.
 */
public class LifeCycleReceiver extends BroadcastReceiver {

    public static final String ACTION = "org.calribex.LIFECYCLE_ACTION";
    public static final String EXTRA_STATE = "state";

    public static final int STATE_FOREGROUND = 1;
    public static final int STATE_BACKGROUND = 2;
    public static final int STATE_CHECKER = 4;

    private StateChangeListener stateChangeListener;

    public LifeCycleReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) return;

        int state = intent.getIntExtra(EXTRA_STATE, 0);
        if (state != 0 && stateChangeListener != null) {
            stateChangeListener.onStateChange(state);
        }
    }

    public void setStateChangeListener(StateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void unsetStateChangeListener() {
        stateChangeListener = null;
    }

    public interface StateChangeListener {
        void onStateChange(int state);
    }
}
