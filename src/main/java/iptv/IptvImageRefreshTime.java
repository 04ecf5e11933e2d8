package iptv;

/**
 * One stored pair of refresh intervals from the channel list's settings, in seconds: how often the
 * banner slider and the channel previews are redrawn.
 */
public class IptvImageRefreshTime {
    private int bannerRefreshTime;
    private int previewRefreshTime;

    public IptvImageRefreshTime(int bannerRefreshTime, int previewRefreshTime) {
        this.bannerRefreshTime = bannerRefreshTime;
        this.previewRefreshTime = previewRefreshTime;
    }

    public int getBannerRefreshTime() {
        return bannerRefreshTime;
    }

    public int getPreviewRefreshTime() {
        return previewRefreshTime;
    }
}
