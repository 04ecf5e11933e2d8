package portal;

/*
 * Portal stand-in (stubs/portal): the operator portal's part, in place of the operator's login,
 * token, profile, trial, bundle, player-settings and registration services and their web pages.
 * Routes are listed at the top of PortalStub.java.
 */

import com.google.gson.JsonObject;

import portal.PortalStub.Answer;
import portal.PortalStub.Req;
import portal.PortalStub.Router;

import static portal.PortalStub.enc;
import static portal.PortalStub.esc;
import static portal.PortalStub.fail;
import static portal.PortalStub.html;
import static portal.PortalStub.json;
import static portal.PortalStub.notFound;
import static portal.PortalStub.o;
import static portal.PortalStub.ok;

final class PortalRoutes {

    private final Store store;

    PortalRoutes(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.on("/portal/v4/login", this::loginPage);
        r.on("/portal/v4/login/submit", this::loginSubmit);
        r.on("/portal/v4/authorize", this::authorize);
        r.on("/portal/v4/token", this::token);
        r.on("/portal/v4/profile", this::profile);
        r.on("/portal/v4/trials", this::trials);
        r.on("/portal/v4/bundles", this::bundles);
        r.on("/portal/v4/subscribedBundles", this::subscribedBundles);
        r.on("/portal/v4/playerSettings", this::playerSettings);
        r.on("/portal/v4/register", this::registerPage);
        r.on("/portal/v4/register/submit", this::registerSubmit);
        r.on("/portal/v4/register/result", this::registerResult);
        r.on("/portal/v4/register/step2", this::registerStep2);
        r.on("/portal/v4/register/welcome", this::registerWelcome);
        r.on("/portal/trial", this::trialPage);
        r.on("/portal/trial/complete", this::trialComplete);
        r.on("/portal/payment", this::paymentPage);
        r.on("/portal/privacy", req -> html("Privacy",
                "<p>The portal stand-in keeps subscribers' settings in memory only, for provider "
                        + esc(store.provider) + ".</p>"));
        r.on("/portal/policy", req -> html("Terms of use",
                "<p>Demo service of provider " + esc(store.provider) + " for local testing.</p>"));
        r.onPrefix("/portal/ads/", this::adPage);
        r.onPrefix("/portal/splash/", this::splashPage);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private boolean providerOk(Req req) {
        return store.provider.equals(req.p("provider"));
    }

    /** Hidden inputs that carry the device parameters the app sent on to the next request. */
    private static String carry(Req req, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            String v = req.p(n);
            if (v != null) {
                sb.append("<input type=\"hidden\" name=\"").append(esc(n)).append("\" value=\"").append(esc(v)).append("\">\n");
            }
        }
        return sb.toString();
    }

