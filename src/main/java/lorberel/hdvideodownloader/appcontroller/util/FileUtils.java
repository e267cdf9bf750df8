package lorberel.hdvideodownloader.appcontroller.util;

import android.content.Context;
import android.os.Environment;

import lorberel.hdvideodownloader.digitalwindtoolappsdata.constant.Glob;

import java.io.File;
import java.io.IOException;

/**
 * The app's video folder on external storage, and the files in it.
 */
public class FileUtils {
    private static FileUtils instance;

    public static synchronized FileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    public File getVideoFolder() {
        return new File(Environment.getExternalStorageDirectory(), Glob.app_name);
    }

    /**
     * The file for a video named title with the extension ext (".mp4"); the same title gives the
     * same path. The folder is made when missing.
     */
    public File createVideoFileWithName(String title, String ext) throws IOException {
        File folder = getVideoFolder();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot make " + folder);
        }
        return new File(folder, title.replace('/', '_') + ext);
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
