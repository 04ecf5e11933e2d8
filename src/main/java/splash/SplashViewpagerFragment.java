/*
 * Hosts the splash screen, a pager with swiping turned off and one page per entry in the
 * application's splash message list. Each page is a SplashFragment that receives its position and
 * this fragment as its click listener. A click calls onWebviewclick, which advances one page. On
 * the last page it instead clears the messages, broadcasts "clear_iptv_channels" locally and
 * removes this fragment by its class-name tag.
 */
package splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.demo.DemoApplication;

import org.calribex.mobile.R;

public class SplashViewpagerFragment extends Fragment implements WebViewClickListener {
    CustomViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.viewpager_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        // Swipes are turned off, so the user cannot move past a message without clicking it.
        viewPager.disableScroll(true);

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }


    @Override
    public void onWebviewclick(int position) {


        // position is the zero-based index of the clicked page. With 3 messages, a click on page 2
        // closes the splash; clicks on pages 0 and 1 go to the next page.
        if (position + 1 == DemoApplication.getInstance().getSplashMessage().size()) {
            // The messages are dropped from the application before the splash fragment goes away.
            DemoApplication.getInstance().clearSplashMessage();
            // getContext is null once the fragment is detached; the broadcast is then skipped, but
            // the removal below still runs.
            if (getContext() != null) {
                Intent intent = new Intent("clear_iptv_channels");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
            // The lookup succeeds only if this fragment was added under its simple class name as
            // tag; otherwise the result is null and nothing is removed.
            Fragment fragment =
                    getFragmentManager().findFragmentByTag(SplashViewpagerFragment.class.getSimpleName());
            if (fragment != null) getFragmentManager().beginTransaction().remove(fragment).commit();
        } else {
            // Not on the last page, so one step forward stays below getCount.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }


    /**
     * A state adapter discards off-screen page fragments and recreates them through getItem when
     * needed.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            SplashFragment fragment = new SplashFragment();
            // The page gets its position in the bundle and this outer fragment as its click
            // target.
            return fragment.newInstance(bundle, SplashViewpagerFragment.this);
        }

        @Override
        public int getCount() {
            // A null message list gives zero pages.
            return (DemoApplication.getInstance().getSplashMessage() != null) ? DemoApplication.getInstance().getSplashMessage().size() : 0;
        }
    }


}
