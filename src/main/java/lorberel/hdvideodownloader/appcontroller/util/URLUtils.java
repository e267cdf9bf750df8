package lorberel.hdvideodownloader.appcontroller.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLUtils {
    /**
     * Typed text to an address: trimmed, with http:// added where no scheme is given.
     */
    public static String stdUrl(String text) {
        String url = text.trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * A web search for the text.
     */
    public static String getGoogleSearchUrl(String text) {
        try {
            return "https://www.google.com/search?q=" + URLEncoder.encode(text.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
