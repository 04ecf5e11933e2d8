/*
 * Shows one app page in a WebView by POSTing stored parameters to it, retrying failed loads and
 * reporting the result to an owner. loadAppPage sets up the view and a fresh client, then posts.
 * The client's onReceivedError reposts up to MAX_RETRIES times before calling onAppWebViewError,
 * and onPageFinished reports only loads that did not fail. saveState and restoreState carry the
 * post body across recreation. While a guide page is on top of MobileActivity.pageStack, touches
 * become JavaScript swipes that shift the guide, or clicks.
 */
package org.calribex.mobile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.http.util.EncodingUtils;

public class AppWebView extends WebView {
	private String mAppPage;
	private AppWebViewOwner mOwner;
	/**
	 * Body sent with every post and repost; set by the two-argument loadAppPage or by
	 * restoreState, and kept by later one-argument calls.
	 */
	private String mPostParams;

    // touch coordinates
    private long downTime;
    private float downXValue;
    private float lastTouchX;
    private float lastTouchY;
    private boolean hasMoved = false;

	/**
	 * Reposts made since the last loadAppPage or successful finish; compared against MAX_RETRIES
	 * in onReceivedError.
	 */
	private int mRetries;
	/**
	 * Set by onReceivedError so that the onPageFinished following a failed load is skipped once.
	 */
	private boolean mFailed;

	private final static int MAX_RETRIES = 3;
	
	// Methods
	public AppWebView(Context context, AttributeSet attrs){
		super(context, attrs);

        // set background
        int	bgColor = context.getResources().getColor(R.color.app_bgcolor);
        // A non-empty MobileActivity.backgroundColor overrides the resource colour;
        // Color.parseColor throws IllegalArgumentException if it is not a valid colour string.
        setBackgroundColor((MobileActivity.backgroundColor != null && !MobileActivity.backgroundColor.equals("")) ? Color.parseColor(MobileActivity.backgroundColor) : bgColor);
        mRetries = 0;
	}

	public void loadAppPage(String appPage, String postParams){
		mPostParams = postParams;
		loadAppPage(appPage);
	}

	public void loadAppPage(String appPage){
		mAppPage = appPage;
		// A new page starts with the full retry budget.
		mRetries = 0;
		final WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		this.setClickable(true);
		this.setVerticalScrollBarEnabled(false);
		
		
		// Each call installs a new client; retry state lives in this view, not in the client, so
		// it is shared across clients.
		this.setWebViewClient(new AppWebViewClient());

		postUrl(mAppPage, EncodingUtils.getBytes(mPostParams, "Base64"));
	}

	public void setOwner(AppWebViewOwner owner){
		mOwner = owner;
	}

	// Interface
	public interface AppWebViewOwner{
		public void onAppWebViewError(int errorCode, String description);
		public void onAppWebViewLoaded();
	}

	// WebView Client
	private class AppWebViewClient extends WebViewClient{

		@Override
		public void onPageFinished(WebView wView, String url){
			super.onPageFinished(wView, url);
			// A load that failed finishes too: it is no page loaded.
			if(mFailed){
				mFailed = false;
				return;
			}
			mRetries = 0;
			// mOwner is called with no null check, so setOwner must run before the first load
			// finishes.
			mOwner.onAppWebViewLoaded();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			super.onReceivedError(view, errorCode, description, failingUrl);
			mFailed = true;
			
			// Post-increment: a repost happens while the count was 0, 1 or 2, so three errors in a
			// row cause three reposts and the fourth goes to the owner.
			if(mRetries++ < MAX_RETRIES){
				postUrl(mAppPage, EncodingUtils.getBytes(mPostParams, "Base64"));
			} else {
				mOwner.onAppWebViewError(errorCode, description);
			}
		}
	}

    @Override
    public WebBackForwardList saveState(Bundle outState){
    	// Only the post body is stored under this key; the page URL and retry state are not.
    	outState.putString("webviewPostParams", mPostParams);
    	return super.saveState(outState);
    }
    
    @Override
    public WebBackForwardList restoreState(Bundle inState){
    	mPostParams = inState.getString("webviewPostParams");
    	return super.restoreState(inState);
    }
	
	
	/**
	 * Handles swipes and clicks while the guide page is shown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base WebView always sees the event first, so scrolling and links work on every page.
		boolean ret = super.onTouchEvent(event);
        // Run guide page onClickListener
        if (MobileActivity.pageStack == null || MobileActivity.pageStack.isEmpty()) return ret || this.isClickable();

        GuiPage currentPage = MobileActivity.pageStack.peek();
        // Gestures apply only while the view is clickable and the top page has the guide type,
        // which both guide ids map to.
        if (this.isClickable() && currentPage.type == GuiPage.PAGE_TYPE_GUIDE) {
    		switch(event.getAction()) {
			    case MotionEvent.ACTION_MOVE:
                    // moved() ORs in the previous hasMoved, so once the finger strays past 10 px
                    // the touch stays moved until the next ACTION_DOWN.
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
			        // Example: down at x=50, up at x=220 after 300 ms gives deltaX 170, so
			        // shiftGuide(-30) runs; the same path over 600 ms, or a 90 px path, runs
			        // nothing.
			        if(downXValue < upXValue && eventTime < 500 && deltaX > 100.0f) {
			        	//Left to right swipe action
			        	loadUrl("javascript:shiftGuide("+"-"+"30"+")");
					}   
			        if(downXValue > upXValue && eventTime < 500 && deltaX > 100.0f) {
			        	//Right to left swipe action
			        	loadUrl("javascript:shiftGuide("+"30"+")");
			        }
                    // A swipe long enough to shift the guide also counts as moved, so it never
                    // clicks as well.
                    if (!moved(event)) { // Trigger "onClick" event
                        performClick();
                    }
			        break;
			}
        }

		// While clickable, the event is reported as consumed even if the base view did not use it.
		return ret || this.isClickable();
	}

    /**
     * Checks whether the touch has moved more than 10 pixels from where it went down
     */
    private boolean moved(MotionEvent event) {
        // Distances are measured per axis from the ACTION_DOWN point, not along the diagonal.
        return hasMoved || (Math.abs(event.getX()-lastTouchX) > 10)
                || (Math.abs(event.getY()-lastTouchY) > 10);
    }
}
