/*
 * Holds app-wide static values shared across the app: fixed name and link strings, a shared file
 * list, a song position index and four audio folder paths built from the app name.
 */
package lorberel.hdvideodownloader.digitalwindtoolappsdata.constant;

import java.util.ArrayList;

public class Glob {
    public static final String Edit_Folder_name = "Mobile Number Tracker";
    public static int appID = 226;
    public static String app_name = "Hd Video Downloader";
    public static String app_link = "https://play.google.com/store/apps/details?id=lorberel.hdvideodownloader";
    public static String privacy_link = "https://privacy.example/";
    public static String acc_link = "https://play.google.com/store/apps/developer?id=Example+Developer";
    public static String GSM_link = "http://backend.example/appadmin/service/storeGCM/example_developer";
    public static ArrayList<String> fileList = new ArrayList<>();
    /**
     * Built once from app_name when the class is initialized, giving "Hd Video
     * Downloader/media/audio/music/"; later changes to app_name do not update this or the three
     * paths below.
     */
    public static String musicPath = app_name + "/media/audio/music/";
    public static String alarmPath = app_name + "/media/audio/alarms/";
    public static String notificationPath = app_name + "/media/audio/notifications/";
    public static String ringtonePath = app_name + "/media/audio/ringtones/";

    public static int songPosition = 0;

}
