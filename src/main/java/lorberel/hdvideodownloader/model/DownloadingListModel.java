/*
 * Holds the changing state of one download-list row: an id, a progress value, a title, a status
 * string and the video path, each with a plain getter and setter. The tests follow a download by
 * reading getStatus and getProgress from MainActivity's downloadingListModelArrayList.
 */
package lorberel.hdvideodownloader.model;

/**
 * One row of the download list. The status is "Downloading", "Downloaded" or "Failed".
 */
public class DownloadingListModel {
    private int id;
    private int progress;
    private String title;
    private String status;
    private String videopath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVideopath() {
        return videopath;
    }

    public void setVideopath(String videopath) {
        this.videopath = videopath;
    }
}
