/*
 * Checks DownloadActivity against a real folder. setUp writes one.mp4 and notes.txt with the same
 * random bytes, so only the video should be listed, and then opens the screen. The tests tap the
 * first row to play it, use its popup menu to delete, share and rename, and check the warnings for
 * a blank name and for a file that is already gone. The helpers reach the menu through
 * ShadowPopupMenu and reach the rename field as the first child of the dialog's view.
 */
package lorberel.hdvideodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import lorberel.hdvideodownloader.appcontroller.util.FileUtils;
import lorberel.hdvideodownloader.ui.DownloadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The downloaded files screen, its play tap and its row menu. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedFilesTest {
    private File folder, video;
    private DownloadActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        folder = FileUtils.getInstance(RuntimeEnvironment.getApplication()).getVideoFolder();
        // Asserting mkdirs makes setUp fail if the folder already exists when the test starts.
        assertTrue(folder.mkdirs());
        byte[] bytes = new byte[200_000];
        new Random(11).nextBytes(bytes);
        video = new File(folder, "one.mp4");
        Files.write(video.toPath(), bytes);
        // A non-video file in the same folder, which the screen must leave out.
        Files.write(new File(folder, "notes.txt").toPath(), bytes);
        screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        list = screen.findViewById(R.id.lv_download);
    }

    private View row(int id) {
        // Always looks inside the first laid-out row, getChildAt(0).
        return list.getChildAt(0).findViewById(id);
    }

    /** Opens the first row's menu and picks item. */
    private void menu(int item) {
        row(R.id.iv_studio_settings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item, just as a tap on that menu item would
        // call it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Renames the first row through the menu's dialog, typing name. */
    private void rename(String name) {
        menu(R.id.rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the work behind the positive button is done before files and
        // names are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String name() {
        return ((TextView) row(R.id.tv_studio_name)).getText().toString();
    }

    @Test
    public void listsTheVideosAndPlaysOnTap() {
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("one", name());
        // The thumbnail and the info area must both start the same play intent.
        for (int tap : new int[]{R.id.iv_studio_thumb, R.id.ll_studio_info}) {
            row(tap).performClick();
            Intent play = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            assertEquals(video.getPath(), play.getDataString());
            // The intent carries the file path as data with the generic video type, so any video
            // player can match it.
            assertEquals("video/*", play.getType());
        }
    }

    @Test
    public void playWithoutAnAppSaysCannotOpen() {
        // checkActivities(true) makes startActivity throw when no activity matches, and the screen
        // is expected to answer with the cannot_open toast.
        shadowOf(screen.getApplication()).checkActivities(true);
        row(R.id.iv_studio_thumb).performClick();
        assertEquals(screen.getString(R.string.cannot_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuDeletesTheFileAndRow() {
        menu(R.id.del);
        assertFalse(video.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void menuSharesTheFileOfItsOwnRow() throws Exception {
        // A second file gives two rows, so the test checks that share uses its own row's file; the
        // screen is rebuilt so that it lists the new file.
        Files.write(new File(folder, "two.mp4").toPath(), new byte[10]);
        screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        list = screen.findViewById(R.id.lv_download);
        assertEquals(2, list.getChildCount());
        menu(R.id.share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The expected file is built from the name the first row shows, since listFiles gives no
        // fixed order.
        assertEquals(Uri.fromFile(new File(folder, name() + ".mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void menuRenamesTheFileAndRow() {
        rename("two");
        assertFalse(video.exists());
        assertTrue(new File(folder, "two.mp4").exists());
        assertEquals("two", name());
    }

    @Test
    public void emptyNameOnlyWarns() {
        // A name made only of spaces counts as empty, so nothing is renamed and the old name
        // stays.
        rename("  ");
        assertEquals(screen.getString(R.string.war_new_name), ShadowToast.getTextOfLatestToast());
        assertTrue(video.exists());
        assertEquals("one", name());
    }

    @Test
    public void refusedDeleteOrRenameSaysSo() {
        // The file is deleted outside the screen, so both the app's delete and its rename fail and
        // the row stays.
        assertTrue(video.delete());
        menu(R.id.del);
        assertEquals(screen.getString(R.string.cannot_delete) + "one", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        rename("two");
        // The message is cannot_rename followed by " one to two".
        assertEquals(screen.getString(R.string.cannot_rename) + " one to two", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder, "two.mp4").exists());
    }
}
