package org.calribex.mobile.data;

/**
 * One IPTV channel of the parental channel-lock list (IptvChannelXmlParser), with its lock flag.
 * The thumbnail is a path on the portal host and begins with "/".
 */
public class IptvChannel {
    private int id;
    private int num;
    private String title;
    private String description;
    private String thumbnail;
    private boolean locked;

    public IptvChannel(int id, int num, String title, String description, String thumbnail, boolean locked) {
        this.id = id;
        this.num = num;
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
        this.locked = locked;
    }

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnail;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
