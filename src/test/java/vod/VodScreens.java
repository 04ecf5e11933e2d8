package vod;

import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;

import java.util.ArrayList;
import java.util.List;

import testing.AppRun;

/** The VOD screens as the tests reach them: the main screen's menu, the fragment in R.id.frame, row titles. */
final class VodScreens {

    private VodScreens() {
    }

    /** Logs in, taps On Demand in the main screen's menu and waits for the VOD home's rows. */
    static MobileActivity openVod() throws Exception {
        MobileActivity main = AppRun.openMain();
        main.findViewById(R.id.vodButton).performClick();
        waitHome(main);
        return main;
    }

    /** Waits until every row of the VOD home has its own adapter (no more placeholders). */
    static VodChannelList waitHome(FragmentActivity activity) {
        AppRun.waitFor(() -> top(activity) instanceof VodChannelList
                && adapter(activity, R.id.gridView4) instanceof GridAdapter
                && adapter(activity, R.id.gridView5) instanceof GridAdapter
                && adapter(activity, R.id.gridView3) instanceof GridAdapter
                && adapter(activity, R.id.tv_grid) instanceof TvShowAdapter
                && adapter(activity, R.id.genre_list) instanceof GenreAdapter, 60000);
        AppRun.settle(1000);
        return (VodChannelList) top(activity);
    }

    static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Waits for a fragment of that class on top of R.id.frame. */
    static <T extends Fragment> T waitTop(FragmentActivity activity, Class<T> type) {
        AppRun.waitFor(() -> type.isInstance(top(activity)) && top(activity).getView() != null, 20000);
        return type.cast(top(activity));
    }

    static Adapter adapter(FragmentActivity activity, int id) {
        AdapterView<?> view = activity.findViewById(id);
        return view == null ? null : view.getAdapter();
    }

    /** The titles of the items an adapter shows. */
    static List<String> titles(Adapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            out.add(((GridItems) adapter.getItem(i)).getTitle());
        return out;
    }

    /** Taps the first item of the row (or grid) whose title is given. */
    static void tap(AdapterView<?> view, String title) {
        int position = titles(view.getAdapter()).indexOf(title);
        if (position < 0)
            throw new AssertionError(title + " not in " + titles(view.getAdapter()));
        view.performItemClick(null, position, position);
    }
}
