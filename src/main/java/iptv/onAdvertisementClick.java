package iptv;

import org.json.JSONObject;

/**
 * Implemented by the host activity. The fragments call it when an advertisement's redirect answer
 * names an api other than 0, passing that api number and its "settings" object.
 */
public interface onAdvertisementClick {
    void onClickAd(int api, JSONObject settings);
}
