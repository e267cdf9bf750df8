/*
 * Checks that the start-up page choice and the save-history switch take effect once saved: a later
 * MainActivity start opens the chosen page, and history records pages only while the switch is on.
 * Each check opens a fresh SettingsActivity, changes its widgets and saves through save, which
 * also asserts that the screen closed. Reopening the screen afterwards shows the values it stored.
 */
package lorberel.hdvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import lorberel.hdvideodownloader.appcontroller.database.HisBookHelper;
import lorberel.hdvideodownloader.model.URLItem;
import lorberel.hdvideodownloader.ui.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class SettingsTest extends AppTest {
    /**
     * setup drives the activity through create, start and resume, so its widgets show the stored
     * values before a test reads or changes them.
     */
    private static SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void save(SettingsActivity settings) {
        settings.findViewById(R.id.btn_save).performClick();
        // Save must close the screen; a false value here means the click did not reach the save
        // handler.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void homePageOpensAtTheNextStartAndIsShownAgain() throws Exception {
        web.page("/home", "<html></html>");
        SettingsActivity settings = openSettings();
        ((RadioGroup) settings.findViewById(R.id.rg_start_up_page)).check(R.id.rb_home_page);
        ((EditText) settings.findViewById(R.id.et_home_page_url)).setText(web.url("/home"));
        save(settings);

        // A new MainActivity is started after saving, so it starts with the saved choice.
        startMain();
        waitFor(() -> web.url("/home").equals(lastLoadedUrl()));

        settings = openSettings();
        // A freshly opened screen shows both the saved radio choice and the saved URL.
        assertEquals(R.id.rb_home_page, ((RadioGroup) settings.findViewById(R.id.rg_start_up_page)).getCheckedRadioButtonId());
        assertEquals(web.url("/home"), ((EditText) settings.findViewById(R.id.et_home_page_url)).getText().toString());
    }

    @Test
    public void lastPageOpensAtTheNextStart() throws Exception {
        web.page("/last", "<html></html>");
        // The first session finishes /last and is then torn down, leaving a page that a later
        // "last page" start can reopen.
        ActivityController<?> first = startMain();
        finishPage(web.url("/last"));
        first.pause().stop().destroy();

        SettingsActivity settings = openSettings();
        ((RadioGroup) settings.findViewById(R.id.rg_start_up_page)).check(R.id.rb_last_page);
        save(settings);

        startMain();
        waitFor(() -> web.url("/last").equals(lastLoadedUrl()));
    }

    @Test
    public void historyIsSavedOnlyWhileTheSettingIsOn() throws Exception {
        SettingsActivity settings = openSettings();
        CheckBox saveHistory = settings.findViewById(R.id.cb_save_history);
        // The switch is on by default.
        assertTrue(saveHistory.isChecked());
        saveHistory.setChecked(false);
        save(settings);
        ActivityController<?> main = startMain();
        // Finished while the switch is off; the final assertion shows it was not stored.
        finishPage("http://off.example/");
        // A new screen shows the switch off, so the off value was saved.
        assertFalse(((CheckBox) openSettings().findViewById(R.id.cb_save_history)).isChecked());

        settings = openSettings();
        ((CheckBox) settings.findViewById(R.id.cb_save_history)).setChecked(true);
        save(settings);
        // The running MainActivity goes through pause and resume instead of being rebuilt, and the
        // setting turned back on is expected to apply from then on.
        main.pause().resume();
        finishPage("http://on.example/");

        List<URLItem> history = HisBookHelper.getInstance(RuntimeEnvironment.getApplication()).getHistory();
        // Only the page finished while the switch was on is in history.
        assertEquals(1, history.size());
        assertEquals("http://on.example/", history.get(0).getUrl());
    }
}
