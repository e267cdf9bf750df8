package lorberel.hdvideodownloader.appcontroller.util;

import lorberel.hdvideodownloader.model.URLVideo;

import java.util.ArrayList;

public class MyArrayList {
    /**
     * True when a video with the same address is already in the list.
     */
    public static boolean CheckExist(ArrayList<URLVideo> list, URLVideo video) {
        for (URLVideo item : list) {
            if (item.getUrl().equals(video.getUrl())) {
                return true;
            }
        }
        return false;
    }
}
