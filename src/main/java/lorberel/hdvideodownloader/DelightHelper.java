/*
 * Application subclass that runs when the process starts: it installs a VM StrictMode policy and
 * checks for the Audience Network ads process. It also carries app-wide public static strings: a
 * test device hash, a banner placement id, a developer store page URL and consent text.
 */
package lorberel.hdvideodownloader;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import com.facebook.ads.AudienceNetworkAds;

public class DelightHelper extends Application {

    public static String HASH_ID = "YOUR_TEST_DEVICE_HASH_ID";
    public static String appName;

    /**
     *  ****** ADS MODE FACEBOOK ******
     *
     *  ADS_FACEBOOK_BANNER_ID BANNER
     */

    public static String ADS_FACEBOOK_BANNER_ID ="YOUR_FACEBOOK_BANNER_PLACEMENT_ID";



    public static String more_url = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
    /**
     * Built once, when the class is initialized, so it holds appName's value at that moment;
     * assigning appName later does not change this string.
     */
    public static final String desc_data = "You can change your choice anytime for " + appName + " in the app settings." +
            "Our partners collect data and use cv_all_medic_search unique identifier on your device to show you ads.";

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            builder.detectFileUriExposure();

        if (AudienceNetworkAds.isInAdsProcess(this)) {
            return;
        }
    }

}
