/*
 * Fills the VOD detail screen from the fragment arguments: onViewCreated copies them into fields,
 * writes the text views, loads one image with a fallback and wires Play and the episode list. Play
 * turns the fields back into a GridItems through currentItem, and an episode row hands over its
 * own GridItems; both end in playContent, which sets the Global display statics before the lock
 * check. The fields are filled only in onViewCreated, so currentItem and playContent depend on the
 * view having been created first. episodeAdapter is kept so onResume can refresh the rows.
 */
package vod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;

import iptv.ContentVerification;

/**
 * The VOD detail screen, opened by ShareData in R.id.frame. It shows the item its arguments
 * carry; Play goes through the VOD path of ContentVerification (rating lock, PIN, verify,
 * player), and a series lists the episodes passed in "group". The item's "trailer" argument is
 * only its hasTrailer flag: no trailer address or request exists to play one from.
 */
public class ContentDetail extends Fragment {

    /**
     * These fields stay null until onViewCreated reads the arguments; with no arguments at all
     * they stay null, and plain() shows each of them as an empty string.
     */
    String image_url;
    String title;
    String desc;
    String year;
    String cast;
    String director;
    String time;
    /**
     * Passed on only through setRating; the lock check in playContent is given rated, not this
     * value.
     */
    String rating;
    String id;
    String trailer;
    String rated;
    String isEpisode;
    String season;
    String thumbnail;
    String thumbnail2;
    /**
     * Handed both to the episode adapter and to the item that Play builds.
     */
    ArrayList<CategoryIds> categories;
    ArrayList<GridItems> group;

