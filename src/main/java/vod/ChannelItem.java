/*
 * Immutable value object for one channel entry: an id, an icon string, a channel number and a list
 * of GridItems, with getters and a debug toString.
 */
package vod;

import java.util.ArrayList;

public class ChannelItem {
    private String id;
    private String Channelicon;
    private int channelNumber;
    /**
     * This initial empty list is always replaced by the constructor, so the field holds whatever
     * list the caller passed, including null.
     */
    private ArrayList<GridItems> iptvChannelsList = new ArrayList<GridItems>();

    public ChannelItem(String id, String channelicon, int channelNumber, ArrayList<GridItems> iptvChannelsList) {
        this.id = id;
        Channelicon = channelicon;
        this.channelNumber = channelNumber;
        this.iptvChannelsList = iptvChannelsList;
    }

    public String getId() {
        return id;
    }

    public String getChannelicon() {
        return Channelicon;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    /**
     * Returns the same list object the constructor received, so changes made through it are seen
     * by every holder of that reference.
     */
    public ArrayList<GridItems> getIptvChannelsList() {
        return iptvChannelsList;
    }

    @Override
    public String toString() {
        return "ChannelItem{" +
                "id='" + id + '\'' +
                ", Channelicon='" + Channelicon + '\'' +
                ", channelNumber=" + channelNumber +
                ", iptvChannelsList=" + iptvChannelsList +
                '}';
    }
}