    private static String carryQuery(Req req, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            String v = req.p(n);
            if (v != null) {
                sb.append('&').append(enc(n)).append('=').append(enc(v));
            }
        }
        return sb.toString();
    }

    private static final String[] DEVICE_PARAMS = {"provider", "login", "device", "deviceID", "playerVersion", "model", "osVersion", "network"};

    /** Access token (and, when given, the subscriber that must own it) → subscriber or status. */
    private Object access(Req req) {
        if (!providerOk(req)) {
            return Store.INVALID_ISP;
        }
        Object who = store.checkAccess(req.p("access"));
        if (who instanceof Store.Subscriber) {
            String claimed = req.p("subscriber");
            if (claimed != null && !claimed.equals(((Store.Subscriber) who).id)) {
                return Store.INVALID_SUBSCRIBER;
            }
        }
        return who;
    }

    // ---- login (OAuth-style chain) -------------------------------------------------------------

    private Answer loginPage(Req req) {
        if (!providerOk(req)) {
            return fail(Store.INVALID_ISP);
        }
        String form = "<form id=\"login\" method=\"get\" action=\"/portal/v4/login/submit\">\n"
                + carry(req, DEVICE_PARAMS)
                + "<p><label>Subscriber <input type=\"text\" name=\"subscriber\" id=\"subscriber\"></label></p>\n"
                + "<p><label>Password <input type=\"password\" name=\"password\" id=\"password\"></label></p>\n"
                + "<p><button type=\"submit\">Log in</button></p>\n</form>\n"
                + "<p><a href=\"/portal/v4/register?step=1" + carryQuery(req, DEVICE_PARAMS) + "\">Create an account</a></p>\n";
        return html("Log in", form);
    }

    private Answer loginSubmit(Req req) {
        Object who = store.checkCredentials(req.p("provider"), req.p("subscriber"), req.p("password"), null);
        if (!(who instanceof Store.Subscriber)) {
            return fail((Integer) who);
        }
        return ok(o("code", store.issueLoginCode((Store.Subscriber) who)));
    }

    private Answer authorize(Req req) {
        if (!providerOk(req)) {
            return fail(Store.INVALID_ISP);
        }
        Store.Subscriber sub = store.redeem(store.loginCodes, req.p("code"));
        if (sub == null) {
            return fail(Store.BAD_CODE);
        }
        return ok(o("code", store.issueAuthorizationCode(sub)));
    }

    private Answer token(Req req) {
        if (!providerOk(req)) {
            return fail(Store.INVALID_ISP);
        }
        String grant = req.p("grant");
        if (grant == null) {
            grant = req.p("refresh") != null ? "refresh_token" : "authorization_code";
        }
        if ("refresh_token".equals(grant)) {
            String refresh = req.p("refresh");
            Store.Subscriber sub = store.refreshOwner(refresh);
            if (sub == null) {
                return fail(Store.BAD_REFRESH_TOKEN);
            }
            return ok(o("access_token", store.issueAccessToken(sub), "refresh_token", refresh,
                    "expires_in", store.tokenLifetime, "token_type", "bearer"));
        }
        Store.Subscriber sub = store.redeem(store.authorizationCodes, req.p("code"));
        if (sub == null) {
            return fail(Store.BAD_CODE);
        }
        return ok(o("access_token", store.issueAccessToken(sub), "refresh_token", store.issueRefreshToken(sub),
                "expires_in", store.tokenLifetime, "token_type", "bearer"));
    }

    private Answer profile(Req req) {
        Object who = access(req);
        if (!(who instanceof Store.Subscriber)) {
            return fail((Integer) who);
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        synchronized (store) {
            return ok(o("subscriber", sub.id, "password", sub.password, "name", sub.name, "email", sub.email,
                    "provider", store.provider));
        }
    }

    private Answer trials(Req req) {
        Object who = access(req);
        if (!(who instanceof Store.Subscriber)) {
            return fail((Integer) who);
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        boolean show;
        synchronized (store) {
            show = sub.trial;
        }
        JsonObject data = o("showTrialPage", show);
        if (show) {
            data.addProperty("trialPage", req.abs("/portal/trial?subscriber=" + enc(sub.id) + "&access=" + enc(req.p("access"))
                    + "&provider=" + enc(store.provider)));
        }
        return ok(data);
    }

    private Answer bundles(Req req) {
        Object who = access(req);
        if (!(who instanceof Store.Subscriber)) {
            return fail((Integer) who);
        }
        synchronized (store) {
            return ok(o("bundles", ((Store.Subscriber) who).bundles.deepCopy()));
        }
    }

    private Answer subscribedBundles(Req req) {
        Object who = access(req);
        if (!(who instanceof Store.Subscriber)) {
            return fail((Integer) who);
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        synchronized (store) {
            if (req.p("password") != null && !req.p("password").equals(sub.password)) {
                return fail(Store.INVALID_PASSWORD);
            }
            return ok(o("plan_id", sub.planId, "bundles", sub.bundles.deepCopy()));
        }
    }

    private Answer playerSettings(Req req) {
        Object who = access(req);
        if (!(who instanceof Store.Subscriber)) {
            return fail((Integer) who);
        }
        return ok(store.playerSettings.deepCopy());
    }

    // ---- registration --------------------------------------------------------------------------

    private Answer registerPage(Req req) {
        if (!providerOk(req)) {
            return fail(Store.INVALID_ISP);
        }
        String q = carryQuery(req, DEVICE_PARAMS);
        String body = "<form id=\"register\" method=\"get\" action=\"/portal/v4/register/submit\">\n"
                + carry(req, DEVICE_PARAMS)
                + "<p><label>Phone number <input type=\"text\" name=\"subscriber\" id=\"subscriber\"></label></p>\n"
                + "<p><label>Password <input type=\"password\" name=\"password\" id=\"password\"></label></p>\n"
                + "<p><label>Parental PIN <input type=\"password\" name=\"pin\" id=\"pin\"></label></p>\n"
                + "<input type=\"hidden\" name=\"method\" value=\"0\">\n"
                + "<p><button type=\"submit\">Register</button></p>\n</form>\n"
                + "<ul>\n"
                + "<li><a id=\"method0\" href=\"/portal/v4/register/result?method=0" + q + "\">Done: back to the login</a></li>\n"
                + "<li><a id=\"method1\" href=\"/portal/v4/register/result?method=1" + q + "\">Next page</a></li>\n"
                + "<li><a id=\"method2\" href=\"/portal/v4/register/result?method=2" + q + "\">Open the operator's web site</a></li>\n"
                + "</ul>\n";
        return html("Create an account", body);
    }

    private JsonObject methodData(Req req, int method) {
        String q = carryQuery(req, DEVICE_PARAMS);
        switch (method) {
            case 1:
                return o("method", 1, "url", req.abs("/portal/v4/register/step2?step=2" + q));
            case 2:
                return o("method", 2, "url", req.abs("/portal/v4/register/welcome?step=3" + q));
            default:
                return o("method", 0, "url", "");
        }
    }

    private Answer registerSubmit(Req req) {
        if (!providerOk(req)) {
            return fail(Store.INVALID_ISP);
        }
        String id = req.p("subscriber");
        String password = req.p("password");
        if (id == null || id.trim().isEmpty()) {
            return fail(Store.INVALID_SUBSCRIBER);
        }
        if (password == null || password.isEmpty()) {
            return fail(Store.INVALID_PASSWORD);
        }
        Store.Subscriber sub = store.register(id.trim(), password, req.p("pin"));
        if (sub == null) {
            return fail(Store.SUBSCRIBER_EXISTS);
        }
        return ok(methodData(req, req.intParam("method", 0)));
    }

    private Answer registerResult(Req req) {
        if (!providerOk(req)) {
            return fail(Store.INVALID_ISP);
        }
        String m = req.p("method");
        if (m == null) {
            return fail(Store.MISSING_PARAMETER);
        }
        int method = req.intParam("method", -1);
        if (method < 0 || method > 2) {
            return fail(Store.MISSING_PARAMETER);
        }
        return ok(methodData(req, method));
    }

    private Answer registerStep2(Req req) {
        String q = carryQuery(req, DEVICE_PARAMS);
        return html("Almost done", "<p>Confirm your account.</p>\n"
                + "<p><a id=\"method0\" href=\"/portal/v4/register/result?method=0" + q + "\">Finish</a></p>\n");
    }

    private Answer registerWelcome(Req req) {
        return html("Welcome", "<p>Provider " + esc(store.provider) + " welcomes you. Return to the app to log in.</p>");
    }

    // ---- trial / payment -----------------------------------------------------------------------

    private Object trialOwner(Req req) {
        Object who = store.checkAccess(req.p("access"));
        if (who instanceof Store.Subscriber && req.p("subscriber") != null
                && !req.p("subscriber").equals(((Store.Subscriber) who).id)) {
            return Store.INVALID_SUBSCRIBER;
        }
        return who;
    }

    private Answer trialPage(Req req) {
        Object who = trialOwner(req);
        if (!(who instanceof Store.Subscriber)) {
            return json(o("status", (Integer) who));
        }
        Store.Subscriber sub = (Store.Subscriber) who;
        String done = "/portal/trial/complete?subscriber=" + enc(sub.id) + "&access=" + enc(req.p("access"));
        boolean trial;
        synchronized (store) {
            trial = sub.trial;
        }
        return html("Free trial", "<p>Subscriber " + esc(sub.id) + ": "
                + (trial ? "start your free trial to watch." : "your trial is already active.") + "</p>\n"
                + "<p><a id=\"complete\" href=\"" + esc(done) + "\">Start the trial</a></p>\n");
    }

    private Answer trialComplete(Req req) {
        Object who = trialOwner(req);
        if (!(who instanceof Store.Subscriber)) {
            return json(o("status", (Integer) who));
        }
        synchronized (store) {
            ((Store.Subscriber) who).trial = false;
        }
        return json(o("status", Store.OK));
    }

    private Answer paymentPage(Req req) {
        String who = req.p("subscriber");
        return html("Plans and payment", "<p>" + (who == null ? "" : "Subscriber " + esc(who) + ": ")
                + "choose a plan of provider " + esc(store.provider) + ".</p>\n"
                + "<ul><li>Basic TV</li><li>Sports Pack</li><li>Movies On Demand</li></ul>\n");
    }

    // ---- pages named by data -------------------------------------------------------------------

    private static String lastSegment(String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    private Answer adPage(Req req) {
        String id = lastSegment(req.path);
        for (JsonObject ad : store.ads) {
            if (ad.get("id").getAsString().equals(id)) {
                return html(Store.str(ad, "title", "Offer"), "<p>Advertisement " + esc(id) + " for channel "
                        + esc(ad.get("iptvID").getAsString()) + ".</p>");
            }
        }
        return notFound(req);
    }

    private Answer splashPage(Req req) {
        String id = lastSegment(req.path);
        synchronized (store) {
            for (Store.Subscriber sub : store.subscribers.values()) {
                if (req.p("subscriber") != null && !req.p("subscriber").equals(sub.id)) {
                    continue;
                }
                for (JsonObject s : sub.splashScreens) {
                    if (s.get("id").getAsString().equals(id)) {
                        return html(Store.str(s, "title", ""), "<p>" + Store.str(s, "text", "") + "</p>");
                    }
                }
            }
        }
        return notFound(req);
    }
}
