/*
 * GridView that measures itself at the height of all its rows instead of the height its parent
 * offers, so the grid shows every item without scrolling inside itself.
 */
package vod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class CustomGrid extends GridView {

    public CustomGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGrid(Context context) {
        super(context);
    }

    public CustomGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

        // let the grid grow to the height of all its rows
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
