/*
 * A GridView subclass that adds no behaviour, inflatable from layout XML through its two-argument
 * constructor.
 */
package org.calribex.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView{

	public CustomGridView(Context context, AttributeSet attrs){
		super(context,attrs);
	}
}
