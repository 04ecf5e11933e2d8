package portal;

/*
 * Portal stand-in: replaces the operator's portal (OAuth login pages, tokens, profile, trials,
 * bundles, player settings, registration, trial page) and its client API (channels, guide,
 * advertisements, VOD, messages, splash messages, parental control) with a small HTTPS server on
 * this machine. It is not the operator's software; it serves the calls the app makes, in the forms
 * the app's code reads.
 *
 * Start: in-process with portal.PortalStub.start() (idempotent within one JVM, also across class
 * loaders: a System property marks the running server), or standalone with main (prints its URL,
 * runs until killed).
 *   -Dportal.port      port, default 18443 (the app's host strings say localhost:18443)
 *   -Dportal.keystore  PKCS12 key store, default target/portal.p12, password "changeit", alias portal
 *   -Dportal.data      data file, default stubs/portal/portal-data.json (then ./portal-data.json,
 *                      then /portal-data.json on the class path)
 *   -Dportal.tokenLifetime  access-token lifetime in seconds (overrides the data file)
 *
 * Data (portal-data.json): provider "demo-isp", device type 8.
 *   subscriber 5551001 / password secret1 / parental PIN 1234: no trial page, parental control on,
 *     channel 1005 locked, VOD from rating R (id 4) locked, 20 tokens, 2 streams.
 *   subscriber 5551002 / password secret2 / PIN 0000: trial flag set (the trial page is asked for),
 *     four channels, parental control off.
 *   subscriber 5551003 / password secret3 / PIN 0000: no trial page, three channels, no messages.
 *   subscriber 5551004 / password secret4 / PIN 0000: no trial page, two channels, one stream at a time.
 *   6 channels (numbers 235/236 news, 200/244 sports, 101, 102) whose schedules repeat from 00:00 UTC,
 *   3 banner ads, 5 ratings (id = level), 5 categories, 6 films and one series of 2 x 3 episodes
 *   (episodes carry the series name, season, episode, episodeTitle), messages and splash messages.
 *
 * Portal routes (host portalHostname; JSON {"status":int,"data":{...}}; status 0 = OK):
 *   GET  /portal/v4/login              HTML login form (subscriber, password) -> /portal/v4/login/submit
 *   GET  /portal/v4/login/submit       ?provider&subscriber&password -> {data:{code}} (a fresh login code
 *                                      on every call); 31 bad provider, 32 unknown subscriber, 33 wrong password
 *   GET  /portal/v4/authorize          ?provider&code=<login code> -> {data:{code}}; 17 bad/used/expired code
 *   GET  /portal/v4/token              ?grant=authorization_code&code -> {data:{access_token,refresh_token,
 *                                      expires_in,token_type}}; ?grant=refresh_token&refresh -> new access
 *                                      token (refresh_token unchanged); 17 bad code, 18 bad refresh token
 *   GET  /portal/v4/profile            ?access -> {data:{subscriber,password,name,email}}; 11 unknown token,
 *                                      19 expired token
 *   GET  /portal/v4/trials             ?access&subscriber -> {data:{showTrialPage,trialPage}}
 *   GET  /portal/v4/bundles            ?access&subscriber -> {data:{bundles:[{id,name}]}}
 *   GET  /portal/v4/subscribedBundles  ?access&subscriber&password -> {data:{plan_id,bundles}}
 *   GET  /portal/v4/playerSettings     ?access&subscriber -> {data:{ui:{features:[{feature,enabled,features}]}}}
 *   GET  /portal/v4/register           HTML registration form and links (methods 0, 1, 2)
 *   GET  /portal/v4/register/submit    ?subscriber&password[&pin][&method] creates the subscriber ->
 *                                      {data:{method,url}}; 34 subscriber exists with another password
 *   GET  /portal/v4/register/result    ?method=0|1|2 -> {data:{method,url}} (1: a next page, 2: a web page)
 *   GET  /portal/v4/register/step2, /portal/v4/register/welcome   HTML pages
 *   GET|HEAD /portal/trial             ?subscriber&access HTML trial page with its completion link
 *   GET|HEAD /portal/trial/complete    ?subscriber&access clears the trial flag -> {"status":0}
 *   GET  /portal/payment, /portal/privacy, /portal/policy, /portal/ads/{id}, /portal/splash/{id}
 *                                      HTML pages
 *
 * Client API routes (host hostname; credentials &subscriber&provider&password&device&deviceid):
 *   /api/client/iptvChannels           {data:{channels:[{id,name,number,icon,banner,preview,watermark}],
 *                                      settings:{bannerRefresh,previewRefresh}}}
 *   /api/client/iptvShowTimeList       &startTime&endTime[&channelID] -> {data:{channels:[{id,showTimes:
 *                                      [{programId,scheduleId,startTime,endTime,showName,synopsis,
 *                                      images:[{url,width,height}]}]}]}}; 293 for an empty window
 *   /api/client/iptvVerifyChannel      &channelID&parentalControlCode -> {data:{url}} (a play URL with "?");
 *                                      30 too many devices, 35 channel not subscribed, 41 PIN needed/wrong
 *   /api/client/iptvPlayChannel        &channelID (&token or credentials) -> HLS playlist
 *   /api/client/iptvChannelRegisterHit &channelID -> {data:{hits}}
 *   /api/client/advertisements         &startTime&endTime -> {data:{iptv:{urls:{banners:[{id,iptvID,
 *                                      parameter,start,images:[{url}]}]}}}} (absolute image URLs)
 *   /api/client/redirect               &<parameter>=<ad id> -> {data:{api,settings<api>:{method,url,...}}}
 *   /api/client/ndvrRecordings         {data:{recordings:[]}}
 *   /api/client/subscriberMessageList  {data:{messages:[{id,subject,text}]}}
 *   /api/client/getSubscriberSplashScreens  {data:{splashScreens:[{id,title,text,url,image}]}}
 *   /api/client/subscriberParentalControlSettings  {data:{enabled,vodRatingLocks:[{rating}],
 *                                      channelLocks:[ids]}}
 *   /api/client/subscriberSetParentalControlStatus      &enabled=1|0&parentalControlCode
 *   /api/client/subscriberSetParentalControlIptvLock    &channelID&lock=1|0&parentalControlCode
 *   /api/client/subscriberSetParentalControlVodRating   &rating=<id>&parentalControlCode
 *   /api/client/vodRatingList          {data:{ratingSystems:[{name,ratings:[{id,name,level}]}]}}
 *   /api/client/vodCategoryList        {data:{categories:[{id,name,images,contentThumbnail}]}}
 *   /api/client/vodContentList         [&categoryID][&contentID] (GET or POST)   \
 *   /api/client/vodNewReleases, vodRecommendedContentList, vodMostViewed,        | {data:{maxPage,page,
 *     vodTvShowList, vodSearchContentList (&search; 206 when nothing matches),    |  total,contentList:[item]}}
 *     vodEpisodeList (&contentID of the series or an episode[&season]),           |  &page&pageSize paging;
 *     vodMoreLikeThisList (&contentID)                                           /   &shows=1 adds episodes
 *   /api/client/vodSeasonList          &contentID -> {data:{seasons:[{season,episodes}]}}
 *   /api/client/vodRegisterHit         &contentID -> {data:{hits}} (feeds "most viewed")
 *   /api/client/vodVerifyContent       &contentID&tokens&time&parentalControlCode -> {data:{url}};
 *                                      40 unknown, 41 PIN needed/wrong, 44 not enough tokens, 30 too many devices
 *   /api/client/vodPlayUrls            &contentID&token -> {data:{urls:[absolute HLS URL]}}
 *   /api/client/echo                   {data:{time}};  /api/client/ispLogo -> PNG
 *   POST /api/client/parental.ashx     form action=getParentalControlStatus|enableParentalControl|
 *                                      disableParentalControl|setParentalControlCode|getIptvChannelLocks|
 *                                      setIptvChannelLocks|getVodRatings|setVodRating, ispID, subscriberID,
 *                                      password, parentalPassword, newPassword, ... -> XML text
 *   /media/live/{id}/index.m3u8, /media/vod/{id}/index.m3u8   HLS playlists (segments are not served: 404)
 *   /img/**                            generated solid-colour PNG (size from "_WxH" in the name)
 * Item: {id,name,synopsis,directors,actors,runTime,releaseYear,tokens,subscriptionTime,rating (name),
 *   rated (score),hasTrailer,locked,episode,season,episodeTitle,intro,categoryIds,images:[{width,height,path}]}.
 * Every route also answers HEAD with the same status and headers and no body.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalStub {

    /** Set (to the base URL) while a stand-in runs in this JVM, whatever class loader started it. */
    public static final String RUNNING_PROPERTY = "portal.stub.running";

    private static HttpsServer server;
    private static Store store;

    private PortalStub() {
    }

    public static void main(String[] args) throws Exception {
        String url = start();
        System.out.println(url);
        new CountDownLatch(1).await();
    }

    /** Starts the stand-in unless one already runs in this JVM; returns its base URL. */
    public static String start() {
        // System.getProperties() is one object for the whole JVM, so it serialises starts made
        // from different class loaders too.
        synchronized (System.getProperties()) {
            String running = System.getProperty(RUNNING_PROPERTY);
            if (running != null) {
                return running;
            }
            int port = Integer.getInteger("portal.port", 18443);
            String url = "https://localhost:" + port;
            try {
                Store data = Store.load();
                HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
                s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "portal-stub");
                    t.setDaemon(true);
                    return t;
                });
                s.setExecutor(pool);
                Router router = new Router(data);
                s.createContext("/", router::handle);
                // The server's dispatcher thread takes the daemon flag of the thread that starts
                // it; a daemon one lets a test JVM end while the stand-in still runs.
                Thread starter = new Thread(s::start, "portal-stub-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
                store = data;
                System.setProperty(RUNNING_PROPERTY, url);
                return url;
            } catch (BindException e) {
                // Another process (e.g. the standalone stand-in) holds the port: use that one.
                System.err.println("portal stand-in: port " + port + " is in use (" + e.getMessage()
                        + "); assuming a stand-in already listens there");
                System.setProperty(RUNNING_PROPERTY, url);
                return url;
            } catch (Exception e) {
                throw new IllegalStateException("portal stand-in could not start: " + e, e);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("portal.keystore", Paths.get("target", "portal.p12").toString());
        char[] password = System.getProperty("portal.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- request and answer --------------------------------------------------------------------

    /** One request: method, normalised path, query and form parameters merged, and the Host. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> params;
        final String host;
        final Headers headers;

        Req(String method, String path, Map<String, String> params, String host, Headers headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.host = host;
            this.headers = headers;
        }

        String p(String name) {
            return params.get(name);
        }

        int intParam(String name, int fallback) {
            String v = params.get(name);
            if (v == null) {
                return fallback;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        long longParam(String name, long fallback) {
            String v = params.get(name);
            if (v == null) {
                return fallback;
            }
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** Absolute https URL on this stand-in for a path beginning with "/". */
        String abs(String path) {
            if (path.startsWith("https://") || path.startsWith("http://")) {
                return path;
            }
            return "https://" + host + path;
        }
    }

    static final class Answer {
        final int code;
        final String type;
        final byte[] body;

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    interface Route {
        Answer handle(Req req) throws Exception;
    }

    // ---- answers -------------------------------------------------------------------------------

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    static Answer json(JsonElement body) {
        return new Answer(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** {"status":status,"data":data} */
    static Answer status(int status, JsonObject data) {
        return json(o("status", status, "data", data == null ? new JsonObject() : data));
    }

    static Answer ok(JsonObject data) {
        return status(Store.OK, data);
    }

    static Answer fail(int status) {
        return status(status, new JsonObject());
    }

    static Answer html(String title, String bodyHtml) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title></head>\n<body>\n<h1>"
                + esc(title) + "</h1>\n" + bodyHtml + "\n</body></html>\n";
        return new Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Answer xml(String body) {
        return new Answer(200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static Answer text(int code, String type, String body) {
        return new Answer(code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static Answer notFound(Req req) {
        return text(404, "text/plain; charset=utf-8", "No such page on the portal stand-in: " + req.path + "\n");
    }

    /** HTML text escape (also for XML). */
    static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Query-string value encoding for links this stand-in writes. */
    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds a JsonObject from key, value pairs (String, Number, Boolean, JsonElement, null). */
    static JsonObject o(Object... kv) {
        JsonObject obj = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            obj.add((String) kv[i], el(kv[i + 1]));
        }
        return obj;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) {
            a.add(el(x));
        }
        return a;
    }

    // ---- PNG -----------------------------------------------------------------------------------

    /** A solid-colour RGB PNG of the given size. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        for (int y = 0; y < height; y++) {
            raw.write(row);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            z.write(buf, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---- dispatch ------------------------------------------------------------------------------

    static final class Router {
        private final Map<String, Route> exact = new LinkedHashMap<>();
        private final Map<String, Route> prefixes = new LinkedHashMap<>();
        private final int port;

        Router(Store store) {
            this.port = Integer.getInteger("portal.port", 18443);
            new PortalRoutes(store).register(this);
            new ClientRoutes(store).register(this);
            new ParentalRoutes(store).register(this);
            new MediaRoutes(store).register(this);
        }

        void on(String path, Route route) {
            exact.put(path.toLowerCase(Locale.ROOT), route);
        }

        void onPrefix(String prefix, Route route) {
            prefixes.put(prefix.toLowerCase(Locale.ROOT), route);
        }

        void handle(HttpExchange ex) throws IOException {
            Answer answer;
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            try {
                URI uri = ex.getRequestURI();
                String path = uri.getRawPath() == null ? "/" : uri.getRawPath().replaceAll("/{2,}", "/");
                Map<String, String> params = new LinkedHashMap<>();
                parseQuery(uri.getRawQuery(), params, StandardCharsets.UTF_8);
                if ("POST".equals(method)) {
                    byte[] body = ex.getRequestBody().readAllBytes();
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    if (body.length > 0 && type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                        Charset cs = charsetOf(type);
                        parseQuery(new String(body, StandardCharsets.ISO_8859_1), params, cs);
                    }
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null || host.isEmpty()) {
                    host = "localhost:" + port;
                }
                Req req = new Req(method, path, params, host, ex.getRequestHeaders());
                if (!"GET".equals(method) && !"HEAD".equals(method) && !"POST".equals(method)) {
                    answer = text(405, "text/plain; charset=utf-8", "Method " + method + " is not served\n");
                } else {
                    Route route = find(path);
                    answer = route == null ? notFound(req) : route.handle(req);
                }
            } catch (Exception e) {
                e.printStackTrace();
                answer = text(500, "text/plain; charset=utf-8", "portal stand-in error: " + e + "\n");
            }
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", answer.type);
            h.set("Cache-Control", "no-cache, no-store");
            if ("HEAD".equals(method)) {
                ex.sendResponseHeaders(answer.code, -1);
            } else {
                ex.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
                if (answer.body.length > 0) {
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(answer.body);
                    }
                }
            }
            ex.close();
        }

        private Route find(String path) {
            String key = path.toLowerCase(Locale.ROOT);
            if (key.length() > 1 && key.endsWith("/")) {
                key = key.substring(0, key.length() - 1);
            }
            Route r = exact.get(key);
            if (r != null) {
                return r;
            }
            String best = null;
            for (String prefix : prefixes.keySet()) {
                if (key.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            return best == null ? null : prefixes.get(best);
        }

        private static Charset charsetOf(String contentType) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        return Charset.forName(p.substring(8).trim().replace("\"", ""));
                    } catch (Exception e) {
                        return StandardCharsets.UTF_8;
                    }
                }
            }
            return StandardCharsets.UTF_8;
        }

        /** Parses a=b&c=d; a value that is not valid %-encoding is kept as it came. */
        static void parseQuery(String raw, Map<String, String> into, Charset cs) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(decode(k, cs), decode(v, cs));
            }
        }

        private static String decode(String s, Charset cs) {
            try {
                return URLDecoder.decode(s, cs);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }
    }
}
