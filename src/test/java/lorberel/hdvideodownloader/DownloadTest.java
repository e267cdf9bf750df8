/*
 * Exercises the download flow under Robolectric. The dialog for a found video either starts a
 * download or opens the video, and the AsyncTask copies the served bytes into the video folder;
 * the notification, the toast and the row status then report the result. The tests also cover the
 * DownloadTask progress screen, its delete and delete-all buttons, and a cancel broadcast matched
 * by id. setUp parks new AsyncTasks in held, run() finishes their background work on plain
 * threads, and idle() delivers the results on the main looper, so a test can act between those
 * steps.
 */
package lorberel.hdvideodownloader;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import lorberel.hdvideodownloader.appcontroller.DownloadTask;
import lorberel.hdvideodownloader.appcontroller.util.FileUtils;
import lorberel.hdvideodownloader.model.TaskItem;
import lorberel.hdvideodownloader.model.URLVideo;
import lorberel.hdvideodownloader.ui.DownloadActivity;
import lorberel.hdvideodownloader.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Download a found video, the progress screen, cancel by broadcast, open. */
public class DownloadTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * 300,000 random bytes from a fixed seed, served as each video so that the saved file can be
     * compared byte for byte.
     */
    private final byte[] body = new byte[300_000];
    /**
     * The Runnables of AsyncTasks submitted while the executor is overridden; nothing runs until
     * run() starts them.
     */
    private final List<Runnable> held = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() {
        new Random(5).nextBytes(body);
        // The download list, the dailymotion flag and DownloadTask's adapter are static and
        // outlive a test, so they are reset before the activity starts.
        MainActivity.listAsync.clear();
        MainActivity.dailymotion = false;
        DownloadTask.adapter = null;
        // The activity is set up before the executor is overridden, so only tasks started later
        // are held.
        main = startMain().get();
        // Downloads wait here until run(), so that a test decides what the main looper sees first.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    @After
    public void tearDown() {
        // The override is static; null restores the normal executor for later tests.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** Shows the ask dialog for the video at path on a page titled title and presses button. */
    private int ask(String title, String path, int button) {
        // Sets the page title the download takes its name from; e.g. download("clip") titles the
        // page "clip", and the test then looks for clip.mp4.
        main.startedPage(web.url("/page"), title);
        main.dialogDetectOneVideo(new URLVideo(web.url(path), "0.3 MB"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets the button's click work finish on the main looper before the notification id is
        // read.
        idle();
        return MainActivity.ID_NOTIFICATION;
    }

    private int download(String title) {
        // Only this helper serves the file. A bare ask leaves the path unserved, which the failure
        // test relies on.
        web.serve("/" + title + ".mp4", "video/mp4", body);
        return ask(title, "/" + title + ".mp4", DialogInterface.BUTTON_POSITIVE);
    }

    /** Runs the waiting downloads on their own threads to the end of doInBackground; each one's
     *  end (onPostExecute) stays queued on the main looper, so the app still sees them running. */
    private MainActivity.DownloadAsync run() throws Exception {
        // Each held task gets its own thread, so several downloads proceed together and the test
        // thread is not used for them.
        for (Runnable r : held) new Thread(r).start();
        held.clear();
        // get blocks until each task's background part is done and throws a TimeoutException after
        // ten seconds.
        for (TaskItem item : MainActivity.listAsync) item.getAsync().get(10, SECONDS);
        return MainActivity.listAsync.get(0).getAsync();
    }

    private Intent progressIntent(int id) {
        Notification progress = shadowOf(nm).getNotification(id);
        // Checks that this is a progress notification out of 100 before its tap intent is used.
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // getSavedIntent gives the intent that the notification's PendingIntent would start.
        return shadowOf(progress.contentIntent).getSavedIntent();
    }

    private String title(int id) {
        return shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File file(String title) {
        // Where the test expects the app to save a download with this title.
        return new File(FileUtils.getInstance(app).getVideoFolder(), title + ".mp4");
    }

    private String status(int row) {
        return MainActivity.downloadingListModelArrayList.get(row).getStatus();
    }

    @Test
    public void downloadButtonSavesTheFileAndNotifies() throws Exception {
        int id = download("clip");
        // The copy is done, but onPostExecute has not run yet, so the notification is still the
        // progress one that opens DownloadTask.
        run();
        assertEquals(DownloadTask.class.getName(), progressIntent(id).getComponent().getClassName());
        // Only now does the end of the download run, which changes the notification title, the
        // toast and the row status.
        idle();
        File file = file("clip");
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(app.getString(R.string.download_success), title(id));
        assertEquals(file.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals("Downloaded", status(0));
    }

    @Test
    public void failedDownloadNotifiesAndMarksTheRow() throws Exception {
        // Nothing is served at /gone.mp4, so the download is expected to fail.
        int id = ask("gone", "/gone.mp4", DialogInterface.BUTTON_POSITIVE);
        run();
        idle();
        assertEquals(app.getString(R.string.download_failure), title(id));
        assertEquals(app.getString(R.string.download_failure), ShadowToast.getTextOfLatestToast());
        // A failed download must leave no partial file behind.
        assertFalse(file("gone").exists());
        assertEquals("Failed", status(0));
    }

    @Test
    public void openButtonViewsTheVideoAddress() {
        // The negative button opens the video's address in a viewer instead of downloading, so no
        // task is added.
        ask("clip", "/clip.mp4", DialogInterface.BUTTON_NEGATIVE);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(web.url("/clip.mp4"), view.getDataString());
        assertTrue(MainActivity.listAsync.isEmpty());
    }

    /** The progress screen as the notification of download id opens it (create() leaves the
     *  main looper alone, so the download has not ended). */
    private DownloadTask progressScreen(int id) {
        return Robolectric.buildActivity(DownloadTask.class, progressIntent(id)).create().get();
    }

    /** Checks, after the main looper ran, that the download never ended and left nothing. */
    private void assertCancelled(MainActivity.DownloadAsync task, int id, String title) {
        // The looper runs first, so any onPostExecute still queued would show up here if
        // cancelling had not stopped it.
        idle();
        assertTrue(task.isCancelled());
        assertTrue(MainActivity.listAsync.isEmpty());
        assertFalse(file(title).exists());
        assertNull(shadowOf(nm).getNotification(id));
    }

    @Test
    public void progressScreenDeletesItsDownload() throws Exception {
        int id = download("clip");
        MainActivity.DownloadAsync task = run();
        DownloadTask screen = progressScreen(id);
        assertEquals("clip", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(1, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());
        // The screen's delete button must cancel its own download and close the screen.
        screen.findViewById(R.id.img_delete).performClick();
        assertCancelled(task, id, "clip");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void progressScreenDeletesAll() throws Exception {
        int first = download("one");
        download("two");
        MainActivity.DownloadAsync task = run();
        // The second download, "two", must be cancelled too, although the screen was opened for
        // "one".
        MainActivity.DownloadAsync other = MainActivity.listAsync.get(1).getAsync();
        DownloadTask screen = progressScreen(first);
        assertEquals("one", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        screen.findViewById(R.id.img_deleteall).performClick();
        assertCancelled(task, first, "one");
        assertTrue(other.isCancelled());
        // No notification may remain for either download.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void rowDeleteButtonCancelsThatRow() throws Exception {
        int id = download("clip");
        MainActivity.DownloadAsync task = run();
        ListView list = progressScreen(id).findViewById(R.id.listView);
        // getView builds row 0 directly, so its delete button can be clicked without laying out
        // the list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_delete1).performClick();
        assertCancelled(task, id, "clip");
        // Cancelling from a row keeps the row and marks it Failed.
        assertEquals("Failed", status(0));
    }

    @Test
    public void openProgressScreenFollowsTheRowToDownloadedAndOpensTheFiles() throws Exception {
        int id = download("clip");
        // The intent is built by hand with the extras the progress screen reads. The screen is
        // fully set up before run, so it is already open when the download ends.
        Intent intent = new Intent(app, DownloadTask.class).putExtra("id", id).putExtra("title", "clip")
                .putExtra("pathVideo", file("clip").getPath());
        ListView list = Robolectric.buildActivity(DownloadTask.class, intent).setup().get().findViewById(R.id.listView);
        run();
        idle();
        assertTrue(MainActivity.downloadingListModelArrayList.get(0).getProgress() > 50);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Downloaded", ((TextView) row.findViewById(R.id.txt_Download)).getText().toString());
        // A tap on a finished row must open the downloaded files screen.
        row.findViewById(R.id.li_main).performClick();
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelBroadcastStopsOnlyTheNamedDownload() throws Exception {
        int id = download("clip");
        // The broadcast names the file by its path, and its id extra decides which download is
        // cancelled.
        Intent cancel = new Intent("action.cancel.notification").putExtra("pathVideo", file("clip").getPath());
        // id + 1 belongs to no download, so this broadcast must leave the download running.
        app.sendBroadcast(new Intent(cancel).putExtra("id", id + 1));
        idle();
        assertEquals(1, MainActivity.listAsync.size());
        assertFalse(MainActivity.listAsync.get(0).getAsync().isCancelled());

        // This broadcast is delivered only at the next looper run. run() therefore finishes the
        // copy first and the file exists; the idle in assertCancelled then delivers the broadcast,
        // which must cancel the task and remove its file and notification.
        app.sendBroadcast(new Intent(cancel).putExtra("id", id));
        MainActivity.DownloadAsync task = run();
        assertTrue(file("clip").exists());
        assertCancelled(task, id, "clip");
    }
}
