package lorberel.hdvideodownloader.appcontroller.util;

/**
 * A suggested site: the name shown in the grid and the address it opens.
 */
public class Suggestions {
    private String name;
    private String url;

    public Suggestions(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
