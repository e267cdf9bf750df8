/*
 * Simulates browsing in MainActivity by calling its WebViewClient callbacks by hand, with LocalWeb
 * serving video files, a formats page and Vimeo configs, and checks which videos reach listVideos
 * and which dialogs the app shows. MainActivity.dailymotion, JsoupParseVideo.tittle and
 * VimeoExtractor.configBaseUrl are static and therefore shared between tests; setUp sets them and
 * tearDown restores them. Detection runs in the background, so tests poll with waitFor, and settle
 * waits a fixed time before asserting that nothing happened. Dialog text and rows are read through
 * ShadowDialog.
 */
package lorberel.hdvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import lorberel.hdvideodownloader.network.JsoupParseVideo;
import lorberel.hdvideodownloader.ui.MainActivity;
import lorberel.hdvideodownloader.vimeoextractor.VimeoExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Videos found on the open page, and the download button's dialogs. */
public class VideoDetectionTest extends AppTest {
    /**
     * Captured at class load, before setUp overrides it, so tearDown can restore the real base.
     */
    private static final String VIMEO_BASE = VimeoExtractor.configBaseUrl;
    private MainActivity activity;
    private WebView wv;
    private WebViewClient client;

    @Before
    public void setUp() {
        MainActivity.dailymotion = false;
        JsoupParseVideo.tittle = "dailymotion";
        // Config requests then go to the local server as /video/<id>/config, which the Vimeo tests
        // serve or leave missing.
        VimeoExtractor.configBaseUrl = web.url("/video/");
        activity = startMain().get();
        wv = activity.findViewById(R.id.wv_home);
        // The client is taken from the shadow so that tests can invoke page and resource callbacks
        // themselves.
        client = shadowOf(wv).getWebViewClient();
    }

    @After
    public void tearDown() {
        VimeoExtractor.configBaseUrl = VIMEO_BASE;
        MainActivity.dailymotion = false;
        JsoupParseVideo.tittle = "dailymotion";
    }

    @Test
    public void videoResourceJoinsTheListAndInstagramAsksAtOnce() throws Exception {
        web.serve("/a.mp4", "video/mp4", new byte[420 * 1024]).serve("/p.png", "image/png", new byte[300 * 1024]);
        open("https://www.example.com/");
        client.onLoadResource(wv, web.url("/p.png"));
        client.onLoadResource(wv, web.url("/a.mp4"));
        // Background work first has to fetch both resources; the test waits until the server has
        // seen three requests and one video is listed.
        waitFor(() -> web.requests.size() == 3 && activity.listVideos.size() > 0);
        settle();
        // The PNG is skipped and only the MP4 is listed.
        assertEquals(1, activity.listVideos.size());
        assertEquals(web.url("/a.mp4"), activity.listVideos.get(0).getUrl());
        // 420 KB is 430080 bytes, or 0.41 MB, shown as "0.4 MB".
        assertEquals("0.4 MB", activity.listVideos.get(0).getSize());
        // On an ordinary site, finding a video opens no dialog.
        assertEquals(0, shown());

        open("https://www.instagram.com/");
        client.onLoadResource(wv, web.url("/a.mp4"));
        // On Instagram, the same resource opens the ask dialog at once.
        waitFor(() -> shown() == 1);
        assertEquals("https://www.instagram.com/ - 0.4 MB", message());
    }

