/*
 * Builds the portal's state from one JSON object: subscribers, channels with schedules whose total
 * length is summed, ads, ratings, categories, films and series episodes, all kept in one
 * content-id map. load tries the portal.data property path, then two relative paths, then the
 * class path, and throws when none is found. Login and authorization codes, access tokens and play
 * tokens are random hex strings kept in maps with expiry times in epoch seconds. A code is removed
 * the first time it is redeemed, even when it has already expired. The synchronized methods check
 * credentials, access tokens and parental locks, register subscribers, and cap each subscriber's
 * open streams per device within the stream window.
 */
package portal;

/*
 * Portal stand-in (stubs/portal): replaces the operator's portal and client API on this machine.
 * This file holds the stand-in's data (read from portal-data.json) and its in-memory state: the
 * subscribers with their parental settings, locks, ratings, trial flags, rentals and open streams,
 * and the codes and tokens it has issued. Nothing is written back to the data file.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    // Portal statuses (the app's error table: 11/19 make it refresh the token; 31/32/33 are the
    // invalid ISP / subscriber / password messages; 30 too many connections; 69 invalid device type;
    // 206 no search result; 293 no guide data).
    static final int OK = 0;
    static final int MISSING_PARAMETER = 1;
    static final int BAD_ACCESS_TOKEN = 11;
    static final int BAD_CODE = 17;
    static final int BAD_REFRESH_TOKEN = 18;
    static final int EXPIRED_ACCESS_TOKEN = 19;
    static final int TOO_MANY_CONNECTIONS = 30;
    static final int INVALID_ISP = 31;
    static final int INVALID_SUBSCRIBER = 32;
    static final int INVALID_PASSWORD = 33;
    static final int SUBSCRIBER_EXISTS = 34;
    static final int CHANNEL_NOT_SUBSCRIBED = 35;
    static final int UNKNOWN_ITEM = 40;
    static final int PARENTAL_CODE_INVALID = 41;
    static final int NOT_ENOUGH_TOKENS = 44;
    static final int INVALID_DEVICE_TYPE = 69;
    static final int NO_RESULT = 206;
    static final int NO_GUIDE_DATA = 293;

    static final class Subscriber {
        final String id;
        String password;
        String pin;
        String name;
        String email;
        boolean trial;
        String planId;
        JsonArray bundles;
        Set<Integer> channels;          // null = every channel
        int tokens;
        int maxConnections;
        boolean parentalEnabled;
        final Set<Integer> lockedChannels = new LinkedHashSet<>();
        int vodRating;                  // rating id (= level) from which VOD needs the PIN; 0 = none
        final List<JsonObject> messages = new ArrayList<>();
        final List<JsonObject> splashScreens = new ArrayList<>();
        final Map<String, Long> rentals = new HashMap<>();   // content id -> rented until (s)
        final Map<String, Long> streams = new HashMap<>();   // device id -> last stream opened (s)

        Subscriber(String id) {
            this.id = id;
        }
    }

    static final class Show {
        long programId;
        String showName;
        String synopsis;
        int minutes;
    }

    static final class Channel {
        int id;
        int number;
        String name;
        String description;
        final List<Show> schedule = new ArrayList<>();
        long cycleSeconds;
    }

    static final class Content {
        String id;
        String name;
        String synopsis;
        String directors;
        String actors;
        String runTime;
        String releaseYear;
        String tokens;
        String subscriptionTime;
        String rating;
        String rated;
        String hasTrailer;
        List<Integer> categoryIds = new ArrayList<>();
        int addedDaysAgo;
        boolean recommended;
        int hits;
        // episodes only
        String seriesId;
        String season;
        String episode = "0";
        String episodeTitle;
        String intro;

        boolean isEpisode() {
            return seriesId != null;
        }
    }

    static final class Grant {
        final String subscriber;
        final long expires;

        Grant(String subscriber, long expires) {
            this.subscriber = subscriber;
            this.expires = expires;
        }
    }

    static final class PlayGrant {
        final String subscriber;
        final String kind;      // "live" or "vod"
        final String item;
        final long expires;

        PlayGrant(String subscriber, String kind, String item, long expires) {
            this.subscriber = subscriber;
            this.kind = kind;
            this.item = item;
            this.expires = expires;
        }
    }

    final String provider;
    final Set<Integer> deviceTypes = new HashSet<>();
    final long tokenLifetime;
    final long codeLifetime;
    final long streamWindow;
    final long maxGuideWindow;
    final JsonObject iptvSettings;
    final JsonObject playerSettings;
    final JsonObject newSubscriberDefaults;
    final Map<String, Subscriber> subscribers = new LinkedHashMap<>();
    final List<Channel> channels = new ArrayList<>();
    final Map<Integer, Channel> channelById = new HashMap<>();
    final List<JsonObject> ads = new ArrayList<>();
    final String ratingSystemName;
    final List<JsonObject> ratings = new ArrayList<>();
    final List<JsonObject> categories = new ArrayList<>();
    final List<Content> contents = new ArrayList<>();
    final Map<String, Content> contentById = new HashMap<>();
    final List<String> seriesOrder = new ArrayList<>();

    // issued codes and tokens
    final Map<String, Grant> loginCodes = new HashMap<>();
    final Map<String, Grant> authorizationCodes = new HashMap<>();
    final Map<String, Grant> accessTokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, PlayGrant> playTokens = new HashMap<>();

    private final SecureRandom random = new SecureRandom();

    Store(JsonObject d) {
        provider = d.get("provider").getAsString();
        for (JsonElement e : d.getAsJsonArray("deviceTypes")) {
            deviceTypes.add(e.getAsInt());
        }
        tokenLifetime = Long.getLong("portal.tokenLifetime", d.get("tokenLifetimeSeconds").getAsLong());
        codeLifetime = d.get("codeLifetimeSeconds").getAsLong();
        streamWindow = d.get("streamWindowSeconds").getAsLong();
        maxGuideWindow = d.get("maxGuideWindowSeconds").getAsLong();
        iptvSettings = d.getAsJsonObject("iptvSettings");
        playerSettings = d.getAsJsonObject("playerSettings");
        newSubscriberDefaults = d.getAsJsonObject("newSubscriberDefaults");

        for (JsonElement e : d.getAsJsonArray("subscribers")) {
            JsonObject s = e.getAsJsonObject();
            Subscriber sub = new Subscriber(s.get("subscriber").getAsString());
            sub.password = s.get("password").getAsString();
            sub.pin = s.get("pin").getAsString();
            sub.name = str(s, "name", sub.id);
            sub.email = str(s, "email", "");
            sub.trial = s.has("trial") && s.get("trial").getAsBoolean();
            sub.planId = str(s, "planId", "basic");
            sub.bundles = s.has("bundles") ? s.getAsJsonArray("bundles").deepCopy() : new JsonArray();
            if (s.has("channels") && s.get("channels").isJsonArray()) {
                sub.channels = new LinkedHashSet<>();
                for (JsonElement c : s.getAsJsonArray("channels")) {
                    sub.channels.add(c.getAsInt());
                }
            }
            sub.tokens = s.has("tokens") ? s.get("tokens").getAsInt() : 0;
            sub.maxConnections = s.has("maxConnections") ? s.get("maxConnections").getAsInt() : 1;
            JsonObject p = s.getAsJsonObject("parental");
            if (p != null) {
                sub.parentalEnabled = p.get("enabled").getAsBoolean();
                for (JsonElement c : p.getAsJsonArray("lockedChannels")) {
                    sub.lockedChannels.add(c.getAsInt());
                }
                sub.vodRating = p.get("vodRating").getAsInt();
            }
            if (s.has("messages")) {
                for (JsonElement m : s.getAsJsonArray("messages")) {
                    sub.messages.add(m.getAsJsonObject());
                }
            }
            if (s.has("splashScreens")) {
                for (JsonElement m : s.getAsJsonArray("splashScreens")) {
                    sub.splashScreens.add(m.getAsJsonObject());
                }
            }
            subscribers.put(sub.id, sub);
        }

        for (JsonElement e : d.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            Channel ch = new Channel();
            ch.id = c.get("id").getAsInt();
            ch.number = c.get("number").getAsInt();
            ch.name = c.get("name").getAsString();
            ch.description = str(c, "description", "");
            for (JsonElement se : c.getAsJsonArray("schedule")) {
                JsonObject so = se.getAsJsonObject();
                Show show = new Show();
                show.programId = so.get("programId").getAsLong();
                show.showName = so.get("showName").getAsString();
                show.synopsis = str(so, "synopsis", "");
                show.minutes = so.get("minutes").getAsInt();
                ch.schedule.add(show);
                ch.cycleSeconds += show.minutes * 60L;
            }
            channels.add(ch);
            channelById.put(ch.id, ch);
        }

        for (JsonElement e : d.getAsJsonArray("ads")) {
            ads.add(e.getAsJsonObject());
        }

        JsonObject rs = d.getAsJsonObject("ratingSystem");
        ratingSystemName = rs.get("name").getAsString();
        for (JsonElement e : rs.getAsJsonArray("ratings")) {
            ratings.add(e.getAsJsonObject());
        }
        for (JsonElement e : d.getAsJsonArray("categories")) {
            categories.add(e.getAsJsonObject());
        }

        for (JsonElement e : d.getAsJsonArray("vod")) {
            Content c = readContent(e.getAsJsonObject(), null);
            contents.add(c);
            contentById.put(c.id, c);
        }
        for (JsonElement e : d.getAsJsonArray("series")) {
            JsonObject so = e.getAsJsonObject();
            String seriesId = so.get("id").getAsString();
            seriesOrder.add(seriesId);
            for (JsonElement ee : so.getAsJsonArray("episodes")) {
                JsonObject eo = ee.getAsJsonObject();
                Content c = readContent(so, eo);
                contents.add(c);
                contentById.put(c.id, c);
            }
        }
    }

    private static Content readContent(JsonObject o, JsonObject episode) {
        Content c = new Content();
        c.id = o.get("id").getAsString();
        c.name = o.get("name").getAsString();
        c.synopsis = str(o, "synopsis", "");
        c.directors = str(o, "directors", "");
        c.actors = str(o, "actors", "");
        c.runTime = str(o, "runTime", "0");
        c.releaseYear = str(o, "releaseYear", "");
        c.tokens = str(o, "tokens", "0");
        c.subscriptionTime = str(o, "subscriptionTime", "0");
        c.rating = str(o, "rating", "G");
        c.rated = str(o, "rated", "0");
        c.hasTrailer = str(o, "hasTrailer", "false");
        for (JsonElement e : o.getAsJsonArray("categoryIds")) {
            c.categoryIds.add(e.getAsInt());
        }
        c.addedDaysAgo = o.has("addedDaysAgo") ? o.get("addedDaysAgo").getAsInt() : 0;
        c.recommended = o.has("recommended") && o.get("recommended").getAsBoolean();
        c.hits = o.has("hits") ? o.get("hits").getAsInt() : 0;
        if (episode != null) {
            c.seriesId = c.id;
            c.id = episode.get("id").getAsString();
            c.season = str(episode, "season", "1");
            c.episode = str(episode, "episode", "1");
            c.episodeTitle = str(episode, "episodeTitle", "");
            c.intro = str(episode, "intro", "");
            c.runTime = str(episode, "runTime", c.runTime);
            c.synopsis = str(episode, "synopsis", c.synopsis);
            c.hits = episode.has("hits") ? episode.get("hits").getAsInt() : 0;
        }
        return c;
    }

    static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    // ---- loading -------------------------------------------------------------------------------

    static Store load() throws IOException {
        String explicit = System.getProperty("portal.data");
        List<Path> candidates = new ArrayList<>();
        if (explicit != null) {
            candidates.add(Paths.get(explicit));
        }
        candidates.add(Paths.get("stubs", "portal", "portal-data.json"));
        candidates.add(Paths.get("portal-data.json"));
        for (Path p : candidates) {
            if (Files.isRegularFile(p)) {
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    return new Store(JsonParser.parseReader(r).getAsJsonObject());
                }
            }
        }
        try (InputStream in = Store.class.getResourceAsStream("/portal-data.json")) {
            if (in != null) {
                return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        }
        throw new IOException("portal-data.json not found (tried " + candidates
                + " and the class path); set -Dportal.data=<file>");
    }

    // ---- helpers -------------------------------------------------------------------------------

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    synchronized String newSecret(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** Client API credentials: provider, subscriber, password (and device type when given). */
    synchronized Object checkCredentials(String provider, String subscriber, String password, String device) {
        if (provider == null || !provider.equals(this.provider)) {
            return INVALID_ISP;
        }
        Subscriber sub = subscriber == null ? null : subscribers.get(subscriber);
        if (sub == null) {
            return INVALID_SUBSCRIBER;
        }
        if (password == null || !password.equals(sub.password)) {
            return INVALID_PASSWORD;
        }
        if (device != null) {
            try {
                if (!deviceTypes.contains(Integer.parseInt(device.trim()))) {
                    return INVALID_DEVICE_TYPE;
                }
            } catch (NumberFormatException e) {
                return INVALID_DEVICE_TYPE;
            }
        }
        return sub;
    }

    /** Access token → subscriber, or the status that tells what is wrong with it. */
    synchronized Object checkAccess(String token) {
        if (token == null || token.isEmpty()) {
            return BAD_ACCESS_TOKEN;
        }
        Grant g = accessTokens.get(token);
        if (g == null) {
            return BAD_ACCESS_TOKEN;
        }
        if (g.expires <= now()) {
            return EXPIRED_ACCESS_TOKEN;
        }
        Subscriber sub = subscribers.get(g.subscriber);
        return sub == null ? (Object) INVALID_SUBSCRIBER : sub;
    }

    synchronized String issueLoginCode(Subscriber sub) {
        String code = newSecret(12);
        loginCodes.put(code, new Grant(sub.id, now() + codeLifetime));
        return code;
    }

    /** Takes a one-time code out of the given table; null when unknown or expired. */
    synchronized Subscriber redeem(Map<String, Grant> table, String code) {
        if (code == null) {
            return null;
        }
        Grant g = table.remove(code);
        if (g == null || g.expires <= now()) {
            return null;
        }
        return subscribers.get(g.subscriber);
    }

    synchronized String issueAuthorizationCode(Subscriber sub) {
        String code = newSecret(12);
        authorizationCodes.put(code, new Grant(sub.id, now() + codeLifetime));
        return code;
    }

    synchronized String issueAccessToken(Subscriber sub) {
        String token = newSecret(16);
        accessTokens.put(token, new Grant(sub.id, now() + tokenLifetime));
        return token;
    }

    synchronized String issueRefreshToken(Subscriber sub) {
        String token = newSecret(20);
        refreshTokens.put(token, sub.id);
        return token;
    }

    synchronized Subscriber refreshOwner(String refresh) {
        String id = refresh == null ? null : refreshTokens.get(refresh);
        return id == null ? null : subscribers.get(id);
    }

    synchronized String issuePlayToken(Subscriber sub, String kind, String item, long lifetime) {
        String token = newSecret(12);
        playTokens.put(token, new PlayGrant(sub.id, kind, item, now() + lifetime));
        return token;
    }

    synchronized PlayGrant playGrant(String token) {
        PlayGrant g = token == null ? null : playTokens.get(token);
        return g == null || g.expires <= now() ? null : g;
    }

    /** Registers a stream for the device; false when the subscriber's other devices fill the limit. */
    synchronized boolean openStream(Subscriber sub, String deviceId) {
        long now = now();
        sub.streams.values().removeIf(t -> t + streamWindow <= now);
        String key = deviceId == null ? "" : deviceId;
        if (!sub.streams.containsKey(key) && sub.streams.size() >= sub.maxConnections) {
            return false;
        }
        sub.streams.put(key, now);
        return true;
    }

    synchronized Subscriber register(String id, String password, String pin) {
        Subscriber existing = subscribers.get(id);
        if (existing != null) {
            return existing.password.equals(password) ? existing : null;
        }
        Subscriber sub = new Subscriber(id);
        sub.password = password;
        sub.pin = pin != null && !pin.isEmpty() ? pin : newSubscriberDefaults.get("pin").getAsString();
        sub.name = id;
        sub.email = "";
        sub.trial = newSubscriberDefaults.get("trial").getAsBoolean();
        sub.planId = newSubscriberDefaults.get("planId").getAsString();
        sub.bundles = new JsonArray();
        sub.tokens = newSubscriberDefaults.get("tokens").getAsInt();
        sub.maxConnections = newSubscriberDefaults.get("maxConnections").getAsInt();
        subscribers.put(id, sub);
        return sub;
    }

    List<Channel> channelsOf(Subscriber sub) {
        if (sub.channels == null) {
            return Collections.unmodifiableList(channels);
        }
        List<Channel> list = new ArrayList<>();
        for (Channel c : channels) {
            if (sub.channels.contains(c.id)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Level of a rating name, or 0 when the name is unknown. */
    int levelOf(String ratingName) {
        for (JsonObject r : ratings) {
            if (r.get("name").getAsString().equalsIgnoreCase(ratingName)) {
                return r.get("level").getAsInt();
            }
        }
        return 0;
    }

    JsonObject ratingById(int id) {
        for (JsonObject r : ratings) {
            if (r.get("id").getAsInt() == id) {
                return r;
            }
        }
        return null;
    }

    synchronized boolean isContentLocked(Subscriber sub, Content c) {
        if (!sub.parentalEnabled || sub.vodRating <= 0) {
            return false;
        }
        JsonObject lock = ratingById(sub.vodRating);
        int lockLevel = lock == null ? sub.vodRating : lock.get("level").getAsInt();
        return levelOf(c.rating) >= lockLevel;
    }

    synchronized boolean isChannelLocked(Subscriber sub, int channelId) {
        return sub.parentalEnabled && sub.lockedChannels.contains(channelId);
    }
}
