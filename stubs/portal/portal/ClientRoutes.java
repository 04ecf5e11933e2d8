package portal;

/*
 * Portal stand-in (stubs/portal): the operator's client API, in place of its channel list, guide,
 * advertisement, VOD, message, splash-message and parental-settings services. Every call carries
 * &subscriber&provider&password&device&deviceid and is checked against the data (31 unknown
 * provider, 32 unknown subscriber, 33 wrong password, 69 unknown device type). Routes are listed at
 * the top of PortalStub.java.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import portal.PortalStub.Answer;
import portal.PortalStub.Req;
import portal.PortalStub.Router;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static portal.PortalStub.arr;
import static portal.PortalStub.enc;
import static portal.PortalStub.json;
import static portal.PortalStub.o;
import static portal.PortalStub.ok;
import static portal.PortalStub.status;
import static portal.PortalStub.text;

final class ClientRoutes {

    private final Store store;
    private final Map<Integer, Integer> channelHits = new HashMap<>();

    ClientRoutes(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.on("/api/client/iptvChannels", this::iptvChannels);
        r.on("/api/client/iptvShowTimeList", this::showTimes);
        r.on("/api/client/iptvVerifyChannel", this::verifyChannel);
        r.on("/api/client/iptvPlayChannel", this::playChannel);
        r.on("/api/client/iptvChannelRegisterHit", this::channelHit);
        r.on("/api/client/advertisements", this::advertisements);
        r.on("/api/client/redirect", this::redirect);
        r.on("/api/client/ndvrRecordings", this::recordings);
        r.on("/api/client/subscriberMessageList", this::messages);
        r.on("/api/client/getSubscriberSplashScreens", this::splashScreens);
        r.on("/api/client/vodRatingList", this::ratingList);
        r.on("/api/client/vodCategoryList", this::categoryList);
        r.on("/api/client/vodContentList", this::contentList);
        r.on("/api/client/vodNewReleases", this::newReleases);
        r.on("/api/client/vodRecommendedContentList", this::recommended);
        r.on("/api/client/vodMostViewed", this::mostViewed);
        r.on("/api/client/vodTvShowList", this::tvShows);
        r.on("/api/client/vodSearchContentList", this::search);
        r.on("/api/client/vodEpisodeList", this::episodeList);
        r.on("/api/client/vodSeasonList", this::seasonList);
        r.on("/api/client/vodMoreLikeThisList", this::moreLikeThis);
        r.on("/api/client/vodRegisterHit", this::vodHit);
        r.on("/api/client/vodVerifyContent", this::verifyContent);
        r.on("/api/client/vodPlayUrls", this::vodPlayUrls);
        r.on("/api/client/echo", this::echo);
        r.on("/api/client/ispLogo", this::ispLogo);
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Credentials of the client API → subscriber, or the status (Integer). */
    private Object client(Req req) {
        return store.checkCredentials(req.p("provider"), req.p("subscriber"), req.p("password"), req.p("device"));
    }

    private static String deviceId(Req req) {
        String d = req.p("deviceid");
        return d != null ? d : req.p("deviceId");
    }

    /** Paths of the pictures of an item; the PNG route draws them at the size in the name. */
    static JsonArray vodImages(String id) {
        JsonArray a = new JsonArray();
        a.add(o("width", "1280", "height", "720", "path", "/img/vod/" + id + "_1280x720.png"));
        a.add(o("width", "480", "height", "720", "path", "/img/vod/" + id + "_480x720.png"));
        a.add(o("width", "320", "height", "180", "path", "/img/vod/" + id + "_320x180.png"));
        return a;
    }

    private JsonObject item(Store.Subscriber sub, Store.Content c) {
        JsonObject j = o(
                "id", c.id,
                "name", c.name,
                "synopsis", c.synopsis,
                "directors", c.directors,
                "actors", c.actors,
                "runTime", c.runTime,
                "releaseYear", c.releaseYear,
                "tokens", c.tokens,
                "subscriptionTime", c.subscriptionTime,
                "rating", c.rating,
                "rated", c.rated,
                "hasTrailer", c.hasTrailer,
                "locked", store.isContentLocked(sub, c) ? "1" : "0",
                "episode", c.episode,
                "images", vodImages(c.id),
                "categoryIds", arr(stringsOf(c.categoryIds)));
        // the content-detail reader asks for season, episodeTitle and intro on every item
        j.addProperty("season", c.isEpisode() ? c.season : "0");
        j.addProperty("episodeTitle", c.isEpisode() ? c.episodeTitle : "");
        j.addProperty("intro", c.isEpisode() ? c.intro : "");
        if (c.isEpisode()) {
            j.addProperty("seriesId", c.seriesId);
        }
        return j;
    }

    private static List<String> stringsOf(List<Integer> ids) {
        List<String> s = new ArrayList<>();
        for (Integer i : ids) {
            s.add(String.valueOf(i));
        }
        return s;
    }

    private static boolean withShows(Req req) {
        return "1".equals(req.p("shows")) || "true".equalsIgnoreCase(req.p("shows"));
    }

    /** A page of items: &page (from 1) and &pageSize (all when absent). */
    private Answer page(Req req, Store.Subscriber sub, List<Store.Content> items, int status) {
        int total = items.size();
        int pageSize = req.intParam("pageSize", 0);
        int page = Math.max(1, req.intParam("page", 1));
        int maxPage = pageSize > 0 ? Math.max(1, (total + pageSize - 1) / pageSize) : 1;
        int from = pageSize > 0 ? Math.min(total, (page - 1) * pageSize) : (page == 1 ? 0 : total);
        int to = pageSize > 0 ? Math.min(total, from + pageSize) : total;
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (Store.Content c : items.subList(from, to)) {
                list.add(item(sub, c));
            }
        }
        return status(status, o("maxPage", maxPage, "page", page, "pageSize", pageSize, "total", total, "contentList", list));
    }

    private static JsonObject emptyList() {
        return o("maxPage", 0, "page", 1, "total", 0, "contentList", new JsonArray());
    }

    private List<Store.Content> filtered(Req req, boolean episodesToo) {
        List<Store.Content> list = new ArrayList<>();
        for (Store.Content c : store.contents) {
            if (c.isEpisode() && !episodesToo) {
                continue;
            }
            list.add(c);
        }
        return list;
    }

    // ---- live TV -------------------------------------------------------------------------------

    private JsonObject channelJson(Store.Channel c) {
        String base = "/img/channels/" + c.id;
        return o("id", String.valueOf(c.id), "name", c.name, "number", c.number, "description", c.description,
                "icon", base + "_icon_128x128.png",
                "banner", base + "_banner_1280x720.png",
                "preview", base + "_preview_480x270.png",
                "watermark", base + "_watermark_64x64.png");
    }

    private Answer iptvChannels(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            // the app reads data.settings and data.channels before it looks at the status
            return status((Integer) who, o("channels", new JsonArray(), "settings", store.iptvSettings.deepCopy()));
        }
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (Store.Channel c : store.channelsOf((Store.Subscriber) who)) {
                list.add(channelJson(c));
            }
        }
        return ok(o("channels", list, "settings", store.iptvSettings.deepCopy()));
    }

    private Answer showTimes(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, o("channels", new JsonArray()));
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        if (req.p("startTime") == null || req.p("endTime") == null) {
            return status(Store.MISSING_PARAMETER, o("channels", new JsonArray()));
        }
        long start = req.longParam("startTime", 0);
        long end = req.longParam("endTime", 0);
        if (end <= start) {
            return status(Store.NO_GUIDE_DATA, o("channels", new JsonArray()));
        }
        end = Math.min(end, start + store.maxGuideWindow);
        String only = req.p("channelID");
        JsonArray channels = new JsonArray();
        for (Store.Channel ch : store.channelsOf(sub)) {
            if (only != null && !only.equals(String.valueOf(ch.id))) {
                continue;
            }
            channels.add(o("id", ch.id, "number", ch.number, "name", ch.name, "showTimes", showTimesOf(ch, start, end)));
        }
        return ok(o("channels", channels, "startTime", start, "endTime", end));
    }

    /** The channel's schedule repeated end to end from 00:00 UTC 1 Jan 1970, cut to [start, end). */
    static JsonArray showTimesOf(Store.Channel ch, long start, long end) {
        JsonArray shows = new JsonArray();
        long cycle = ch.cycleSeconds;
        int n = ch.schedule.size();
        if (cycle <= 0 || n == 0) {
            return shows;
        }
        long cycleIndex = Math.floorDiv(start, cycle);
        long t = cycleIndex * cycle;
        long slot = cycleIndex * n;
        while (t < end) {
            for (int i = 0; i < n && t < end; i++, slot++) {
                Store.Show s = ch.schedule.get(i);
                long stop = t + s.minutes * 60L;
                if (stop > start) {
                    JsonArray images = new JsonArray();
                    images.add(o("url", "/img/epg/" + s.programId + "_720x405.png", "width", 720, "height", 405));
                    images.add(o("url", "/img/epg/" + s.programId + "_480x270.png", "width", 480, "height", 270));
                    images.add(o("url", "/img/epg/" + s.programId + "_135x76.png", "width", 135, "height", 76));
                    shows.add(o("programId", s.programId, "scheduleId", ch.id * 1_000_000_000L + slot,
                            "startTime", t, "endTime", stop, "showName", s.showName, "synopsis", s.synopsis,
                            "images", images));
                }
                t = stop;
            }
        }
        return shows;
    }

    private Object channelFor(Store.Subscriber sub, Req req) {
        String id = req.p("channelID");
        if (id == null) {
            return Store.MISSING_PARAMETER;
        }
        Store.Channel ch;
        try {
            ch = store.channelById.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            ch = null;
        }
        if (ch == null || !store.channelsOf(sub).contains(ch)) {
            return Store.CHANNEL_NOT_SUBSCRIBED;
        }
        return ch;
    }

    private Answer verifyChannel(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return PortalStub.fail((Integer) who);
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        Object ch = channelFor(sub, req);
        if (!(ch instanceof Store.Channel)) {
            return PortalStub.fail((Integer) ch);
        }
        Store.Channel channel = (Store.Channel) ch;
        synchronized (store) {
            if (store.isChannelLocked(sub, channel.id) && !sub.pin.equals(req.p("parentalControlCode"))) {
                return PortalStub.fail(Store.PARENTAL_CODE_INVALID);
            }
        }
        if (!store.openStream(sub, deviceId(req))) {
            return PortalStub.fail(Store.TOO_MANY_CONNECTIONS);
        }
        String token = store.issuePlayToken(sub, "live", String.valueOf(channel.id), store.streamWindow);
        return ok(o("url", "/api/client/iptvPlayChannel?format=m3u8&channelID=" + channel.id + "&token=" + token,
                "channelID", String.valueOf(channel.id)));
    }

    /** HLS playlist of a live channel; by play token (from iptvVerifyChannel) or by credentials. */
    private Answer playChannel(Req req) {
        Store.Subscriber sub;
        String token = req.p("token");
        if (token != null) {
            Store.PlayGrant g = store.playGrant(token);
            if (g == null || !"live".equals(g.kind) || !g.item.equals(req.p("channelID"))) {
                return text(403, "text/plain; charset=utf-8", "play token not valid for channel " + req.p("channelID") + "\n");
            }
            synchronized (store) {
                sub = store.subscribers.get(g.subscriber);
            }
        } else {
            Object who = client(req);
            if (!(who instanceof Store.Subscriber)) {
                return text(403, "text/plain; charset=utf-8", "status " + who + "\n");
            }
            sub = (Store.Subscriber) who;
            if (!store.openStream(sub, deviceId(req))) {
                return text(403, "text/plain; charset=utf-8", "status " + Store.TOO_MANY_CONNECTIONS + "\n");
            }
        }
        Object ch = channelFor(sub, req);
        if (!(ch instanceof Store.Channel)) {
            return text(404, "text/plain; charset=utf-8", "status " + ch + "\n");
        }
        return MediaRoutes.livePlaylist((Store.Channel) ch, token);
    }

    private Answer channelHit(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return PortalStub.fail((Integer) who);
        }
        Object ch = channelFor((Store.Subscriber) who, req);
        if (!(ch instanceof Store.Channel)) {
            return PortalStub.fail((Integer) ch);
        }
        synchronized (store) {
            int hits = channelHits.merge(((Store.Channel) ch).id, 1, Integer::sum);
            return ok(o("channelID", String.valueOf(((Store.Channel) ch).id), "hits", hits));
        }
    }

    // ---- advertisements ------------------------------------------------------------------------

    private Answer advertisements(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, o("iptv", o("urls", o("banners", new JsonArray()))));
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        long start = req.longParam("startTime", Store.now());
        long end = req.longParam("endTime", start + 86400);
        JsonArray banners = new JsonArray();
        if (end > start) {
            List<Store.Channel> mine = store.channelsOf(sub);
            for (JsonObject ad : store.ads) {
                Store.Channel ch = store.channelById.get(ad.get("iptvID").getAsInt());
                if (ch == null || !mine.contains(ch)) {
                    continue;
                }
                int id = ad.get("id").getAsInt();
                JsonArray images = new JsonArray();
                images.add(o("url", req.abs("/img/ads/" + id + "_1280x720.png")));
                // each banner runs through the whole window asked; its slot starts at the window's start
                banners.add(o("id", id, "iptvID", ch.id, "parameter", ad.get("parameter").getAsString(),
                        "start", start, "end", end, "title", Store.str(ad, "title", ""), "images", images));
            }
        }
        return ok(o("iptv", o("urls", o("banners", banners))));
    }

    private Answer redirect(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return PortalStub.fail((Integer) who);
        }
        for (JsonObject ad : store.ads) {
            String param = ad.get("parameter").getAsString();
            if (ad.get("id").getAsString().equals(req.p(param))) {
                JsonObject r = ad.getAsJsonObject("redirect").deepCopy();
                int api = r.get("api").getAsInt();
                r.remove("api");
                if (r.has("url")) {
                    r.addProperty("url", req.abs(r.get("url").getAsString()));
                }
                JsonObject data = o("api", api);
                data.add("settings" + api, r);
                return ok(data);
            }
        }
        return PortalStub.fail(Store.UNKNOWN_ITEM);
    }

    private Answer recordings(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return PortalStub.fail((Integer) who);
        }
        // recording is not part of any subscriber's plan in the data
        return ok(o("recordings", new JsonArray()));
    }

    // ---- messages and splash -------------------------------------------------------------------

    private Answer messages(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, o("messages", new JsonArray()));
        }
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject m : ((Store.Subscriber) who).messages) {
                list.add(m.deepCopy());
            }
        }
        return ok(o("messages", list));
    }

    private Answer splashScreens(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, o("splashScreens", new JsonArray()));
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject s : sub.splashScreens) {
                String id = s.get("id").getAsString();
                JsonObject j = s.deepCopy();
                j.addProperty("url", req.abs("/portal/splash/" + id + "?subscriber=" + enc(sub.id)));
                j.addProperty("image", "/img/splash/" + id + "_720x1280.png");
                list.add(j);
            }
        }
        return ok(o("splashScreens", list));
    }

    // ---- VOD catalogue -------------------------------------------------------------------------

    private Answer ratingList(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, o("ratingSystems", new JsonArray()));
        }
        JsonArray ratings = new JsonArray();
        for (JsonObject r : store.ratings) {
            ratings.add(o("id", r.get("id").getAsInt(), "name", r.get("name").getAsString(),
                    "level", String.valueOf(r.get("level").getAsInt())));
        }
        JsonArray systems = new JsonArray();
        systems.add(o("name", store.ratingSystemName, "ratings", ratings));
        return ok(o("ratingSystems", systems));
    }

    private Answer categoryList(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, o("categories", new JsonArray()));
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : store.categories) {
            int id = c.get("id").getAsInt();
            int count = 0;
            for (Store.Content x : store.contents) {
                if (x.categoryIds.contains(id)) {
                    count++;
                }
            }
            JsonArray images = new JsonArray();
            images.add(o("width", "480", "height", "720", "path", "/img/categories/" + id + "_480x720.png"));
            images.add(o("width", "1280", "height", "720", "path", "/img/categories/" + id + "_1280x720.png"));
            list.add(o("id", id, "name", c.get("name").getAsString(), "contentCount", count, "images", images,
                    "contentThumbnail", "/img/categories/" + id + "_320x180.png"));
        }
        return ok(o("categories", list));
    }

    private Answer contentList(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, emptyList());
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        String contentId = req.p("contentID");
        if (contentId != null) {
            Store.Content c = store.contentById.get(contentId);
            if (c == null) {
                return status(Store.UNKNOWN_ITEM, emptyList());
            }
            List<Store.Content> one = new ArrayList<>();
            one.add(c);
            return page(req, sub, one, Store.OK);
        }
        List<Store.Content> list = filtered(req, withShows(req));
        String category = req.p("categoryID");
        if (category != null) {
            int cat;
            try {
                cat = Integer.parseInt(category.trim());
            } catch (NumberFormatException e) {
                return status(Store.UNKNOWN_ITEM, emptyList());
            }
            list.removeIf(c -> !c.categoryIds.contains(cat));
        }
        return page(req, sub, list, Store.OK);
    }

    private Answer newReleases(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, emptyList());
        }
        List<Store.Content> list = filtered(req, withShows(req));
        list.sort(Comparator.comparingInt((Store.Content c) -> c.addedDaysAgo)
                .thenComparing(c -> c.season == null ? "" : c.season)
                .thenComparingInt(c -> Integer.parseInt(c.episode)));
        return page(req, (Store.Subscriber) who, list, Store.OK);
    }

    private Answer recommended(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, emptyList());
        }
        List<Store.Content> list = filtered(req, withShows(req));
        list.removeIf(c -> !c.recommended);
        return page(req, (Store.Subscriber) who, list, Store.OK);
    }

    private Answer mostViewed(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, emptyList());
        }
        List<Store.Content> list = filtered(req, withShows(req));
        synchronized (store) {
            list.sort(Comparator.comparingInt((Store.Content c) -> -c.hits));
        }
        return page(req, (Store.Subscriber) who, list, Store.OK);
    }

    private Answer tvShows(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, emptyList());
        }
        List<Store.Content> list = new ArrayList<>();
        for (String series : store.seriesOrder) {
            list.addAll(episodesOf(series, null));
        }
        return page(req, (Store.Subscriber) who, list, Store.OK);
    }

    private Answer search(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, emptyList());
        }
        String q = req.p("search");
        if (q == null || q.trim().isEmpty()) {
            return status(Store.NO_RESULT, emptyList());
        }
        String[] words = q.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Store.Content> list = filtered(req, withShows(req));
        list.removeIf(c -> {
            String hay = (c.name + " " + c.synopsis + " " + c.actors + " " + c.directors + " "
                    + (c.episodeTitle == null ? "" : c.episodeTitle)).toLowerCase(Locale.ROOT);
            for (String w : words) {
                if (!hay.contains(w)) {
                    return true;
                }
            }
            return false;
        });
        return page(req, (Store.Subscriber) who, list, list.isEmpty() ? Store.NO_RESULT : Store.OK);
    }

    /** Episodes of a series (by series id), in season and episode order; season may be null. */
    private List<Store.Content> episodesOf(String seriesId, String season) {
        List<Store.Content> list = new ArrayList<>();
        for (Store.Content c : store.contents) {
            if (seriesId.equals(c.seriesId) && (season == null || season.equals(c.season))) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingInt((Store.Content c) -> Integer.parseInt(c.season))
                .thenComparingInt(c -> Integer.parseInt(c.episode)));
        return list;
    }

    /** The series named by &contentID (a series id or one of its episodes) or &seriesID. */
    private String seriesOf(Req req) {
        String id = req.p("seriesID") != null ? req.p("seriesID") : req.p("contentID");
        if (id == null) {
            return null;
        }
        if (store.seriesOrder.contains(id)) {
            return id;
        }
        Store.Content c = store.contentById.get(id);
        return c == null ? null : c.seriesId;
    }

    private Answer episodeList(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, emptyList());
        }
        String series = seriesOf(req);
        if (series == null) {
            return status(Store.UNKNOWN_ITEM, emptyList());
        }
        return page(req, (Store.Subscriber) who, episodesOf(series, req.p("season")), Store.OK);
    }

    private Answer seasonList(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, o("seasons", new JsonArray()));
        }
        String series = seriesOf(req);
        if (series == null) {
            return status(Store.UNKNOWN_ITEM, o("seasons", new JsonArray()));
        }
        Map<String, Integer> seasons = new LinkedHashMap<>();
        for (Store.Content c : episodesOf(series, null)) {
            seasons.merge(c.season, 1, Integer::sum);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : seasons.entrySet()) {
            list.add(o("season", e.getKey(), "episodes", e.getValue()));
        }
        return ok(o("seriesId", series, "seasons", list));
    }

    private Answer moreLikeThis(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return status((Integer) who, emptyList());
        }
        Store.Content base = req.p("contentID") == null ? null : store.contentById.get(req.p("contentID"));
        if (base == null) {
            return status(Store.UNKNOWN_ITEM, emptyList());
        }
        List<Store.Content> list = filtered(req, withShows(req));
        list.removeIf(c -> c.id.equals(base.id) || (base.seriesId != null && base.seriesId.equals(c.seriesId))
                || shared(c, base) == 0);
        list.sort(Comparator.comparingInt((Store.Content c) -> -shared(c, base)).thenComparingInt(c -> -c.hits));
        return page(req, (Store.Subscriber) who, list, Store.OK);
    }

    private static int shared(Store.Content a, Store.Content b) {
        int n = 0;
        for (Integer id : a.categoryIds) {
            if (b.categoryIds.contains(id)) {
                n++;
            }
        }
        return n;
    }

    private Answer vodHit(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return PortalStub.fail((Integer) who);
        }
        Store.Content c = req.p("contentID") == null ? null : store.contentById.get(req.p("contentID"));
        if (c == null) {
            return PortalStub.fail(Store.UNKNOWN_ITEM);
        }
        synchronized (store) {
            c.hits++;
            return ok(o("contentID", c.id, "hits", c.hits));
        }
    }

    // ---- VOD play ------------------------------------------------------------------------------

    private Answer verifyContent(Req req) {
        Object who = client(req);
        if (!(who instanceof Store.Subscriber)) {
            return PortalStub.fail((Integer) who);
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        Store.Content c = req.p("contentID") == null ? null : store.contentById.get(req.p("contentID"));
        if (c == null) {
            return PortalStub.fail(Store.UNKNOWN_ITEM);
        }
        synchronized (store) {
            if (store.isContentLocked(sub, c) && !sub.pin.equals(req.p("parentalControlCode"))) {
                return PortalStub.fail(Store.PARENTAL_CODE_INVALID);
            }
            long now = Store.now();
            Long until = sub.rentals.get(c.id);
            int cost;
            try {
                cost = Integer.parseInt(c.tokens.trim());
            } catch (NumberFormatException e) {
                cost = 0;
            }
            if (cost > 0 && (until == null || until <= now)) {
                if (sub.tokens < cost) {
                    return PortalStub.fail(Store.NOT_ENOUGH_TOKENS);
                }
                sub.tokens -= cost;
                long hours;
                try {
                    hours = Long.parseLong(c.subscriptionTime.trim());
                } catch (NumberFormatException e) {
                    hours = 24;
                }
                sub.rentals.put(c.id, now + hours * 3600L);
            }
        }
        if (!store.openStream(sub, deviceId(req))) {
            return PortalStub.fail(Store.TOO_MANY_CONNECTIONS);
        }
        synchronized (store) {
            c.hits++;
        }
        String token = store.issuePlayToken(sub, "vod", c.id, store.streamWindow);
        JsonObject data;
        synchronized (store) {
            Long until = sub.rentals.get(c.id);
            data = o("url", "/api/client/vodPlayUrls?format=json&contentID=" + c.id + "&token=" + token,
                    "tokensLeft", sub.tokens, "rentedUntil", until == null ? 0L : until);
        }
        return ok(data);
    }

    private Answer vodPlayUrls(Req req) {
        Store.PlayGrant g = store.playGrant(req.p("token"));
        String id = req.p("contentID");
        if (g == null || id == null || !id.equals(g.item) || !g.kind.equals("vod")) {
            return PortalStub.fail(Store.BAD_ACCESS_TOKEN);
        }
        String path = "/media/vod/" + id + "/index.m3u8?token=" + req.p("token");
        JsonArray urls = new JsonArray();
        urls.add(req.abs(path));
        return ok(o("contentID", id, "urls", urls));
    }

    // ---- misc ----------------------------------------------------------------------------------

    private Answer echo(Req req) {
        return json(o("status", Store.OK, "data", o("time", Store.now(), "echo", req.p("echo"))));
    }

    private Answer ispLogo(Req req) throws Exception {
        String who = req.p("userID") != null ? req.p("userID") : req.p("provider");
        if (who == null || !who.equals(store.provider)) {
            return PortalStub.notFound(req);
        }
        return new Answer(200, "image/png", PortalStub.png(200, 80, 0x1565c0));
    }
}