    @Test
    public void facebookScriptAddsTheVideoOnlyOnFacebook() throws Exception {
        web.serve("/fb.mp4", "video/mp4", new byte[300 * 1024]).serve("/fb2.mp4", "video/mp4", new byte[300 * 1024]);
        open("https://www.example.com/");
        // On a non-Facebook page the script's report is dropped before any request is made.
        activity.processVideo(web.url("/fb.mp4"), "1");
        settle();
        assertTrue(web.requests.isEmpty());
        assertTrue(activity.listVideos.isEmpty());
        assertEquals(0, shown());

        open("https://m.facebook.com/story");
        activity.processVideo(web.url("/fb.mp4"), "1");
        waitFor(() -> shown() == 1);
        assertEquals(1, activity.listVideos.size());
        // 300 KB is 307200 bytes, or about 0.29 MB, yet it shows as "0.2 MB", so the size is cut
        // to one decimal rather than rounded.
        assertEquals("https://m.facebook.com/story - 0.2 MB", message());

        Thread worker = new Thread(() -> activity.addListVideo(web.url("/fb2.mp4")));
        worker.start();
        worker.join();
        // Just after the worker thread ends, the list still has one entry, so the addition must
        // have been posted to the main thread.
        assertEquals("the list changes on the UI thread only", 1, activity.listVideos.size());
        waitFor(() -> activity.listVideos.size() == 2);
    }

    @Test
    public void dailymotionAnd9gagPagesOfferTheParsedFormats() throws Exception {
        // String.format fills the a parameter and turns %% into a literal %, so each row's link
        // differs only in a.
        String link = "http://dl.example.com/get?a=%s&b=2&c=3&d=4&title=My+Clip%%21.mp4";
        // Registered under the full address, because this host's requests reach LocalWeb through
        // the proxy.
        web.page("http://topvideodownloader.com/", "<html><body><table class='formats-table'><tbody>"
                + "<tr><td>720p</td><td id='format-id-size-720'>9 MB</td><td><a href='" + String.format(link, 7) + "'>Get</a></td></tr>"
                + "<tr><td>480p</td><td id='format-id-size-480'>5 MB</td><td><a href='" + String.format(link, 4) + "'>Get</a></td></tr>"
                + "<tr><td>m4a</td><td>1 MB</td><td><a href='" + String.format(link, 0) + "'>Get</a></td></tr>"
                + "</tbody></table></body></html>");
        // With this flag set, opening the page triggers the formats lookup.
        MainActivity.dailymotion = true;
        open("https://www.dailymotion.com/video/x7");
        waitFor(() -> shown() == 1);
        // The proxied request line carries the full address, and the lookup passes the page URL as
        // its url query.
        assertTrue(web.requests.get(0), web.requests.get(0).startsWith(
                "http://topvideodownloader.com/?url=https://www.dailymotion.com/video/x7"));
        // Only the 720p and 480p rows are offered; the m4a row has no format-id-size cell and is
        // left out.
        assertEquals(Arrays.asList("My Clip - 720p", "My Clip - 480p"), rows());
        // Entry 0 is the 720p link, the one built with a=7.
        assertEquals(String.format(link, 7), activity.listVideos.get(0).getUrl());

        ShadowDialog.getLatestDialog().dismiss();
        MainActivity.dailymotion = false;
        open("https://9gag.com/gag/abc");
        // getShownDialogs counts every dialog shown so far, so the dismissed one still counts and
        // the new one makes two.
        waitFor(() -> shown() == 2);
        assertEquals(Arrays.asList("https://9gag.com/gag/abc - 720p", "https://9gag.com/gag/abc - 480p"), rows());
    }

    @Test
    public void vimeoPageOffersItsStreams() throws Exception {
        // The progressive list is out of order: 360, 240, 540, 1080, 720.
        web.serve("/video/123456/config", "application/json", ("{\"request\":{\"files\":{\"progressive\":["
                + "{\"quality\":\"360p\",\"url\":\"http://v/360\"},{\"quality\":\"240p\",\"url\":\"http://v/240\"},"
                + "{\"quality\":\"540p\",\"url\":\"http://v/540\"},{\"quality\":\"1080p\",\"url\":\"http://v/1080\"},"
                + "{\"quality\":\"720p\",\"url\":\"http://v/720\"}]}}}").getBytes("UTF-8"));
        open("https://vimeo.com/123456");
        waitFor(() -> shown() == 1);
        String t = "https://vimeo.com/123456 - ";
        // Streams are listed from highest quality down, and 240p is not offered.
        assertEquals(Arrays.asList(t + "1080p", t + "720p", t + "540p", t + "360p"), rows());
        // Index 1 is therefore the 720p stream.
        assertEquals("http://v/720", activity.listVideos.get(1).getUrl());
    }

