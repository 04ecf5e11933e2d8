/*
 * Packs one title's details into a Bundle and opens ContentDetail with it as the fragment's
 * arguments. ContentDetail replaces whatever is in the R.id.frame container and is pushed onto the
 * back stack. Each constructor does the whole job, and the object keeps no state, so creating it
 * is the action itself. savedInstanceState and fragmentTransaction1 are accepted but never read,
 * and a fresh transaction is begun each time. With a null activity the bundle is built and then
 * discarded. Any exception raised while committing is caught and printed, so the caller cannot
 * tell whether navigation happened.
 */
package vod;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class ShareData {
    /**
     * Bundle keys are what ContentDetail reads, not the parameter names. For example, description
     * goes under "desc", subTime under "sub_time", pCode under "p_code" and episode under
     * "isEpisode".
     */
    public ShareData(FragmentActivity activity, Bundle savedInstanceState, FragmentTransaction fragmentTransaction1, String image, String title, String description, String year, String cast, String director, String duration, String token, String subTime, String rating, String id, String trailer, String rated, String pCode, String episode, ArrayList<CategoryIds> categories, String thumbnail, String thumbnail2, String season) {

        Bundle bundle = new Bundle();
        bundle.putString("image_url", image);
        bundle.putString("title", title);
        bundle.putString("desc", description);
        bundle.putString("year", year);
        bundle.putString("cast", cast);
        bundle.putString("director", director);
        bundle.putString("time", duration);
        bundle.putString("token", token);
        bundle.putString("sub_time", subTime);
        bundle.putString("rating", rating);
        bundle.putString("id", id);
        bundle.putString("trailer", trailer);
        bundle.putString("rated", rated);
        bundle.putString("p_code", pCode);
        bundle.putString("isEpisode", episode);
        // In this overload "season" is the last parameter; in the other two it follows group.
        bundle.putString("season", season);
        bundle.putString("thumbnail", thumbnail);
        bundle.putString("thumbnail2", thumbnail2);
        // The list is stored as a Serializable, so each CategoryIds element must also be
        // serializable for the arguments to survive being saved with the fragment's state.
        bundle.putSerializable("categories", categories);

        // A null activity skips navigation entirely, and nothing signals that to the caller.
        if (activity != null) {
            try {
                ContentDetail fragment = new ContentDetail();
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace removes the fragment currently in R.id.frame before adding
                // ContentDetail.
                fragmentTransaction.replace(R.id.frame, fragment);
                // Adding to the back stack makes Back pop ContentDetail and restore the fragment
                // it replaced.
                fragmentTransaction.addToBackStack("tag");
                // commit only schedules the transaction. Called after the activity has saved its
                // state, it throws IllegalStateException, which the catch below swallows.
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the "group" list; "season" follows it, and there is no "intro" or "episodeTitle".
     */
    public ShareData(FragmentActivity activity, Bundle savedInstanceState, FragmentTransaction fragmentTransaction1, String image, String title, String description, String year, String cast, String director, String duration, String token, String subTime, String rating,
                     String id, String trailer, String rated, String pCode, String episode, ArrayList<GridItems> group, String season, ArrayList<CategoryIds> categories, String thumbnail, String thumbnail2) {

        Bundle bundle = new Bundle();
        bundle.putString("image_url", image);
        bundle.putString("title", title);
        bundle.putString("desc", description);
        bundle.putString("year", year);
        bundle.putString("cast", cast);
        bundle.putString("director", director);
        bundle.putString("time", duration);
        bundle.putString("token", token);
        bundle.putString("sub_time", subTime);
        bundle.putString("rating", rating);
        bundle.putString("id", id);
        bundle.putString("trailer", trailer);
        bundle.putString("rated", rated);
        bundle.putString("p_code", pCode);
        bundle.putString("season", season);
        bundle.putString("isEpisode", episode);
        bundle.putString("thumbnail", thumbnail);
        bundle.putString("thumbnail2", thumbnail2);
        // The GridItems list travels as a Serializable under "group", so its elements must also be
        // serializable for the saved state to work.
        bundle.putSerializable("group", group);
        bundle.putSerializable("categories", categories);

        if (activity != null) {
            try {
                ContentDetail fragment = new ContentDetail();
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack("tag");
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The overloads differ only by count and order of trailing Strings, so a misplaced argument
     * compiles and lands under the wrong key. Here thumbnail and thumbnail2 are split by
     * episodeTitle and intro.
     */
    public ShareData(FragmentActivity activity, Bundle savedInstanceState, FragmentTransaction fragmentTransaction1, String image, String title, String description, String year, String cast, String director, String duration, String token, String subTime, String rating,
                     String id, String trailer, String rated, String pCode, String episode, ArrayList<GridItems> group, String season, ArrayList<CategoryIds> categories, String thumbnail, String episodeTitle, String intro, String thumbnail2) {

        Bundle bundle = new Bundle();
        bundle.putString("image_url", image);
        bundle.putString("title", title);
        bundle.putString("desc", description);
        bundle.putString("year", year);
        bundle.putString("cast", cast);
        bundle.putString("director", director);
        bundle.putString("time", duration);
        bundle.putString("token", token);
        bundle.putString("sub_time", subTime);
        bundle.putString("rating", rating);
        // "intro" and "episodeTitle" are set only in this overload. Bundle.getString returns null
        // for those keys when either of the other constructors built the bundle.
        bundle.putString("intro", intro);
        bundle.putString("id", id);
        bundle.putString("trailer", trailer);
        bundle.putString("rated", rated);
        bundle.putString("p_code", pCode);
        bundle.putString("season", season);
        bundle.putString("isEpisode", episode);
        bundle.putString("thumbnail", thumbnail);
        bundle.putString("thumbnail2", thumbnail2);
        bundle.putSerializable("group", group);
        bundle.putSerializable("categories", categories);
        // This key is written last, but order does not matter because a Bundle is keyed, not
        // positional.
        bundle.putString("episodeTitle", episodeTitle);

        if (activity != null) {
            try {
                ContentDetail fragment = new ContentDetail();
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack("tag");
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
