/*
 * Tests the history and bookmarks screens from end to end: pages finished in MainActivity appear
 * in history, the main menu bookmarks the current page, and tapping a row hands its URL back to
 * MainActivity to load. openScreen stores the started intent in request, and tapAndExpectLoaded
 * needs that intent to deliver the result, so openScreen must run first. Storage goes through the
 * HisBookHelper instance for the test application, where the third URLItem argument chooses the
 * list: 0 lands in history and 1 in bookmarks, as the assertions show.
 */
package lorberel.hdvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import lorberel.hdvideodownloader.appcontroller.database.HisBookHelper;
import lorberel.hdvideodownloader.model.URLItem;
import lorberel.hdvideodownloader.ui.BookmarksActivity;
import lorberel.hdvideodownloader.ui.HistoryActivity;
import lorberel.hdvideodownloader.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HistoryBookmarksTest extends AppTest {
    /**
     * Intent from the last openScreen call, passed back to receiveResult so the result is matched
     * to that request.
     */
    private Intent request;

    private static HisBookHelper db() {
        return HisBookHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Waits out the loading dialog, then opens the screen that MainActivity started for a result. */
    private <T extends Activity> T openScreen(MainActivity main, Class<T> screen, int requestCode) {
        // Advances the main looper clock by three seconds so delayed work runs; until the screen
        // is started there is no started intent to read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Callers use request code 2 for history and 1 for bookmarks.
        assertEquals(requestCode, started.requestCode);
        request = started.intent;
        // The screen is built with the same intent MainActivity sent, so any extras it carries
        // reach it.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    private static View row(Activity screen, int listId, int position, int viewId) {
        ListView list = screen.findViewById(listId);
        // A null convertView makes the adapter inflate a fresh row, so rows can be checked and
        // clicked without laying out or scrolling the list.
        return list.getAdapter().getView(position, null, list).findViewById(viewId);
    }

    /** A tap on a row finishes the screen with the row's URL, which MainActivity loads. */
    private void tapAndExpectLoaded(MainActivity main, Activity screen, int listId, String url) throws Exception {
        row(screen, listId, 0, R.id.ll_finish).performClick();
        assertTrue(screen.isFinishing());
        // Hands the finished screen's result code and intent to MainActivity, as the framework
        // would after the screen closes.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Loading is asynchronous, so this polls until MainActivity reports the tapped URL as its
        // last load.
        waitFor(() -> url.equals(lastLoadedUrl()));
    }

    @Test
    public void finishedPagesAreListedInHistoryAndReopen() throws Exception {
        web.page("/one", "<html></html>");
        String url = web.url("/one");
        MainActivity main = startMain().get();
        finishPage(url);

        main.findViewById(R.id.llHistory).performClick();
        HistoryActivity history = openScreen(main, HistoryActivity.class, 2);
        assertEquals(url, ((TextView) row(history, R.id.lv_history, 0, R.id.tv_url)).getText().toString());
        // Row 0 holds the only finished page, so its tap must reload that same URL.
        tapAndExpectLoaded(main, history, R.id.lv_history, url);
    }

    @Test
    public void historyRowsAreDeletedOneByOneOrAllButBookmarksStay() {
        // Two history rows and one bookmark; only the history rows can be removed from this
        // screen.
        db().insert(new URLItem("a", "http://a.example/", 0));
        db().insert(new URLItem("b", "http://b.example/", 0));
        db().insert(new URLItem("c", "http://c.example/", 1));
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.lv_history);

        // Deleting row 0 takes history from two rows to one, in the adapter and in the database
        // alike.
        row(history, R.id.lv_history, 0, R.id.rl_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, db().getHistory().size());

        // Clearing removes the remaining history row but leaves the bookmark "c" untouched.
        history.findViewById(R.id.btn_clear_history).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(db().getHistory().isEmpty());
        assertEquals("http://c.example/", db().getBookmarks().get(0).getUrl());
    }

    /**
     * Opens the overflow popup and calls its item listener directly with the chosen item, skipping
     * any tap on the popup's own views.
     */
    private static void menu(MainActivity main, int itemId) {
        main.findViewById(R.id.img_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void bookmarkedPageIsListedReopenedAndDeleted() throws Exception {
        web.page("/two", "<html></html>");
        String url = web.url("/two");
        MainActivity main = startMain().get();
        // Nothing is loaded yet, so bookmarking fails with a toast and stores nothing.
        menu(main, R.id.action_bookmark);
        assertEquals(main.getString(R.string.add_bookmark_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(db().getBookmarks().isEmpty());

        // Once a page has loaded and finished, the same menu action succeeds.
        main.reloadURL(url);
        finishPage(url);
        menu(main, R.id.action_bookmark);
        assertEquals(main.getString(R.string.add_bookmark_success), ShadowToast.getTextOfLatestToast());

        menu(main, R.id.action_open_bookmark);
        BookmarksActivity bookmarks = openScreen(main, BookmarksActivity.class, 1);
        assertEquals(url, ((TextView) row(bookmarks, R.id.lv_bookmarks, 0, R.id.tv_url)).getText().toString());
        // The delete control on row 0 removes the bookmark from the database.
        row(bookmarks, R.id.lv_bookmarks, 0, R.id.rl_delete).performClick();
        assertTrue(db().getBookmarks().isEmpty());
    }

    @Test
    public void bookmarkTapReopensItsPage() throws Exception {
        web.page("/three", "<html></html>");
        String url = web.url("/three");
        // Stored before MainActivity starts, so the bookmarks screen lists it at position 0.
        db().insert(new URLItem("three", url, 1));
        MainActivity main = startMain().get();
        menu(main, R.id.action_open_bookmark);
        tapAndExpectLoaded(main, openScreen(main, BookmarksActivity.class, 1), R.id.lv_bookmarks, url);
    }

    @Test
    public void aUrlIsStoredOncePerListAndDeletedFromItsOwnList() {
        // insert returns -1 for a URL already in the same list, yet the same URL may sit in both
        // lists; delete removes only the copy whose list type matches.
        assertTrue(db().insert(new URLItem("x", "http://x.example/", 0)) > -1);
        assertEquals(-1, db().insert(new URLItem("x", "http://x.example/", 0)));
        assertTrue(db().insert(new URLItem("x", "http://x.example/", 1)) > -1);
        assertTrue(db().delete(new URLItem("x", "http://x.example/", 0)));
        assertTrue(db().getHistory().isEmpty());
        assertEquals("http://x.example/", db().getBookmarks().get(0).getUrl());
    }
}
