package vod;

import android.content.Context;

import java.util.ArrayList;

/**
 * Adapter of the TV-shows row on the VOD home screen: the same tiles as the other rows (GridAdapter),
 * poster and title, or the lock icon when parental control locks the show's rating.
 */
public class TvShowAdapter extends GridAdapter {

    public TvShowAdapter(Context context, ArrayList<GridItems> gridItems, int rate) {
        super(context, gridItems, rate);
    }
}
