/*
 * Turns a Vimeo page address into a map of progressive streams. A regex takes the numeric id, get
 * downloads the player's config JSON over HTTP, and the loop copies each entry's quality and url
 * into a VimeoVideo. The single shared instance keeps no per-call state. Each fetch starts a new
 * thread, so the listener runs off the main thread and must pass any UI work back to it.
 */
package lorberel.hdvideodownloader.vimeoextractor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the video id from a Vimeo page address, fetches the player's configuration JSON and hands
 * its progressive files, quality to address, to the listener. The work runs on its own thread.
 */
public class VimeoExtractor {
    /**
     * The configuration address is this, the video id and "/config".
     */
    public static String configBaseUrl = "https://player.vimeo.com/video/";
    private static final Pattern VIDEO_ID = Pattern.compile("vimeo\\.com/(?:[^?#]*/)?(\\d+)");
    private static VimeoExtractor instance;

    public static synchronized VimeoExtractor getInstance() {
        if (instance == null) {
            instance = new VimeoExtractor();
        }
        return instance;
    }

    /**
     * The second parameter is not used.
     */
    public void fetchVideoWithURL(final String url, String unused, final OnVimeoExtractionListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Matcher matcher = VIDEO_ID.matcher(url);
                    if (!matcher.find()) {
                        throw new IllegalArgumentException("No Vimeo video id in " + url);
                    }
                    JSONObject config = new JSONObject(get(configBaseUrl + matcher.group(1) + "/config"));
                    // A missing key, or a "progressive" value that is not an array, throws a
                    // JSONException, which the catch passes on to onFailure.
                    JSONArray files = config.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
                    VimeoVideo video = new VimeoVideo();
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject file = files.getJSONObject(i);
                        // The map is keyed by quality, so a repeated quality keeps the last url;
                        // an empty array gives an empty map, which still goes to onSuccess.
                        video.getStreams().put(file.getString("quality"), file.getString("url"));
                    }
                    listener.onSuccess(video);
                } catch (Exception e) {
                    // Any failure ends up here, whether it is a bad address, a bad HTTP status or
                    // bad JSON, and so does an exception thrown by onSuccess itself. Nothing is
                    // rethrown, so the thread just ends.
                    listener.onFailure(e);
                }
            }
        }.start();
    }

    private static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Any status other than 200 fails the whole fetch before the body is read.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
        }
        try (InputStream input = connection.getInputStream()) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read returns -1 at the end of the stream.
            for (int count; (count = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, count);
            }
            // The body is always decoded as UTF-8, whatever charset the server names.
            return output.toString("UTF-8");
        }
    }
}
