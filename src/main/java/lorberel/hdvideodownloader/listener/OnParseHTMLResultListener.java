/*
 * Callback contract through which an HTML parse reports either the videos it found or a failure
 * message.
 */
package lorberel.hdvideodownloader.listener;

import lorberel.hdvideodownloader.model.URLVideo;

import java.util.ArrayList;

public interface OnParseHTMLResultListener {
    void onParseSuccess(ArrayList<URLVideo> urlVideos);

    void onParseFail(String message);
}
