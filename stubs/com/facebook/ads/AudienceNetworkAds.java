// Stand-in for the Facebook Audience Network SDK, which no registry here serves: only the members
// that the app calls. It never has an ad.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * The stand-in runs no ads process, so the app's own process is never one.
     */
    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