    @Test
    public void downloadButtonShowsNoticeAskDialogOrPickList() throws Exception {
        View fab = activity.findViewById(R.id.fabDownload);
        fab.performClick();
        // With no videos found, the button shows the notice.
        assertEquals(activity.getString(R.string.tv_notice), message());

        web.serve("/a.mp4", "video/mp4", new byte[420 * 1024]).serve("/b.mp4", "video/mp4", new byte[630 * 1024]);
        open("https://www.example.com/");
        client.onLoadResource(wv, web.url("/a.mp4"));
        waitFor(() -> activity.listVideos.size() == 1);
        fab.performClick();
        // With one video, the ask dialog names the page and the size directly.
        assertEquals("https://www.example.com/ - 0.4 MB", message());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.download), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.open), ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ask.dismiss();

        client.onLoadResource(wv, web.url("/b.mp4"));
        waitFor(() -> activity.listVideos.size() == 2);
        fab.performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("https://www.example.com/ - 0.4 MB", "https://www.example.com/ - 0.6 MB"), rows());
        ListView list = find(pick.getWindow().getDecorView());
        // With two videos, a pick list appears first; choosing position 1 closes it and asks about
        // the 630 KB video, 0.6 MB.
        list.performItemClick(null, 1, 1);
        assertFalse(pick.isShowing());
        assertEquals("https://www.example.com/ - 0.6 MB", message());
    }

    @Test
    public void youtubeVideoDownloadShowsTheWarning() throws Exception {
        // Keyed by full address, since requests for this host go through the proxy.
        web.serve("http://m.youtube.com/videoplayback", "video/mp4", new byte[300 * 1024]);
        open("https://www.example.com/");
        client.onLoadResource(wv, "http://m.youtube.com/videoplayback");
        waitFor(() -> activity.listVideos.size() == 1);
        activity.findViewById(R.id.fabDownload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.war_youtube), message());
        // Download is refused with a warning, and nothing is added to the download queue.
        assertTrue(MainActivity.downloadingListModelArrayList.isEmpty());
    }

    @Test
    public void pageWithoutFormatsAndMissingVimeoConfigOfferNothing() throws Exception {
        // A formats page without a formats table yields no entries.
        web.page("http://topvideodownloader.com/", "<html><body><p>No formats here</p></body></html>");
        open("https://www.dailymotion.com/video/x9");
        open("https://vimeo.com/999");
        // One request goes to the formats page and one to a Vimeo config that the server does not
        // have, which answers 404.
        waitFor(() -> web.requests.size() == 2);
        settle();
        assertTrue(web.requests.contains("/video/999/config"));
        assertTrue(activity.listVideos.isEmpty());
        assertEquals(0, shown());
    }

    /** What a page load reports to the client; the shadow's title is the loaded address. */
    private void open(String url) {
        // Under Robolectric loadUrl only records the address, so the client callbacks below are
        // called by hand in the order a real load reports them.
        wv.loadUrl(url);
        client.onPageStarted(wv, url, null);
        client.doUpdateVisitedHistory(wv, url, false);
    }

    /** Lets late background work land, for checks that nothing happened. */
    private static void settle() throws InterruptedException {
        // Gives background work 500 ms to land before a test checks that nothing changed.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    private static String message() {
        // Runs pending main-thread work first so a dialog that was just posted is showing.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> rows() {
        // The latest dialog must contain a list, or find returns null and this throws.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        List<String> rows = new ArrayList<>();
        // Each row is read through the adapter item's toString, which holds the label the user
        // sees.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    /**
     * Depth-first search that returns the first ListView found, or null if there is none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
