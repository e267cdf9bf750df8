package lorberel.hdvideodownloader.model;

/**
 * A downloaded file: its name without the extension, its path, and its type (the extension).
 */
public class VideoFile {
    private String name;
    private String path;
    private String type;

    public VideoFile(String name, String path, String type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    /**
     * The name cut to length characters, with "..." when it was longer.
     */
    public String getNameByLength(int length) {
        return name.length() > length ? name.substring(0, length) + "..." : name;
    }
}
