package iptv;

/**
 * Listener types handed to the database helper. DatabaseHandler only keeps a
 * DataDeleteLisener it is given; it calls nothing on it.
 */
public interface DatabaseListener {

    interface DataDeleteLisener {
    }
}
