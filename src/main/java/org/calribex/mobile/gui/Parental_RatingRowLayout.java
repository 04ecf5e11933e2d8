/*
 * Builds a clickable row that shows a Rating's name centred, with the Rating's set flag serving as
 * the row's checked state. setChecked writes the flag into the Rating and switches between the
 * lighter (48,48,48) and darker (32,32,32) background. No click listener is attached by this
 * class, so a click alone changes nothing; a caller has to invoke setChecked.
 */
package org.calribex.mobile.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.calribex.mobile.data.Rating;

/**
 * This class represents a Rating row; checking it sets the rating.
 *
 */
public class Parental_RatingRowLayout extends RelativeLayout
{
	private Rating		rating;
	
	private TextView	titleView;
	
	public Parental_RatingRowLayout(Context context, Rating rating)
	{
		super(context);
		initialize(rating);
	}
	
	/**
	 * Inflated rows get a placeholder Rating built from zeros, an empty string and false, because
	 * initialize dereferences the rating.
	 */
	public Parental_RatingRowLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(new Rating(0,0,"",false));
	}

	public Parental_RatingRowLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(new Rating(0,0,"",false));
	}
	
	private void initialize(Rating rating)
	{
		this.rating = rating;
		initTitle();
		
		if (rating.isSet())
			this.setBackgroundColor(Color.rgb(48, 48, 48));
		else
			this.setBackgroundColor(Color.rgb(32, 32, 32));

		this.setClickable(true);
		
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 75));
	}
	
	private void initTitle()
	{
		titleView = new TextView(this.getContext());
		titleView.setTextColor(0xffffffff);
		titleView.setText(rating.getName());
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		this.addView(titleView, lp);
	}

	/**
	 * Returns the same Rating object this row edits, so its set flag reflects the latest
	 * setChecked call.
	 */
	public Rating getRating()
	{
		return rating;
	}
	
    public boolean isChecked()
    {
        return rating.isSet();
    }

    public void setChecked(boolean checked)
    {
    	// The flag is stored before the background is chosen, so the shade follows the stored
    	// value.
    	rating.setSet(checked);
        
		if (rating.isSet())
			this.setBackgroundColor(Color.rgb(48, 48, 48));
		else
			this.setBackgroundColor(Color.rgb(32, 32, 32));
    }
}
