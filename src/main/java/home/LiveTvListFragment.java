/*
 * Shows the current user's IPTV channels in a grid read from the local database and reacts to
 * channel taps. newInstance queries the channels and puts them in the arguments bundle, and
 * onViewCreated builds the adapter and grid from that bundle. While the fragment is started, a
 * local broadcast with mLiveTVListStringAction makes refreshChannelList query the database again
 * and replace the adapter. A tap copies the channel's details into Global fields and then starts a
 * parental lock check by channel id. newInstance must run first, because it sets both static
 * fields that refreshChannelList relies on.
 */
package home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.demo.DemoApplication;

import iptv.ContentVerification;

import java.util.ArrayList;
import java.util.List;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import vod.GridItems;

public class LiveTvListFragment extends Fragment implements LiveTvGridAdapter.onChannelsClickListener {

    /**
     * Holds only the latest instance made by newInstance; refreshChannelList uses it just as a
     * null check, so refreshes do nothing until newInstance has been called.
     */
    private static LiveTvListFragment liveTvListFragment;

    private LiveTvGridAdapter tvAdapter;
    private RecyclerView tvRecyclerView;
    private List<GridItems> tvList = new ArrayList<>();

    /**
     * Static and assigned only in newInstance, so the database handle is shared by every instance
     * of this fragment.
     */
    private static DatabaseHandler dbHandler;
    public static final String mLiveTVListStringAction = "com.matrix.livetvlist.string";

    /**
     * Loading the channels here and storing them as arguments lets the fragment rebuild its list
     * from the bundle when it is recreated, without querying again.
     */
    public static LiveTvListFragment newInstance(){
        liveTvListFragment = new LiveTvListFragment();
        dbHandler = DemoApplication.getDatabaseHelper();
        ArrayList<GridItems> channels = dbHandler.getIptvChannels(Global.getUser().getServerUsername(),
                "table_iptv_channels");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("iptv", channels);
        liveTvListFragment.setArguments(bundle);
        return liveTvListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_tv_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on the "iptv" arguments that newInstance or refreshChannelList set; a fragment
        // made any other way has no arguments here.
        tvList = getArguments().getParcelableArrayList("iptv");
        tvAdapter = new LiveTvGridAdapter(getContext(),tvList, this, tvList.size());
        tvRecyclerView = view.findViewById(R.id.livetvRecyclerView);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        tvRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.column_count)));
        tvRecyclerView.setAdapter(tvAdapter);

        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getContext(), R.dimen.item_offset);
        tvRecyclerView.addItemDecoration(itemDecoration);
        ImageView backActionImg = view.findViewById(R.id.backActionImg);
        backActionImg.setOnClickListener((v -> getFragmentManager().popBackStack()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps each registration paired, so
        // refreshes only happen while the fragment is started.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(mLiveTVListStringAction));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onChannelClick(GridItems item) {
        // Every Global field below is written before the parental lock check starts; the title and
        // the icon are each copied into two fields.
        Global.hasData = true;
        Global.hasDataLogo = true;
        Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
//      load showTitle, LogoUrl, waterMark, and description.
        Global.showTitle = item.getTitle();
        Global.channelName = item.getTitle();
        Global.showDescription = item.getDescription();
        Global.LogoUrl = item.getChannelicon();
        Global.channelIconUrl = item.getChannelicon();
        Global.waterMark = item.getWatermark();

        ContentVerification contentVerification
                = new ContentVerification(getContext(), false);
        contentVerification.checkParentalLock(item.getId());
    }

    /**
     * Rebuilds the whole grid, not just the data: it queries again, swaps the arguments so later
     * view creation sees the new list, and installs a new adapter and layout manager.
     */
    public void refreshChannelList(){
        if (liveTvListFragment  != null){
            // Empties the old list object, which the old adapter still holds, before the reference
            // is replaced.
            tvList.clear();
            ArrayList<GridItems> channels = dbHandler.getIptvChannels(Global.getUser().getServerUsername(),
                    "table_iptv_channels");
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("iptv", channels);
            setArguments(bundle);
            tvList = getArguments().getParcelableArrayList("iptv");
            tvAdapter = new LiveTvGridAdapter(getContext(), tvList, this, tvList.size());
            tvRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                    getResources().getInteger(R.integer.column_count)));
            tvRecyclerView.setAdapter(tvAdapter);
            tvAdapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter already limits this receiver to the action, so this check only guards
            // against other intents reaching it directly.
            if (intent.getAction().equals(mLiveTVListStringAction)) {
                refreshChannelList();
            }
        }
    };
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new layout manager makes the grid read the column count again for the new
        // configuration.
        tvRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.column_count)));
    }
}
