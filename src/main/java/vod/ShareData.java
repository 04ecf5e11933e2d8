package vod;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.calribex.mobile.R;

/**
 * All work happens in the constructor: it builds the arguments for ContentDetail and shows it in
 * R.id.frame. The object itself keeps no state.
 */
public class ShareData {
    /**
     * Bundle keys are what ContentDetail reads, not the parameter names. For example, likes goes
     * under "token", dad under "sub_time", video2 under "rated", size under "p_code" and audio
     * under "isEpisode".
     */
    public ShareData(FragmentActivity activity, Bundle savedInstanceState, FragmentTransaction fragmentTransaction1, String image, String title, String planlalin, String dates, String cast, String director, String duration, String likes, String dad, String rating, String id, String video, String video2, String size, String audio, ArrayList<CategoryIds> categories, String mark, String no_trakt, String remarks) {

        Bundle bundle = new Bundle();
        bundle.putString("image_url", image);
        bundle.putString("title", title);
        bundle.putString("desc", planlalin);
        bundle.putString("year", dates);
        bundle.putString("cast", cast);
        bundle.putString("director", director);
        bundle.putString("time", duration);
        bundle.putString("token", likes);
        bundle.putString("sub_time", dad);
        bundle.putString("rating", rating);
        bundle.putString("id", id);
        bundle.putString("trailer", video);
        bundle.putString("rated", video2);
        bundle.putString("p_code", size);
        bundle.putString("isEpisode", audio);
        // In this overload "season" comes from remarks; the other two take it from type.
        bundle.putString("season", remarks);
        bundle.putString("thumbnail", mark);
        bundle.putString("thumbnail2", no_trakt);
        bundle.putSerializable("categories", categories);

        // With a null activity the bundle is built but nothing is shown.
        if (activity != null) {
            try {
                ContentDetail fragment = new ContentDetail();
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame, fragment);
                // replace drops whatever fragment is in R.id.frame; the back stack entry lets back
                // navigation restore it.
                fragmentTransaction.addToBackStack("tag");
                // commit runs later and throws IllegalStateException once the activity has saved
                // its state; the catch only logs, so the screen change is lost.
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the "group" list; "season" comes from type, and there is no "intro" or "episodeTitle".
     */
    public ShareData(FragmentActivity activity, Bundle savedInstanceState, FragmentTransaction fragmentTransaction1, String image, String title, String planlalin, String dates, String cast, String director, String duration, String likes, String dad, String rating,
                     String id, String video, String video2, String size, String audio, ArrayList<GridItems> body, String type, ArrayList<CategoryIds> categories, String mark, String no_trakt) {

        Bundle bundle = new Bundle();
        bundle.putString("image_url", image);
        bundle.putString("title", title);
        bundle.putString("desc", planlalin);
        bundle.putString("year", dates);
        bundle.putString("cast", cast);
        bundle.putString("director", director);
        bundle.putString("time", duration);
        bundle.putString("token", likes);
        bundle.putString("sub_time", dad);
        bundle.putString("rating", rating);
        bundle.putString("id", id);
        bundle.putString("trailer", video);
        bundle.putString("rated", video2);
        bundle.putString("p_code", size);
        bundle.putString("season", type);
        bundle.putString("isEpisode", audio);
        bundle.putString("thumbnail", mark);
        bundle.putString("thumbnail2", no_trakt);
        bundle.putSerializable("group", body);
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
     * compiles and lands under the wrong key. Here mark goes to "intro", the thumbnails come from
     * no_trakt and no_trakt2, and remarks goes to "episodeTitle".
     */
    public ShareData(FragmentActivity activity, Bundle savedInstanceState, FragmentTransaction fragmentTransaction1, String image, String title, String planlalin, String dates, String cast, String director, String duration, String likes, String dad, String rating,
                     String id, String video, String video2, String size, String audio, ArrayList<GridItems> body, String type, ArrayList<CategoryIds> categories, String no_trakt, String remarks, String mark, String no_trakt2) {

        Bundle bundle = new Bundle();
        bundle.putString("image_url", image);
        bundle.putString("title", title);
        bundle.putString("desc", planlalin);
        bundle.putString("year", dates);
        bundle.putString("cast", cast);
        bundle.putString("director", director);
        bundle.putString("time", duration);
        bundle.putString("token", likes);
        bundle.putString("sub_time", dad);
        bundle.putString("rating", rating);
        bundle.putString("intro", mark);
        bundle.putString("id", id);
        bundle.putString("trailer", video);
        bundle.putString("rated", video2);
        bundle.putString("p_code", size);
        bundle.putString("season", type);
        bundle.putString("isEpisode", audio);
        bundle.putString("thumbnail", no_trakt);
        bundle.putString("thumbnail2", no_trakt2);
        bundle.putSerializable("group", body);
        bundle.putSerializable("categories", categories);
        bundle.putString("episodeTitle", remarks);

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
