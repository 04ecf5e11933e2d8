/*
 * Turns a list of release items into slider pages, one fragment per item. The pager asks getCount
 * for the number of pages and getItem for each page it builds. getItem copies the fields of the
 * item at that position into the string arguments of a new ImageSliderFragment. The list is kept
 * by reference, not copied.
 */
package vod;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ImageFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The constructor's list; its order sets the page order and its size the page count.
	 */
	ArrayList<NewReleasesItem> newReleasesItems ;
	public ImageFragmentPagerAdapter(FragmentManager fm, ArrayList<NewReleasesItem> items) {
		super(fm);
		this.newReleasesItems = items;
	}

	
	@Override
	public int getCount() {
		return newReleasesItems.size();
	}
	
	@Override
	    public Fragment getItem(int position) {
		ImageSliderFragment fragment = new ImageSliderFragment();
		Bundle bundle = new Bundle();
		bundle.putString("image_url", newReleasesItems.get(position).getImage_url());
		bundle.putString("title", newReleasesItems.get(position).getTitle());
		bundle.putString("desc", newReleasesItems.get(position).getDescription());
		bundle.putString("year", newReleasesItems.get(position).getYear());
		bundle.putString("cast", newReleasesItems.get(position).getCast());
		bundle.putString("director", newReleasesItems.get(position).getDirector());
		bundle.putString("time", newReleasesItems.get(position).getTime());
		bundle.putString("token", newReleasesItems.get(position).getTokens());
		bundle.putString("sub_time", newReleasesItems.get(position).getSub_time());
		bundle.putString("rating", newReleasesItems.get(position).getRating());
		bundle.putString("id", newReleasesItems.get(position).getId());		
		bundle.putString("trailer", newReleasesItems.get(position).getHasTrailer());
		bundle.putString("rated", newReleasesItems.get(position).getRated());
		bundle.putString("season", newReleasesItems.get(position).getSeason());
		bundle.putString("isEpisode", newReleasesItems.get(position).getEpisode());
		fragment.setArguments(bundle);
		return fragment;
	    }
	}
