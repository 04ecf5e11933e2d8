/*
 * WebView for app content that hands video links to MobileActivity's players, closes a progress
 * dialog when a page finishes, and turns touches on a guide page into swipes and clicks. The
 * constructor, skipped in the layout editor, clears history and cache, enables JavaScript and
 * installs CustomWebViewClient. A caller may pass a dialog to setDialog before loading; the client
 * dismisses it when the next page finishes and drops it. Touch handling keeps a down point and a
 * sticky moved flag between events.
 */
package org.calribex.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebView {
	
	AlertDialog error;
	private Dialog dialog;
	private MobileActivity ctx;

    // touch coordinates
    private float lastTouchX;
    private float lastTouchY;
    private boolean hasMoved = false;

	// Methods
	public CustomWebView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		// In the layout editor all setup is skipped, leaving a plain WebView.
		if (!this.isInEditMode()) {
            this.clearHistory();
            this.clearCache(true);

			final WebSettings settings = this.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setAppCacheEnabled(true);
			this.setKeepScreenOn(true);
			this.setVerticalScrollBarEnabled(false);
	        this.setClickable(true);
	        
	        dialog = null;

			// set background
            int	bgColor = context.getResources().getColor(R.color.app_bgcolor);
			// A non-empty MobileActivity.backgroundColor wins over the resource colour.
			setBackgroundColor((MobileActivity.backgroundColor != null && !MobileActivity.backgroundColor.equals("")) ? Color.parseColor(MobileActivity.backgroundColor) : bgColor);
			
			// Set the client
			this.setWebViewClient(new CustomWebViewClient());
		}
	}
	
	// WebView Client
	private class CustomWebViewClient extends WebViewClient{

        @Override
		public void onPageFinished(WebView wView, String url){
			// close progress dialog
			if (dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			// The dialog is cleared even when it is not showing, so each dialog passed to
			// setDialog is handled by one finished page only.
			dialog = null;
			super.onPageFinished(wView, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Errors are only logged, with no retry and no callback.
			Log.e("ERROR",""+errorCode);
			Log.e("ERROR",""+description);
			Log.e("ERROR",""+failingUrl);
		}

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
	        // Tests run on the raw URL string: rtsp at the start, or .m3u8 or .xms at the end,
	        // goes to the IPTV player, and a URL ending in mp4 goes to VOD. A URL ending
	        // ".mp4?x=1" matches neither and loads in the view. The cast requires the view's
	        // context to be a MobileActivity.
	        if (url.startsWith("rtsp") || url.endsWith(".m3u8") || url.endsWith(".xms")) {
	        	((MobileActivity) getContext()).loadVideoActivity(url, Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV);
	            return true;
	        } else if(url.endsWith("mp4")){
	        	((MobileActivity) getContext()).loadVideoActivity(url, Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD);
	            return true;
	        } else {
	            // Other URLs load in this view, and returning true tells the WebView the load was
	            // handled here.
	            view.loadUrl(url);
	            return true;
	        }
	    }
	};
	
	/**
	 * Handles swipes and clicks while the guide page is shown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base WebView handles the event first on every page.
		boolean ret = super.onTouchEvent(event);
        // Run guide page onClickListener
        if (MobileActivity.pageStack == null || MobileActivity.pageStack.isEmpty()) return ret || this.isClickable();

        GuiPage currentPage = MobileActivity.pageStack.peek();
        if (this.isClickable() && currentPage.type == GuiPage.PAGE_TYPE_GUIDE) {
    		switch(event.getAction()) {
			    case MotionEvent.ACTION_MOVE:
                    // moved() includes the old hasMoved, so once movement is seen it lasts until
                    // the next down.
                    hasMoved = moved(event);
			        break;
				case MotionEvent.ACTION_DOWN:			    
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
			        downXValue = event.getX();
			        downTime = event.getEventTime();
                    hasMoved = false;
			        break;
			    case MotionEvent.ACTION_UP:
			        float upXValue = event.getX();
			        long eventTime = event.getEventTime();
			        float deltaX = Math.abs(downXValue-upXValue);
			        eventTime -= downTime;
			        // A swipe needs under 500 ms and over 100 px horizontally; e.g. x going from
			        // 300 to 150 in 200 ms runs shiftGuide(30).
			        if(downXValue < upXValue && eventTime < 500 && deltaX > 100.0f) {
			        	//Left to right swipe action
			        	loadUrl("javascript:shiftGuide("+"-"+"30"+")");
					}   
			        if(downXValue > upXValue && eventTime < 500 && deltaX > 100.0f) {
			        	//Right to left swipe action
			        	loadUrl("javascript:shiftGuide("+"30"+")");
			        }
                    // Only a touch that stayed within 10 px on each axis counts as a click.
                    if (!moved(event)) { // Trigger "onClick" event
                        performClick();
                    }
			        break;
			}
        }

		// The event is reported as consumed whenever the view is clickable, which the constructor
		// sets.
		return ret || this.isClickable();
	}
	
    /**
     * Set on ACTION_DOWN and read on ACTION_UP to measure the swipe's duration and distance.
     */
    long downTime;
    float downXValue;

    /**
     * Checks whether the touch has moved more than 10 pixels from where it went down
     */
    private boolean moved(MotionEvent event) {
        return hasMoved || (Math.abs(event.getX()-lastTouchX) > 10)
                || (Math.abs(event.getY()-lastTouchY) > 10);
    }
	
	public void setDialog(Dialog d){
		// This dialog is dismissed and cleared by the next onPageFinished.
		dialog = d;
	}
	
	public void setContext(MobileActivity context) {
		ctx = context;
	}
}
