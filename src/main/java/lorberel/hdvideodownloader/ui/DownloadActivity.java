/*
 * Builds the download screen's rows by scanning the app's video folder once in onCreate. It keeps
 * only files with a known video extension and splits each name at its last dot into the
 * VideoFile's name and type.
 */
package lorberel.hdvideodownloader.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import lorberel.hdvideodownloader.R;
import lorberel.hdvideodownloader.appcontroller.adapter.ListViewDownloadAdapter;
import lorberel.hdvideodownloader.appcontroller.util.FileUtils;
import lorberel.hdvideodownloader.model.VideoFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the video files in the app's folder; play, share, delete and rename are the adapter's.
 */
public class DownloadActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        ArrayList<VideoFile> listVideos = new ArrayList<>();
        // listFiles gives null when the folder is missing or cannot be read, so the screen then
        // shows an empty list instead of failing.
        File[] files = FileUtils.getInstance(this).getVideoFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                // dot > 0 skips names that start with a dot or have none, and the match ignores
                // case; e.g. "movie.v1.MP4" gives name "movie.v1" and type "MP4".
                if (file.isFile() && dot > 0 && name.substring(dot + 1).matches("(?i)mp4|3gp|webm|mkv|mov")) {
                    listVideos.add(new VideoFile(name.substring(0, dot), file.getPath(), name.substring(dot + 1)));
                }
            }
        }
        ((ListView) findViewById(R.id.lv_download)).setAdapter(new ListViewDownloadAdapter(this, listVideos));
    }
}
