/*
 * Activity that shows one download's title and progress, taken from its launching intent and from
 * MainActivity. Below them it lists every download, backed by MainActivity's shared list. Both
 * buttons work on MainActivity.listAsync. Delete cancels and removes the entry with this screen's
 * id, deletes its file and notification, and leaves the screen. Delete-all cancels and removes
 * every entry, clears all notifications and leaves. The adapter is kept static so row handlers can
 * refresh it.
 */
package lorberel.hdvideodownloader.appcontroller;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lorberel.hdvideodownloader.R;
import lorberel.hdvideodownloader.appcontroller.adapter.ListViewAdapter;
import lorberel.hdvideodownloader.appcontroller.util.FileUtils;
import lorberel.hdvideodownloader.ui.MainActivity;

public class DownloadTask extends AppCompatActivity {
    public static ListView listView;
    public static ProgressBar progress_horizontal;
    /**
     * Static so that ListViewAdapter's row delete handler can call notifyDataSetChanged on it; it
     * stays null until onCreate here has run.
     */
    public static ListViewAdapter adapter;
    ImageView img_delete, img_deleteall;
    TextView txt_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_task);
        img_delete=findViewById(R.id.img_delete);
        txt_title=findViewById(R.id.txt_title);
        progress_horizontal=findViewById(R.id.progress_horizontal);
        img_deleteall=findViewById(R.id.img_deleteall);
        listView=findViewById(R.id.listView);

        Log.e("pause","yes");
        final NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The launching intent must carry extras; a missing id reads as 0 and missing strings read
        // as null.
        final int id = getIntent().getExtras().getInt("id");
        final int progess = MainActivity.progess;
        final String pathVideo = getIntent().getExtras().getString("pathVideo");
        String title = getIntent().getExtras().getString("title");
        // The adapter wraps MainActivity's list itself rather than a copy, so changes to that list
        // appear here after notifyDataSetChanged.
        adapter = new ListViewAdapter(getApplicationContext(),MainActivity.downloadingListModelArrayList);
        listView.setAdapter(adapter);
        txt_title.setText(title);
        progress_horizontal.setProgress(progess);

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An entry matches when its id equals the id from the intent; cancel(true) is
                // called on its task before the entry is dropped from the shared list.
                for (int i=0;i<MainActivity.listAsync.size();i++) {
                    Log.e("pause ids","no"+id);
                    if (MainActivity.listAsync.get(i).getId()==id) {
                        MainActivity.listAsync.get(i).getAsync().cancel(true);
                        MainActivity.listAsync.remove(i);
                        FileUtils.deleteFile(pathVideo);
                        mNotifyManager.cancel(id);
                        Log.e("pause==","no");
                        onBackPressed();
                    }
                }
                onBackPressed();
            }
        });
        img_deleteall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < MainActivity.listAsync.size(); i++) {
                    MainActivity.listAsync.get(i).getAsync().cancel(true);
                    MainActivity.listAsync.remove(i);
                    // the next entry has shifted into the removed slot
                    i--;
                    // pathVideo is this screen's file only, so the other cancelled tasks keep
                    // their files.
                    FileUtils.deleteFile(pathVideo);
                    Log.e("pause==","no");
                    // cancelAll clears every notification this app has posted, not only the one
                    // for this download.
                    mNotifyManager.cancelAll();
                    Log.e("pause","no");
                    onBackPressed();
                }
            }
        });
        for (int i=0;i<MainActivity.listAsync.size();i++) {
            Log.e("pause ids","no"+id);
        }
    }

}
