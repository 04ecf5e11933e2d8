package portal;

/*
 * Portal stand-in (stubs/portal): parental control, in place of the operator's parental page
 * (form POST with an "action", XML answers) and its JSON parental-settings calls. Settings live per
 * subscriber in memory: on/off, PIN, locked channels, VOD rating from which the PIN is asked.
 * Routes are listed at the top of PortalStub.java.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import portal.PortalStub.Answer;
import portal.PortalStub.Req;
import portal.PortalStub.Router;

import java.util.LinkedHashSet;
import java.util.Set;

import static portal.PortalStub.arr;
import static portal.PortalStub.esc;
import static portal.PortalStub.o;
import static portal.PortalStub.ok;
import static portal.PortalStub.status;
import static portal.PortalStub.xml;

final class ParentalRoutes {

    private static final String PROLOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    private final Store store;

    ParentalRoutes(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.on("/api/client/parental.ashx", this::parentalPage);
        r.on("/api/client/subscriberParentalControlSettings", this::settings);
        r.on("/api/client/subscriberSetParentalControlStatus", this::setStatus);
        r.on("/api/client/subscriberSetParentalControlIptvLock", this::setIptvLock);
        r.on("/api/client/subscriberSetParentalControlVodRating", this::setVodRating);
    }

    // ---- the parental page (XML) ---------------------------------------------------------------

    /** <response> with the given elements; no white space between elements (the app's parsers need that). */
    private static Answer response(int error, String elements) {
        return xml(PROLOG + "<response><error>" + error + "</error>" + elements + "</response>");
    }

    private static String flag(String tag, boolean on) {
        return "<" + tag + ">" + (on ? "1" : "0") + "</" + tag + ">";
    }

    private Answer parentalPage(Req req) {
        Object who = store.checkCredentials(req.p("ispID"), req.p("subscriberID"), req.p("password"),
                req.p("deviceType"));
        String action = req.p("action");
        if (!(who instanceof Store.Subscriber)) {
            return response((Integer) who, flag("result", false));
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        if (action == null) {
            return response(Store.MISSING_PARAMETER, flag("result", false));
        }
        String pin = req.p("parentalPassword");
        String newPin = req.p("newPassword");
        synchronized (store) {
            switch (action) {
                case "getParentalControlStatus": {
                    String elements = flag("parentalControlsEnabled", sub.parentalEnabled);
                    if (pin != null) {
                        elements += flag("parentalCodeValid", sub.pin.equals(pin));
                    }
                    return response(Store.OK, elements);
                }
                case "enableParentalControl": {
                    if (newPin == null || newPin.trim().isEmpty()) {
                        return response(Store.MISSING_PARAMETER, flag("result", false));
                    }
                    sub.pin = newPin.trim();
                    sub.parentalEnabled = true;
                    return response(Store.OK, flag("result", true) + flag("parentalControlsEnabled", true));
                }
                case "disableParentalControl": {
                    if (!sub.pin.equals(pin)) {
                        return response(Store.PARENTAL_CODE_INVALID, flag("result", false));
                    }
                    sub.parentalEnabled = false;
                    return response(Store.OK, flag("result", true) + flag("parentalControlsEnabled", false));
                }
                case "setParentalControlCode": {
                    if (!sub.pin.equals(pin)) {
                        return response(Store.PARENTAL_CODE_INVALID, flag("result", false));
                    }
                    if (newPin == null || newPin.trim().isEmpty()) {
                        return response(Store.MISSING_PARAMETER, flag("result", false));
                    }
                    sub.pin = newPin.trim();
                    return response(Store.OK, flag("result", true));
                }
                case "getIptvChannelLocks":
                    return xml(PROLOG + channelLocksXml(sub));
                case "setIptvChannelLocks": {
                    if (!sub.pin.equals(pin)) {
                        return response(Store.PARENTAL_CODE_INVALID, flag("result", false));
                    }
                    Set<Integer> lock = channelsNamed(sub, req.p("parentalControlChannelLock"));
                    Set<Integer> unlock = channelsNamed(sub, req.p("parentalControlChannelUnLock"));
                    if (lock == null || unlock == null) {
                        return response(Store.CHANNEL_NOT_SUBSCRIBED, flag("result", false));
                    }
                    sub.lockedChannels.addAll(lock);
                    sub.lockedChannels.removeAll(unlock);
                    return response(Store.OK, flag("result", true));
                }
                case "getVodRatings":
                    return xml(PROLOG + ratingsXml(sub));
                case "setVodRating": {
                    if (!sub.pin.equals(pin)) {
                        return response(Store.PARENTAL_CODE_INVALID, flag("result", false));
                    }
                    int rating = req.intParam("parentalControlVodRating", -1);
                    if (rating != 0 && store.ratingById(rating) == null) {
                        return response(Store.UNKNOWN_ITEM, flag("result", false));
                    }
                    sub.vodRating = rating;
                    return response(Store.OK, flag("result", true));
                }
                default:
                    return response(Store.MISSING_PARAMETER, flag("result", false));
            }
        }
    }

    /** <iptvChannels><channel id=".."><number/><title/><description/><thumbnail/><parental/></channel>...</iptvChannels> */
    private String channelLocksXml(Store.Subscriber sub) {
        StringBuilder sb = new StringBuilder("<iptvChannels>");
        for (Store.Channel c : store.channelsOf(sub)) {
            sb.append("<channel id=\"").append(c.id).append("\">")
                    .append("<number>").append(c.number).append("</number>")
                    .append("<title>").append(esc(c.name)).append("</title>")
                    .append("<description>").append(esc(c.description)).append("</description>")
                    .append("<thumbnail>/img/channels/").append(c.id).append("_icon_128x128.png</thumbnail>")
                    .append("<parental>").append(sub.lockedChannels.contains(c.id) ? "1" : "0").append("</parental>")
                    .append("</channel>");
        }
        return sb.append("</iptvChannels>").toString();
    }

    /** <ratings><rating id=".."><name/><level/><parental/></rating>...</ratings>; parental 1 on the set rating. */
    private String ratingsXml(Store.Subscriber sub) {
        StringBuilder sb = new StringBuilder("<ratings>");
        for (JsonObject r : store.ratings) {
            int id = r.get("id").getAsInt();
            sb.append("<rating id=\"").append(id).append("\">")
                    .append("<name>").append(esc(r.get("name").getAsString())).append("</name>")
                    .append("<level>").append(r.get("level").getAsInt()).append("</level>")
                    .append("<parental>").append(sub.vodRating == id ? "1" : "0").append("</parental>")
                    .append("</rating>");
        }
        return sb.append("</ratings>").toString();
    }

    /**
     * Channels named in a list (ids or channel numbers, separated by commas, semicolons, bars or
     * spaces); null when one names no channel of the subscriber. An empty list is an empty set.
     */
    private Set<Integer> channelsNamed(Store.Subscriber sub, String list) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (list == null || list.trim().isEmpty()) {
            return ids;
        }
        for (String part : list.trim().split("[,;|\\s]+")) {
            if (part.isEmpty()) {
                continue;
            }
            int n;
            try {
                n = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                return null;
            }
            Integer found = null;
            for (Store.Channel c : store.channelsOf(sub)) {
                if (c.id == n) {
                    found = c.id;
                    break;
                }
            }
            if (found == null) {
                for (Store.Channel c : store.channelsOf(sub)) {
                    if (c.number == n) {
                        found = c.id;
                        break;
                    }
                }
            }
            if (found == null) {
                return null;
            }
            ids.add(found);
        }
        return ids;
    }

    // ---- the JSON parental calls ---------------------------------------------------------------

    private JsonObject settingsData(Store.Subscriber sub) {
        JsonArray ratingLocks = new JsonArray();
        JsonObject r = sub.vodRating > 0 ? store.ratingById(sub.vodRating) : null;
        if (r != null) {
            ratingLocks.add(o("rating", r.get("name").getAsString(), "id", r.get("id").getAsInt(),
                    "level", String.valueOf(r.get("level").getAsInt())));
        }
        return o("enabled", sub.parentalEnabled, "vodRatingLocks", ratingLocks,
                "channelLocks", arr(sub.lockedChannels));
    }

    private Object client(Req req) {
        return store.checkCredentials(req.p("provider"), req.p("subscriber"), req.p("password"), req.p("device"));
    }

    private static JsonObject empty() {
        return o("enabled", false, "vodRatingLocks", new JsonArray(), "channelLocks", new JsonArray());
    }

    private Answer settings(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, empty());
        }
        synchronized (store) {
            return ok(settingsData((Store.Subscriber) who));
        }
    }

    private static Boolean onOff(String v) {
        if (v == null) {
            return null;
        }
        if (v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("on")) {
            return Boolean.TRUE;
        }
        if (v.equals("0") || v.equalsIgnoreCase("false") || v.equalsIgnoreCase("off")) {
            return Boolean.FALSE;
        }
        return null;
    }

    private Answer setStatus(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, empty());
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        Boolean on = onOff(req.p("enabled") != null ? req.p("enabled") : req.p("status"));
        synchronized (store) {
            if (on == null) {
                return status(Store.MISSING_PARAMETER, settingsData(sub));
            }
            if (!sub.pin.equals(req.p("parentalControlCode"))) {
                return status(Store.PARENTAL_CODE_INVALID, settingsData(sub));
            }
            sub.parentalEnabled = on;
            return ok(settingsData(sub));
        }
    }

    private Answer setIptvLock(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, empty());
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        Boolean lock = onOff(req.p("lock"));
        synchronized (store) {
            Set<Integer> ids = channelsNamed(sub, req.p("channelID"));
            if (lock == null || ids == null || ids.isEmpty()) {
                return status(ids == null ? Store.CHANNEL_NOT_SUBSCRIBED : Store.MISSING_PARAMETER, settingsData(sub));
            }
            if (!sub.pin.equals(req.p("parentalControlCode"))) {
                return status(Store.PARENTAL_CODE_INVALID, settingsData(sub));
            }
            if (lock) {
                sub.lockedChannels.addAll(ids);
            } else {
                sub.lockedChannels.removeAll(ids);
            }
            return ok(settingsData(sub));
        }
    }

    private Answer setVodRating(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, empty());
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        int rating = req.intParam("rating", -1);
        synchronized (store) {
            if (rating != 0 && store.ratingById(rating) == null) {
                return status(Store.UNKNOWN_ITEM, settingsData(sub));
            }
            if (!sub.pin.equals(req.p("parentalControlCode"))) {
                return status(Store.PARENTAL_CODE_INVALID, settingsData(sub));
            }
            sub.vodRating = rating;
            return ok(settingsData(sub));
        }
    }
}