    /**
     * Null when there are no episodes, which is why onResume checks it.
     */
    EpisodeAdapter episodeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_content_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            image_url = arguments.getString("image_url");
            title = arguments.getString("title");
            desc = arguments.getString("desc");
            year = arguments.getString("year");
            cast = arguments.getString("cast");
            director = arguments.getString("director");
            time = arguments.getString("time");
            rating = arguments.getString("rating");
            id = arguments.getString("id");
            trailer = arguments.getString("trailer");
            rated = arguments.getString("rated");
            isEpisode = arguments.getString("isEpisode");
            season = arguments.getString("season");
            thumbnail = arguments.getString("thumbnail");
            thumbnail2 = arguments.getString("thumbnail2");
            // An unchecked cast; a missing key gives null, and a null group hides the episode list
            // below.
            categories = (ArrayList<CategoryIds>) arguments.getSerializable("categories");
            // Only the overloads of ShareData that found other episodes of the title put "group".
            group = (ArrayList<GridItems>) arguments.getSerializable("group");
        }

        final ImageView image = (ImageView) view.findViewById(R.id.content_image);
        TextView titleText = (TextView) view.findViewById(R.id.content_title);
        TextView descText = (TextView) view.findViewById(R.id.content_desc);
        TextView yearText = (TextView) view.findViewById(R.id.content_year);
        TextView castText = (TextView) view.findViewById(R.id.content_cast);
        TextView directorText = (TextView) view.findViewById(R.id.content_director);
        TextView timeText = (TextView) view.findViewById(R.id.content_time);
        TextView ratingText = (TextView) view.findViewById(R.id.content_rating);
        Button play = (Button) view.findViewById(R.id.content_play);
        TextView episodesLabel = (TextView) view.findViewById(R.id.content_episodes_label);
        ListView episodes = (ListView) view.findViewById(R.id.content_episodes);

        titleText.setText(plain(title));
        descText.setText(plain(desc));
        // Each format string takes the quote-stripped text as its argument, so a missing year
        // still fills the label, with an empty value.
        yearText.setText(getString(R.string.content_year, plain(year)));
        castText.setText(getString(R.string.content_cast, plain(cast)));
        directorText.setText(getString(R.string.content_director, plain(director)));
        timeText.setText(getString(R.string.content_time, plain(time)));
        // "rated" holds the rating name the parental levels are stored under (e.g. PG-13).
        ratingText.setText(getString(R.string.content_rating, plain(rated)));

        // The wide image first; the posters if it is missing or fails.
        final String hostUrl = "https://" + Global.getHostname();
        // Picks the first non-empty path of image_url, then thumbnail, and otherwise takes
        // thumbnail2 without checking it; for example, image_url "" and thumbnail "/p/a.jpg" load
        // host plus "/p/a.jpg".
        String first = notEmpty(image_url) ? image_url : notEmpty(thumbnail) ? thumbnail : thumbnail2;
        Picasso.with(getContext())
                .load(hostUrl + first)
                .placeholder(R.drawable.grey)
                .error(R.drawable.grey)
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // The fragment may be detached by the time the load fails, and then there
                        // is no context to start a second load with. Only thumbnail is retried
                        // here, never thumbnail2; if thumbnail is empty the grey error image
                        // stays.
                        if (getContext() != null && notEmpty(thumbnail)) {
                            Picasso.with(getContext())
                                    .load(hostUrl + thumbnail)
                                    .placeholder(R.drawable.grey)
                                    .error(R.drawable.grey)
                                    .into(image);
                        }
                    }
                });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is rebuilt at tap time from the fields, so it reflects whatever
                // onViewCreated stored.
                playContent(currentItem());
            }
        });

        if (group != null && group.size() > 0) {
            episodesLabel.setVisibility(View.VISIBLE);
            episodes.setVisibility(View.VISIBLE);
            // The rating level is read once here as a plain int; a parental change made later does
            // not reach this adapter, and the refresh in onResume does not pick it up either.
            episodeAdapter = new EpisodeAdapter(getActivity(), group, DemoApplication.getInstance().getRatingId(), categories);
            episodes.setAdapter(episodeAdapter);
            episodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    // getItem returns an Object, so it is cast to the GridItems from group at that
                    // row.
                    playContent((GridItems) episodeAdapter.getItem(position));
                }
            });
        } else {
            episodesLabel.setVisibility(View.GONE);
            episodes.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the player: the episode rows show the progress just stored.
        if (episodeAdapter != null) {
            episodeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The item this screen shows, as the player path expects it.
     */
    GridItems currentItem() {
        // A new object on each call, so nothing the player path does to it changes this screen's
        // fields.
        GridItems item = new GridItems();
        item.setId(id);
        item.setTitle(title);
        item.setDescription(desc);
        item.setImage_url(image_url);
        item.setThumbnail(thumbnail);
        item.setThumbnail2(thumbnail2);
        item.setYear(year);
        item.setCast(cast);
        item.setDirector(director);
        item.setTime(time);
        item.setRating(rating);
        item.setRated(rated);
        // The "trailer" string goes in as the hasTrailer flag, and isEpisode goes in through
        // setEpisode.
        item.setHasTrailer(trailer);
        item.setSeason(season);
        item.setEpisode(isEpisode);
        item.setCategoryIds(categories);
        return item;
    }

    /**
     * Sets what the player shows about the item, then hands it to the VOD path of
     * ContentVerification, which asks for the PIN when the item's rating is locked.
     */
    void playContent(GridItems item) {
        // Returns before any Global is written, so a tap after detaching leaves the player state
        // as it was.
        if (getActivity() == null || item == null) {
            return;
        }
        Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD;
        Global.mediaId = item.getId();
        Global.hasData = true;
        Global.hasDataShow = true;
        // channelName is given the title as well, and the logo flag is turned off for this VOD
        // item.
        Global.hasDataLogo = false;
        Global.showTitle = item.getTitle();
        Global.channelName = item.getTitle();
        Global.showDescription = item.getDescription();

        // A new verifier on each tap; it gets the rating name as well as the item.
        ContentVerification contentVerification = new ContentVerification(getActivity(), true);
        contentVerification.checkVodLocked(item.getId(), item.getRated(), item);
    }

    /**
     * Maps null to "" and removes every double quote; for example, a title stored with quotes
     * around it, such as "\"Heat\"", comes back as Heat.
     */
    private static String plain(String text) {
        return text == null ? "" : text.replace("\"", "");
    }

    /**
     * Both null and "" count as missing here, so either one moves the image choice on to the next
     * path.
     */
    private static boolean notEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
