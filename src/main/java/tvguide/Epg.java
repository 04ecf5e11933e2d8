package tvguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The guide grid view that epgdatalistener feeds: it keeps the data it is given and redraws.
 */
public class Epg extends View {
    private epgdata epgData = null;
    private epgevent selectedEvent = null;

    public Epg(Context context) {
        super(context);
    }

    public Epg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setepgdata(epgdata epgData) {
        this.epgData = epgData;
    }

    /**
     * Keeps the given event as the selected one (null for none) and redraws the view.
     */
    public void recalculateAndRedraw(epgevent selectedEvent, boolean withAnimation) {
        this.selectedEvent = selectedEvent;
        invalidate();
    }
}
