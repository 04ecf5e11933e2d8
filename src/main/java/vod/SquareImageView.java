/*
 * An ImageView that always lays out as a square: after normal measuring, its height is set to
 * equal its measured width, whatever height the parent offered.
 */
package vod;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure must run first so that getMeasuredWidth has a value. For example, a
        // width of 300 with a suggested height of 180 becomes 300 by 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keep the view square, using the measured width for both sides
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

}
