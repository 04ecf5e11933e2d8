package tvguide;

/**
 * The guide data handed to the Epg view by epgdatalistener.
 */
public class epgdata {
}
