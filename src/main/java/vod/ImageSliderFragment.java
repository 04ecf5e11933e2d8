/*
 * Supplies one slider page by inflating image_slider_layout against the container without
 * attaching it, so the fragment manager attaches the view itself.
 */
package vod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.calribex.mobile.R;

public class ImageSliderFragment extends Fragment {
	
	@Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	       return inflater.inflate(R.layout.image_slider_layout, container,false);
	    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
