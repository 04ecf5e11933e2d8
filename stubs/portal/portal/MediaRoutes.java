package portal;

/*
 * Portal stand-in (stubs/portal): pictures and stream playlists, in place of the operator's image
 * and streaming servers. Pictures are drawn on request as one solid colour (from the path) at the
 * size named in the file name ("_480x720"). Playlists are HLS text for the channel or item asked;
 * the stand-in has no video, so media segments answer 404.
 */

import portal.PortalStub.Answer;
import portal.PortalStub.Req;
import portal.PortalStub.Router;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static portal.PortalStub.text;

final class MediaRoutes {

    private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.png$");
    private static final Pattern PLAYLIST = Pattern.compile("^/media/(live|vod)/([^/]+)/index\\.m3u8$");
    private static final String HLS = "application/vnd.apple.mpegurl";
    private static final int SEGMENT_SECONDS = 6;

    private final Store store;

    MediaRoutes(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.onPrefix("/img/", this::image);
        r.onPrefix("/media/", this::media);
    }

    private Answer image(Req req) throws Exception {
        Matcher m = SIZE.matcher(req.path);
        int w = 64;
        int h = 64;
        if (m.find()) {
            w = Math.max(1, Math.min(1920, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(1920, Integer.parseInt(m.group(2))));
        } else if (!req.path.endsWith(".png")) {
            return PortalStub.notFound(req);
        }
        int hash = req.path.hashCode();
        // a mid-range colour, so white and black text both stay readable on it
        int rgb = ((0x40 + ((hash >>> 16) & 0x7f)) << 16) | ((0x40 + ((hash >>> 8) & 0x7f)) << 8) | (0x40 + (hash & 0x7f));
        return new Answer(200, "image/png", PortalStub.png(w, h, rgb));
    }

    private Answer media(Req req) {
        Matcher m = PLAYLIST.matcher(req.path);
        if (!m.matches()) {
            return text(404, "text/plain; charset=utf-8", "The portal stand-in serves no media segment (" + req.path + ")\n");
        }
        String kind = m.group(1);
        String id = m.group(2);
        if ("live".equals(kind)) {
            Store.Channel ch;
            try {
                ch = store.channelById.get(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                ch = null;
            }
            Store.PlayGrant g = store.playGrant(req.p("token"));
            if (ch == null || g == null || !"live".equals(g.kind) || !g.item.equals(id)) {
                return text(403, "text/plain; charset=utf-8", "play token not valid for channel " + id + "\n");
            }
            return livePlaylist(ch, req.p("token"));
        }
        Store.Content c = store.contentById.get(id);
        Store.PlayGrant g = store.playGrant(req.p("token"));
        if (c == null || g == null || !kind.equals(g.kind) || !g.item.equals(id)) {
            return text(403, "text/plain; charset=utf-8", "play token not valid for " + kind + " " + id + "\n");
        }
        int minutes;
        try {
            minutes = Integer.parseInt(c.runTime.trim());
        } catch (NumberFormatException e) {
            minutes = 1;
        }
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:")
                .append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
        int segments = Math.max(1, minutes * 60 / SEGMENT_SECONDS);
        for (int i = 0; i < segments; i++) {
            sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n/media/").append(kind).append('/').append(id)
                    .append('/').append(i).append(".ts\n");
        }
        sb.append("#EXT-X-ENDLIST\n");
        return text(200, HLS, sb.toString());
    }

    /** A live HLS window of three segments ending now, titled with the programme on air. */
    static Answer livePlaylist(Store.Channel ch, String token) {
        long now = Store.now();
        long seq = now / SEGMENT_SECONDS;
        String onAir = "";
        com.google.gson.JsonArray shows = ClientRoutes.showTimesOf(ch, now, now + 1);
        if (shows.size() > 0) {
            onAir = shows.get(0).getAsJsonObject().get("showName").getAsString();
        }
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:").append(seq - 2).append('\n');
        for (long s = seq - 2; s <= seq; s++) {
            sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,").append(ch.name).append(" - ").append(onAir)
                    .append("\n/media/live/").append(ch.id).append('/').append(s).append(".ts")
                    .append(token == null ? "" : "?token=" + token).append('\n');
        }
        return text(200, HLS, sb.toString());
    }
}
