/*
 * ViewPager whose touch handling can be switched off: after disableScroll(true), both touch
 * handlers return false, so swipes never change pages, while setCurrentItem still moves the pager.
 */
package splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private Boolean disable = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to the child pages instead of being taken for paging.
        return (disable.booleanValue() == true) ? false : super.onInterceptTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (disable.booleanValue() == true) ? false : super.onTouchEvent(event);

    }

    public void disableScroll(Boolean disable) {
        this.disable = disable;
    }

}
