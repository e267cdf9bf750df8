/*
 * Drives MainActivity through Robolectric to check browsing. Typed host text becomes an http
 * address and plain words become a web search. The site icon and the suggestion grid load their
 * sites and set the dailymotion flag, a page that started and finished joins the history, and back
 * steps through the WebView's history before it closes the screen. Pages come from the local test
 * server, and waitFor runs the main looper until the last loaded URL matches.
 */
package lorberel.hdvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;

import lorberel.hdvideodownloader.appcontroller.database.HisBookHelper;
import lorberel.hdvideodownloader.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BrowseTest extends AppTest {
    @Test
    public void typedAddressLoadsThePageAndWordsSearchTheWeb() throws Exception {
        web.page("/page", "<html><title>Page</title></html>");
        MainActivity activity = startMain().get();
        EditText input = activity.findViewById(R.id.et_input);

        input.setText(web.url("/page").substring("http://".length()));
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> web.url("/page").equals(lastLoadedUrl()));

        // The text has no address form, so the refresh button is expected to search for it; the
        // encoder writes the space as +.
        input.setText("cute kittens");
        activity.findViewById(R.id.img_refresh).performClick();
        waitFor(() -> "https://www.google.com/search?q=cute+kittens".equals(lastLoadedUrl()));
    }

    @Test
    public void siteIconsAndSuggestionsOpenTheirSites() throws Exception {
        web.page("http://vimeo.com", "<html></html>").page("http://dailymotion.com", "<html></html>");
        MainActivity activity = startMain().get();

        activity.findViewById(R.id.img_vimeo).performClick();
        waitFor(() -> "http://vimeo.com".equals(lastLoadedUrl()));
        assertFalse(MainActivity.dailymotion);

        GridView grid = activity.findViewById(R.id.gv_suggestion);
        // The test expects grid position 3 to be the Dailymotion suggestion; a null view is
        // accepted by performItemClick.
        grid.performItemClick(null, 3, 3);
        waitFor(() -> "http://dailymotion.com".equals(lastLoadedUrl()));
        assertTrue(MainActivity.dailymotion);
    }

    @Test
    public void untitledPageLoadsAndJoinsTheHistory() {
        startMain();
        // A fresh WebView that never loaded anything is passed in, so the client gets no page
        // title from it; the test checks that the url still reaches the history.
        WebView untitled = new WebView(RuntimeEnvironment.getApplication());
        WebViewClient client = shadowOf(MainActivity.wvHome).getWebViewClient();
        String url = "https://twitter.com/a";
        client.onPageStarted(untitled, url, null);
        client.onPageCommitVisible(untitled, url);
        client.doUpdateVisitedHistory(untitled, url, false);
        client.onPageFinished(untitled, url);
        assertEquals(url, HisBookHelper.getInstance(RuntimeEnvironment.getApplication()).getHistory().get(0).getUrl());
    }

    @Test
    public void backGoesBackInThePageHistoryFirst() throws Exception {
        web.page("/page", "<html></html>");
        MainActivity activity = startMain().get();
        activity.reloadURL(web.url("/page"));
        waitFor(() -> lastLoadedUrl() != null);

        // setCanGoBack fakes the page history. The first press must go back once and keep the
        // activity, and the second, with no history left, must finish it.
        shadowOf(MainActivity.wvHome).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(MainActivity.wvHome).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(MainActivity.wvHome).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
