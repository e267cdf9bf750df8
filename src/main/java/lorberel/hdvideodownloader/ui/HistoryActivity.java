/*
 * Shows the saved history in a list and lets the user clear it. The list given to the adapter is
 * kept in a field, so clearing it in place and notifying the adapter empties the screen without a
 * new query.
 */
package lorberel.hdvideodownloader.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import lorberel.hdvideodownloader.R;
import lorberel.hdvideodownloader.appcontroller.adapter.ListViewHisBookAdapter;
import lorberel.hdvideodownloader.appcontroller.database.HisBookHelper;
import lorberel.hdvideodownloader.model.URLItem;

import java.util.ArrayList;

/**
 * Lists the visited pages. A tap returns the URL to MainActivity; history can be cleared.
 */
public class HistoryActivity extends AppCompatActivity {
    /**
     * The same list object the adapter shows; it has to be changed in place, not replaced, for
     * notifyDataSetChanged to show the change.
     */
    private ArrayList<URLItem> listHistory;
    private ListViewHisBookAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        listHistory = HisBookHelper.getInstance(this).getHistory();
        adapter = new ListViewHisBookAdapter(this, listHistory);
        ((ListView) findViewById(R.id.lv_history)).setAdapter(adapter);
        findViewById(R.id.btn_clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored history is deleted first, then the shown copy is cleared, so the
                // screen matches the database.
                HisBookHelper.getInstance(HistoryActivity.this).deleteAllHistory();
                listHistory.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }
}
