package lorberel.hdvideodownloader.appcontroller.util;

/**
 * A suggested site: the name shown in the grid and the address it opens.
 */
public class Suggestions {
    private String mName;
    private String url;

    public Suggestions(String mName, String url) {
        this.mName = mName;
        this.url = url;
    }

    public String getmName() {
        return mName;
    }

    public String getUrl() {
        return url;
    }
}
