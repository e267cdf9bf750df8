// Stand-in for the Facebook Audience Network SDK, which no registry here serves: only the members
// that the app calls. It never has an ad.
package com.facebook.ads;

public interface Ad {
}
