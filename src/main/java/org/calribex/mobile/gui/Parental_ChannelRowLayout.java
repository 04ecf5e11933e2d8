/*
 * Builds one clickable list row for a channel: a thumbnail loaded with Picasso on the left, the
 * title to its right and a lock icon at the right edge. The row's checked state is the channel's
 * locked flag. isChecked reads that flag, and setChecked writes it into the IptvChannel, then
 * updates the lock icon and the background shade. A click or toggle inverts the flag through
 * setChecked, so the change lands on the channel object passed in.
 */
package org.calribex.mobile.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;
import org.calribex.mobile.data.IptvChannel;

/**
 * This class represents a Channel row with icon, title and lock indicator; checking it locks the channel.
 *
 */
public class Parental_ChannelRowLayout extends RelativeLayout implements View.OnClickListener, Checkable
{
	/**
	 * Channel shown by this row; its locked flag is the row's only checked state, with no separate
	 * boolean kept here.
	 */
	private IptvChannel		iptvChannel;
	/**
	 * Kept for Picasso in initIcon, so each constructor assigns it before calling initialize.
	 */
	Context                 context;
	
	private ImageView		iconView;
	private TextView		titleView;
	private ImageView		lockView;
	
	public Parental_ChannelRowLayout(Context context, IptvChannel iptvChannel)
	{
		super(context);
		this.context=context;
		initialize(iptvChannel);
	}
	
	/**
	 * Inflated rows have no channel, so a placeholder IptvChannel of zeros, empty strings and
	 * false is used; initialize dereferences the channel, so a null would throw.
	 */
	public Parental_ChannelRowLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context=context;
		initialize(new IptvChannel(0,0,"","","",false));
	}

	public Parental_ChannelRowLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
		initialize(new IptvChannel(0,0,"","","",false));
	}
	
	/**
	 * initIcon must run before initTitle, because the title's RIGHT_OF rule reads the icon view's
	 * id.
	 */
	private void initialize(IptvChannel iptvChannel)
	{
		this.iptvChannel = iptvChannel;
		initIcon();
		initTitle();
		initLock();
		
		// Locked rows get the lighter grey (48,48,48) and unlocked rows the darker (32,32,32);
		// setChecked repeats this choice.
		if (iptvChannel.isLocked())
			this.setBackgroundColor(Color.rgb(48, 48, 48));
		else
			this.setBackgroundColor(Color.rgb(32, 32, 32));

		this.setClickable(true);
		this.setOnClickListener(this);
		
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 75));
	}
	
	private void initIcon()
	{
		iconView = new ImageView(this.getContext());

		Picasso.with(context).load("https://"+Global.getHostname()+iptvChannel.getThumbnailUrl()).into(iconView);
		// Fixed id that the title's RIGHT_OF rule refers to.
		iconView.setId(10111011);
		LayoutParams lp = new LayoutParams(60, 60);
		lp.addRule(CENTER_VERTICAL, TRUE);
		lp.addRule(ALIGN_PARENT_LEFT, TRUE);
		lp.leftMargin = 8;
		lp.rightMargin = 16;
		lp.topMargin = 8;
		lp.bottomMargin = 8;
		this.addView(iconView, lp);
		
	}
	
	private void initTitle()
	{
		titleView = new TextView(this.getContext());
		titleView.setTextColor(0xffffffff);
		titleView.setText(iptvChannel.getTitle());
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_VERTICAL, TRUE);
		lp.addRule(RIGHT_OF, iconView.getId());
		this.addView(titleView, lp);
	}
	
	private void initLock()
	{
		lockView = new ImageView(this.getContext());
		lockView.setImageResource(R.drawable.lock);
		// INVISIBLE rather than GONE, so the icon keeps its slot at the right edge.
		lockView.setVisibility(iptvChannel.isLocked() ? View.VISIBLE : View.INVISIBLE);
		LayoutParams lp = new LayoutParams(30, 30);
		lp.addRule(CENTER_VERTICAL, TRUE);
		lp.addRule(ALIGN_PARENT_RIGHT, TRUE);
		lp.rightMargin = 20;
		this.addView(lockView, lp);
	}

	@Override
	public void toggle()
	{
		setChecked(iptvChannel.isLocked() == false);
	}

	/**
	 * Each click flips the lock, the same as toggle: locked becomes unlocked and unlocked becomes
	 * locked.
	 */
	@Override
	public void onClick(View v)
	{
		setChecked(iptvChannel.isLocked() == false);
	}

	@Override
	public boolean isChecked()
	{
		return iptvChannel.isLocked();
	}

	@Override
	public void setChecked(boolean checked)
	{
		// The flag is written first and then read back, so the icon and background follow the
		// channel's stored value.
		iptvChannel.setLocked(checked);
		
		this.lockView.setVisibility(iptvChannel.isLocked() ? View.VISIBLE : View.INVISIBLE);
		
		if (iptvChannel.isLocked())
			this.setBackgroundColor(Color.rgb(48, 48, 48));
		else
			this.setBackgroundColor(Color.rgb(32, 32, 32));

		
	}
}
