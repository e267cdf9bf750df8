/*
 * Loads the three saved settings into a radio group, a text field and a checkbox when the screen
 * is created. On Save it writes them back in one editor and closes the screen. The start-up choice
 * is stored as the checked button's position within the group, so it depends on the child order in
 * the layout.
 */
package lorberel.hdvideodownloader.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import lorberel.hdvideodownloader.R;

/**
 * Shows and saves the settings that MainActivity reads: the start-up page (0 blank, 1 home page,
 * 2 last page), the home page's address and whether history is saved (1 or 0).
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The file name and the keys below must match the names used by the code that reads the
        // settings; a mismatch silently gives that code its defaults.
        final SharedPreferences prefs = getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE);
        final RadioGroup rgStartUp = findViewById(R.id.rg_start_up_page);
        final EditText etHomePage = findViewById(R.id.et_home_page_url);
        final CheckBox cbSaveHistory = findViewById(R.id.cb_save_history);
        // The group's buttons stand in the order of the values.
        rgStartUp.check(rgStartUp.getChildAt(prefs.getInt("settings_start_up_page", 0)).getId());
        // With no saved value the home page field starts empty.
        etHomePage.setText(prefs.getString("settings_home_page_url", ""));
        // With no saved value, history saving defaults to on (1).
        cbSaveHistory.setChecked(prefs.getInt("settings_save_history", 1) == 1);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // indexOfChild gives the checked button's position; e.g. a check on the third
                // button gives 2, which is stored as "last page".
                int startUpPage = rgStartUp.indexOfChild(findViewById(rgStartUp.getCheckedRadioButtonId()));
                // apply puts the values in memory at once and writes the file in the background,
                // so finish can follow without waiting.
                prefs.edit()
                        .putInt("settings_start_up_page", startUpPage)
                        .putString("settings_home_page_url", etHomePage.getText().toString().trim())
                        .putInt("settings_save_history", cbSaveHistory.isChecked() ? 1 : 0)
                        .apply();
                finish();
            }
        });
    }
}
