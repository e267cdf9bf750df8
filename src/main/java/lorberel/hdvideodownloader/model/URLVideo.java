package lorberel.hdvideodownloader.model;

/**
 * A video found on a page: its address and a size label such as "2.5 MB" or "720p".
 */
public class URLVideo {
    private String url;
    private String size;

    public URLVideo(String url, String size) {
        this.url = url;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }
}
