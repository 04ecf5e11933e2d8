/*
 * Checks AppWebView's load and retry behaviour without any network: an anonymous subclass records
 * each postUrl call instead of loading, and an owner records the callbacks. Loading posts the page
 * with its form data and enables JavaScript, and the WebViewClient is then driven by hand through
 * finished and error events. The test expects three reposts after repeated errors, then one error
 * callback to the owner, and a fresh count once a page finishes cleanly.
 */
package org.calribex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class AppWebViewTest {

    /**
     * Never fetched, because postUrl is overridden below; the URL only has to match the recorded
     * posts.
     */
    private static final String PAGE = "https://localhost:18443/portal/ads/7";

    @Test
    public void postsItsPageRetriesThreeTimesThenTellsOwner() {
        List<String> posts = new ArrayList<>();
        List<String> owner = new ArrayList<>();
        // Overriding postUrl keeps the view from loading anything and records the url and body as
        // one string per call.
        AppWebView web = new AppWebView(RuntimeEnvironment.getApplication(), null) {
            @Override
            public void postUrl(String url, byte[] postData) {
                posts.add(url + " " + new String(postData, StandardCharsets.UTF_8));
            }
        };
        web.setOwner(new AppWebView.AppWebViewOwner() {
            @Override
            public void onAppWebViewError(int errorCode, String description) {
                owner.add("error " + errorCode);
            }

            @Override
            public void onAppWebViewLoaded() {
                owner.add("loaded");
            }
        });

        web.loadAppPage(PAGE, "subscriber=5551001&device=8");
        assertEquals(Arrays.asList(PAGE + " subscriber=5551001&device=8"), posts);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, PAGE);
        assertEquals(Arrays.asList("loaded"), owner);

        // Of four errors, the first three each repost the page (posts 2 to 4) and the fourth
        // reports to the owner instead; the finish after each error does not report loaded.
        for (int i = 0; i < 4; i++) {
            client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", PAGE);
            client.onPageFinished(web, PAGE);   // a failed load finishes too
        }
        assertEquals(4, posts.size());
        assertEquals(PAGE + " subscriber=5551001&device=8", posts.get(3));
        assertEquals(Arrays.asList("loaded", "error " + WebViewClient.ERROR_HOST_LOOKUP), owner);

        // A page that loads starts the count again.
        client.onPageFinished(web, PAGE);
        client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", PAGE);
        assertEquals(5, posts.size());
        assertEquals(Arrays.asList("loaded", "error " + WebViewClient.ERROR_HOST_LOOKUP, "loaded"), owner);
    }
}
