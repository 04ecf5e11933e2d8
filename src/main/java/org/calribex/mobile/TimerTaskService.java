/*
 * Started Android service that, once created, runs a Runnable on a Handler, and the Runnable
 * schedules itself again one minute after each run. At each run it reads the current minute from
 * the system calendar. When that minute is a multiple of 15 it sends a local broadcast with action
 * TIMESUBROADCASTRECEIVER and the boolean extra TIMESUP set to true. onDestroy removes the pending
 * run, which ends the loop.
 */
package org.calribex.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;

/**
 * Checks the clock every minute and sends a local broadcast
 * every quarter of an hour.
 */
public class TimerTaskService extends Service {
	Handler handler;
	public static final String TIMESUP = "org.calribex.times_up";
	
    @Override
    public void onCreate() {
        super.onCreate();
        // A Handler made with no Looper argument uses the Looper of the current thread, which is
        // the main thread in onCreate, so each check runs there.
        handler = new Handler();
        // The first check runs at once, inside onCreate; every later one comes from postDelayed.
        mStatusChecker.run();
    }
    
    public static final String TIMESUBROADCASTRECEIVER = "org.calribex.times_up.broadcast.receiver";
    
    Runnable mStatusChecker = new Runnable() {
        @Override 
        public void run() {
            try {	
            	Calendar c = Calendar.getInstance();
            	int minutes = c.get(Calendar.MINUTE);
            	
            	// Example: at minute 30, 30 % 15 is 0 and a broadcast is sent; at minute 31 the
            	// remainder is 1 and nothing is sent.
            	if(minutes % 15 == 0 ) { // send message at top of hour and 15, 30, 45 after
                    Intent intent = new Intent(TIMESUBROADCASTRECEIVER);
                    intent.putExtra(TIMESUP, true);
                    
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            	}
            } finally {
            	// Because this is in finally, the next check is scheduled even if building or
            	// sending the broadcast throws.
            	handler.postDelayed(mStatusChecker, 1000 * 60 * 1); // update every minute
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed, which calls
        // onCreate again and restarts the loop.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without removing the posted Runnable it would keep firing and rescheduling itself after
        // the service is gone.
        handler.removeCallbacks(mStatusChecker);
        stopSelf();
    }
}
