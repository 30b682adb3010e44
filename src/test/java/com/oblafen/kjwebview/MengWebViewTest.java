/*
 * Runs the web-view module under Robolectric through AppHost, calling its methods by name with
 * JSON parameters. The list that each call returns keeps collecting later answers, so the tests
 * read it after later events. The tests cover where the view is placed and what it loads, which
 * resources are reported as videos, when the end report comes, errors, loading another page,
 * history, closing the view, and whether a closed view can be garbage-collected.
 */
package com.oblafen.kjwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.talnomex.ysj.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MengWebViewTest {

    private AppHost host;

    @Before
    public void startApp() {
        host = AppHost.start();
    }

    private List<JSONObject> call(String method, String param) throws Exception {
        return host.call(host.mengWebView, method, param);
    }

    private List<JSONObject> open(String url) throws Exception {
        // Uses a timeout of 1000 ms, which the timing test counts against.
        return call("openView", "{\"url\":\"" + url + "\",\"timeout\":1000}");
    }

    private WebView view() {
        // Index 1 assumes the window already holds one child before the view is added; the close
        // test expects exactly one child to remain afterwards.
        return (WebView) host.window.getChildAt(1);
    }

    @Test
    public void openViewReportsTheVideoAddresses() throws Exception {
        // The rect becomes the margins and size of the view's RelativeLayout params, and browserBg
        // "#FF0000" becomes Color.RED.
        List<JSONObject> results = call("openView", "{\"url\":\"http://127.0.0.1/a.html\",\"rect\":{\"x\":10,\"y\":60,\"w\":320,\"h\":240},"
                + "\"browserBg\":\"#FF0000\",\"timeout\":1000}");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view().getLayoutParams();
        assertEquals("10 60 320 240", params.leftMargin + " " + params.topMargin + " " + params.width + " " + params.height);
        assertEquals(Color.RED, shadowOf(view()).getBackgroundColor());
        assertEquals("http://127.0.0.1/a.html", shadowOf(view()).getLastLoadedUrl());

        // Of the four resources, only the .m3u8 and .mp4 addresses come back as result 1; the .css
        // and .js ones produce nothing. The open answer, result 3, comes first and the end report,
        // result 2, comes last.
        host.page(new JSONArray("[\"http://127.0.0.1/s.css\",\"http://127.0.0.1/v.m3u8\",\"http://127.0.0.1/x.js\",\"http://127.0.0.1/v.mp4\"]"));
        assertEquals("[{\"result\":3}, {\"result\":1,\"MainUrl\":\"http:\\/\\/127.0.0.1\\/a.html\",\"VideoUrl\":\"http:\\/\\/127.0.0.1\\/v.m3u8\"}, "
                + "{\"result\":1,\"MainUrl\":\"http:\\/\\/127.0.0.1\\/a.html\",\"VideoUrl\":\"http:\\/\\/127.0.0.1\\/v.mp4\"}, "
                + "{\"result\":2,\"MainUrl\":\"http:\\/\\/127.0.0.1\\/a.html\"}]", results.toString());
    }

    @Test
    public void theEndReportWaitsForTheTimeoutAfterTheLastFinish() throws Exception {
        List<JSONObject> results = open("http://127.0.0.1/a.html");
        WebViewClient client = shadowOf(view()).getWebViewClient();
        client.onPageFinished(view(), "http://127.0.0.1/a.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        client.onPageFinished(view(), "http://127.0.0.1/a.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(1, results.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("{\"result\":2,\"MainUrl\":\"http:\\/\\/127.0.0.1\\/a.html\"}", results.get(1).toString());
    }

    @Test
    public void aPageThatFailsEndsTheParse() throws Exception {
        List<JSONObject> results = open("http://127.0.0.1/a.html");
        // AppHost.idle runs the queued main-looper work before the check. A failed load ends the
        // parse with a message and no MainUrl.
        shadowOf(view()).getWebViewClient().onReceivedError(view(), WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "http://127.0.0.1/a.html");
        AppHost.idle();
        assertEquals("{\"result\":2,\"msg\":\"加载网页结束\"}", results.get(1).toString());
    }

    @Test
    public void loadUrlParsesAnotherPage() throws Exception {
        open("http://127.0.0.1/a.html");
        // The answers for page b collect in the list returned by loadUrl, not in the one from
        // openView, and carry b as MainUrl.
        List<JSONObject> results = call("loadUrl", "{\"url\":\"http://127.0.0.1/b.html\"}");
        host.page(new JSONArray("[\"http://127.0.0.1/b.flv\"]"));
        assertEquals("[{\"result\":1,\"MainUrl\":\"http:\\/\\/127.0.0.1\\/b.html\",\"VideoUrl\":\"http:\\/\\/127.0.0.1\\/b.flv\"}, "
                + "{\"result\":2,\"MainUrl\":\"http:\\/\\/127.0.0.1\\/b.html\"}]", results.toString());
    }

    @Test
    public void historyBackAndForward() throws Exception {
        // With only one page in history, both back and forward fail. After b is loaded, back
        // succeeds, and forward then succeeds because back has left a page ahead.
        open("http://127.0.0.1/a.html");
        host.page(new JSONArray());
        assertEquals("{\"result\":0,\"msg\":\"后退失败\"}", call("historyBack", "{}").get(0).toString());
        assertEquals("{\"result\":0,\"msg\":\"前进失败\"}", call("historyForward", "{}").get(0).toString());
        call("loadUrl", "{\"url\":\"http://127.0.0.1/b.html\"}");
        host.page(new JSONArray());
        assertEquals("{\"result\":1,\"msg\":\"后退成功\"}", call("historyBack", "{}").get(0).toString());
        assertEquals("{\"result\":1,\"msg\":\"前进成功\"}", call("historyForward", "{}").get(0).toString());
    }

    @Test
    public void closeViewTakesTheViewOffTheWindow() throws Exception {
        open("http://127.0.0.1/a.html");
        call("closeView", "{}");
        assertEquals(1, host.window.getChildCount());
    }

    @Test
    public void aClosedViewIsNotKeptOnceItsPageIsGone() throws Exception {
        // The page is loaded first, so the view has been through a load and its callbacks before
        // it is closed.
        open("http://127.0.0.1/a.html");
        host.page(new JSONArray());
        WeakReference<WebView> closed = new WeakReference<WebView>(view());
        call("closeView", "{}");
        // Clearing host leaves the weak reference as the test's only hold on the view. The loop
        // then runs the collector up to 20 times, with 50 ms pauses, until the view is gone.
        host = null;
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(closed.get());
    }
}
