package lorberel.hdvideodownloader.vimeoextractor;

import java.util.HashMap;
import java.util.Map;

/**
 * The progressive streams of one Vimeo video, by quality such as "720p".
 */
public class VimeoVideo {
    private final Map<String, String> streams = new HashMap<>();

    public Map<String, String> getStreams() {
        return streams;
    }
}
