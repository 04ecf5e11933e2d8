package tvguide;

public class epgdatalistener {
    private Epg vepg;

    public epgdatalistener(Epg epg) {
        this.vepg = epg;
    }

    /**
     * The data is stored before the redraw so that the redraw uses it.
     */
    public void processData(epgdata epgdata) {
        vepg.setepgdata(epgdata);
        vepg.recalculateAndRedraw(null, false);
    }
}
