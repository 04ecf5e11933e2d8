/*
 * A GridView that can be switched to measure its full content height instead of the height its
 * parent offers, and to write that height into its own layout params.
 */
package iptv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class IptvCustomGridView extends GridView {

    /**
     * Off by default, so the grid measures like a plain GridView until setExpanded(true) is
     * called.
     */
    boolean expanded = false;

    // Convenience constructors required by Android
    public IptvCustomGridView(Context context) {
        super(context);
    }

    public IptvCustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IptvCustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded())
        {
            // Calculate entire height by providing a very large height hint.
            // MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            // Given AT_MOST with the largest encodable size, the grid measures to the height of
            // all its rows rather than the height offered by the parent.
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // The measured full height is stored in the layout params, so later layout passes are
            // asked for the same height.
            params.height = getMeasuredHeight();
        } else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded) {
        // Only sets the flag; the new mode takes effect at the next measure pass, which this
        // method does not request.
        this.expanded = expanded;
    }
}
