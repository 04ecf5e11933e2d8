/*
 * Stores incoming EPG data in the Epg view and asks it to recalculate and redraw.
 */
package tvguide;

public class epgdatalistener {
    private Epg epg;

    public epgdatalistener(Epg epg) {
        this.epg = epg;
    }

    public void processData(epgdata epgdata) {
        epg.setepgdata(epgdata);
        epg.recalculateAndRedraw(null, false);
    }
}
