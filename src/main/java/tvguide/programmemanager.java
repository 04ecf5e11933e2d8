package tvguide;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Loader (id 2 in HomeFragment and IptvFragment) that runs one guide collection step,
 * epgparser.buildEPG, on a background thread. Each start loads again, so the callers' timers that
 * restart the loader drive the collection.
 */
public class programmemanager extends AsyncTaskLoader<LinkedHashMap<String, List<programme>>> {
    private static final String TAG = programmemanager.class.getSimpleName();

    public programmemanager(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * A malformed feed is logged and delivers null.
     */
    @Override
    public LinkedHashMap<String, List<programme>> loadInBackground() {
        try {
            return epgparser.buildEPG(getContext());
        } catch (JSONException e) {
            Log.e(TAG, "EPG build failed", e);
            return null;
        }
    }
}
