/*
 * Wraps any adapter handed to setAdapter in an EndlessPagerAdapter and starts the pager at a large
 * position. getRealAdapter and getPageCount report on the wrapped adapter and its own page count.
 */
package vod;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that relies on its {@link PagerAdapter} using an {@link EndlessPagerAdapter}
 */
public class EndlessViewPager extends ViewPager {
    private EndlessPagerAdapter mEndlessPagerAdapter;

    public EndlessViewPager(Context context) {
        super(context);
    }

    public EndlessViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(mEndlessPagerAdapter = new EndlessPagerAdapter(adapter));
        // Starts at the real count shifted left by 12, which is the count times 4096, so that many
        // items lie before the start; five real pages start at item 20480, and an empty adapter
        // starts at item 0.
        setCurrentItem(mEndlessPagerAdapter.getPagerAdapter().getCount() << 12);
    }

    public PagerAdapter getRealAdapter() {
        return mEndlessPagerAdapter != null ? mEndlessPagerAdapter.getPagerAdapter() : null;
    }

    int getPageCount() {
        PagerAdapter pagerAdapter = getRealAdapter();
        // Returns 0 until an adapter has been set.
        return pagerAdapter != null ? pagerAdapter.getCount() : 0;
    }
}
