/*
 * TextView that sets a font loaded from the app assets whenever it is built with layout
 * attributes. Each constructor passes to init, which returns early for views created in code
 * without attributes.
 */
package org.calribex.mobile;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        init(null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    @TargetApi(21)
	public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Views made with only a Context keep the default typeface.
        if (attrs == null) return;

        // The styled attributes are obtained but none are read; they are recycled below.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);

        try {
            // A new Typeface is created from the asset for every view; a failure here is caught
            // and printed, leaving the default font.
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/dist.otf");
            setTypeface(myTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        a.recycle();
    }
}
