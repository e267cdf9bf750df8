/*
 * Fills the bookmarks list once, when the screen is created, with the bookmark entries from the
 * shared helper; taps are handled by the list adapter.
 */
package lorberel.hdvideodownloader.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import lorberel.hdvideodownloader.R;
import lorberel.hdvideodownloader.appcontroller.adapter.ListViewHisBookAdapter;
import lorberel.hdvideodownloader.appcontroller.database.HisBookHelper;

/**
 * Lists the bookmarks. A tap returns the URL to MainActivity.
 */
public class BookmarksActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so the lv_bookmarks lookup finds the list; bookmarks are read
        // only here, so new ones show only when the screen is created again.
        setContentView(R.layout.activity_bookmarks);
        ((ListView) findViewById(R.id.lv_bookmarks)).setAdapter(
                new ListViewHisBookAdapter(this, HisBookHelper.getInstance(this).getBookmarks()));
    }
}
