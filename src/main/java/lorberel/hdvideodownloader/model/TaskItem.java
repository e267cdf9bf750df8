/*
 * Plain holder pairing a MainActivity.DownloadAsync task with an integer id; both values are set
 * in the constructor and can be replaced through setters, with no null checks or validation.
 */
package lorberel.hdvideodownloader.model;

import lorberel.hdvideodownloader.ui.MainActivity;

public class TaskItem {
    private MainActivity.DownloadAsync async;
    private int id;

    public TaskItem(MainActivity.DownloadAsync async, int id) {
        this.async = async;
        this.id = id;
    }

    public MainActivity.DownloadAsync getAsync() {
        return async;
    }

    public void setAsync(MainActivity.DownloadAsync async) {
        this.async = async;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
