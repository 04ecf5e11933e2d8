/*
 * Saved view state that wraps the parent view's state and holds one epgevent, null until
 * setCurrentEvent is called.
 */
package tvguide;

import android.os.Parcelable;
import android.view.View;

public class epgstate extends View.BaseSavedState {
    private epgevent currentEvent = null;

    public epgstate (Parcelable superState) {
        super(superState);
    }

    public epgevent getCurrentEvent(){
        return currentEvent;
    }

    public void setCurrentEvent(epgevent pendingEvent ){
        currentEvent = pendingEvent;
    }
}
