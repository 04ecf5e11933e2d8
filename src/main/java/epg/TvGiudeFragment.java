/*
 * Builds the guide off the main thread. An AsyncTask reads the channels and their shows for the
 * next segment. It fills channels without stored shows from the in-memory EPG store's now and next
 * entries, and sorts the rest by start time. Its onPostExecute then swaps the result into the one
 * list the adapter was built with and refreshes the view. The task starts from onViewCreated and
 * is cancelled in onDestroyView, and a result that arrives without an activity is dropped.
 */
package epg;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import home.HomeFragment;
import vod.ChannelItem;
import vod.GridItems;

/**
 * TV guide list: every stored channel with the shows on air now and next. Channels come from the
 * local channel table (DatabaseHandler.getChannelsWithShows, which also joins the shows of
 * table_epg); a channel without a show there takes its shows from the EPG store that the home
 * screen's loader fills (HomeFragment.mx3epgDb). Tapping a show opens TvGuideDetailFragment
 * (TvGuideListAdapter).
 */
public class TvGiudeFragment extends Fragment {

    public static final String TVSHOWLIST_REQUEST = "org.calribex.tvShowListRequest";

    private ListView tvGuideList;
    private TvGuideListAdapter tvGuideListAdapter;
    /**
     * The same list object the adapter holds; it is only cleared and refilled, never reassigned,
     * so the adapter keeps seeing it.
     */
    private ArrayList<ChannelItem> channelItemArrayList = new ArrayList<>();
    private DatabaseHandler dbHandler;
    /**
     * Kept so that onDestroyView can cancel a load that is still running.
     */
    private AsyncTask<Void, Void, ArrayList<ChannelItem>> guideLoadTask;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_guide, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header views belong to the host activity's layout, and each one is null-checked in
        // case the host lacks it. The back button and search box are hidden, and the title shows
        // the guide text.
        if (getActivity() != null) {
            ImageView headerBackButton = getActivity().findViewById(R.id.button_header_back);
            if (headerBackButton != null) {
                headerBackButton.setVisibility(View.GONE);
            }
            EditText searchBox = getActivity().findViewById(R.id.search_box);
            if (searchBox != null) {
                searchBox.setVisibility(View.GONE);
            }
            TextView title = getActivity().findViewById(R.id.title);
            if (title != null) {
                title.setText(getString(R.string.tvguide_text));
                title.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dbHandler = DemoApplication.getDatabaseHelper();
        tvGuideList = view.findViewById(R.id.tvGuideList);
        tvGuideListAdapter = new TvGuideListAdapter(getActivity(), getContext(), channelItemArrayList);
        tvGuideList.setAdapter(tvGuideListAdapter);
        loadTvGuide();
    }

    @Override
    public void onDestroyView() {
        if (guideLoadTask != null) {
            // cancel(true) also interrupts the worker, and a cancelled AsyncTask delivers
            // onCancelled instead of onPostExecute.
            guideLoadTask.cancel(true);
        }
        super.onDestroyView();
    }

    private void loadTvGuide() {
        // Read on the main thread before the task starts, and captured as a final local for
        // doInBackground.
        final String user = Global.getUser().getServerUsername();
        guideLoadTask = new AsyncTask<Void, Void, ArrayList<ChannelItem>>() {
            @Override
            protected ArrayList<ChannelItem> doInBackground(Void... voids) {
                // Seconds since the epoch, the unit that both the EPG times and
                // HomeFragment.SEGMENT are used in here.
                long now = System.currentTimeMillis() / 1000L;
                ArrayList<ChannelItem> channels = dbHandler.getChannelsWithShows(user, now, now + HomeFragment.SEGMENT);
                Map<String, GridItems> onNow = new HashMap<>();
                Map<String, GridItems> onNext = new HashMap<>();
                if (HomeFragment.mx3epgDb != null) {
                    // Keyed by channel id; a later entry with the same id replaces an earlier one.
                    for (GridItems item : HomeFragment.mx3epgDb.getcurrentEpgData(now)) {
                        onNow.put(item.getId(), item);
                    }
                    // The next show of a channel is the one on air just after the current one ends.
                    Map<Long, ArrayList<GridItems>> byEndTime = new HashMap<>();
                    // byEndTime caches one store lookup per distinct end second: three channels
                    // whose shows all end at second 1800 share a single getcurrentEpgData(1801)
                    // call.
                    for (GridItems item : onNow.values()) {
                        long endTime = toSeconds(item.getEndTime());
                        // Shows with an unreadable end (read as 0), or one already past, are
                        // skipped, so they get no next show.
                        if (endTime > now) {
                            if (!byEndTime.containsKey(endTime)) {
                                // Asks the store at endTime + 1, the first second after the
                                // current show ends.
                                byEndTime.put(endTime, HomeFragment.mx3epgDb.getcurrentEpgData(endTime + 1));
                            }
                            for (GridItems next : byEndTime.get(endTime)) {
                                // The lookup covers all channels; only the entry with this
                                // channel's id becomes its next show, and null ids are excluded.
                                if (next.getId() != null && next.getId().equals(item.getId())) {
                                    onNext.put(item.getId(), next);
                                }
                            }
                        }
                    }
                }
                for (ChannelItem channel : channels) {
                    ArrayList<GridItems> shows = channel.getIptvChannelsList();
                    // A channel with no show in table_epg comes back as one row whose time is "0".
                    boolean noShow = shows.size() == 1 && toSeconds(shows.get(0).getTime()) == 0;
                    // A placeholder channel with no EPG entry keeps its placeholder row; one with
                    // an entry gets its now show and, when one is found, its next show.
                    if (noShow && onNow.containsKey(channel.getId())) {
                        shows.clear();
                        shows.add(toShow(channel, onNow.get(channel.getId())));
                        if (onNext.containsKey(channel.getId())) {
                            shows.add(toShow(channel, onNext.get(channel.getId())));
                        }
                    } else if (!noShow) {
                        // Stored shows are ordered by start second; an unreadable start counts as
                        // 0 and sorts first.
                        Collections.sort(shows, new Comparator<GridItems>() {
                            @Override
                            public int compare(GridItems o1, GridItems o2) {
                                return Long.compare(toSeconds(o1.getTime()), toSeconds(o2.getTime()));
                            }
                        });
                    }
                }
                return channels;
            }

            @Override
            protected void onPostExecute(ArrayList<ChannelItem> channels) {
                // getActivity() is null once the fragment is detached, so the result is dropped
                // then.
                if (isCancelled() || getActivity() == null) {
                    return;
                }
                channelItemArrayList.clear();
                channelItemArrayList.addAll(channels);
                tvGuideListAdapter.notifyDataSetChanged();
            }
        };
        guideLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A show row for the list: the channel id (played from the detail screen), the show's text and
     * times, and the channel icon. Absent texts become "" and an unknown time "0", as
     * DatabaseHandler.getChannelsWithShows gives them.
     */
    private static GridItems toShow(ChannelItem channel, GridItems programme) {
        GridItems show = new GridItems();
        show.setId(channel.getId());
        show.setChannelNumber(channel.getChannelNumber());
        show.setChannelicon(channel.getChannelicon() != null ? channel.getChannelicon() : "");
        show.setTitle(programme.getTitle() != null ? programme.getTitle() : "");
        show.setDescription(programme.getDescription() != null ? programme.getDescription() : "");
        // Normalises the times through toSeconds: "1800" stays "1800", while null or "abc" becomes
        // "0".
        show.setTime(String.valueOf(toSeconds(programme.getTime())));
        show.setEndTime(String.valueOf(toSeconds(programme.getEndTime())));
        show.setImage_url(programme.getImage_url() != null ? programme.getImage_url() : "");
        show.setThumbnail(programme.getThumbnail() != null ? programme.getThumbnail() : "");
        return show;
    }

    private static long toSeconds(String time) {
        try {
            // Long.parseLong throws NumberFormatException for null as well as for non-numeric
            // text, so both give 0.
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
