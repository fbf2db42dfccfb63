/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that the app calls. */
package com.google.ads.mediation.admob;

/** The AdMob adapter; the app names its class as the key of a request's network extras. */
public class AdMobAdapter {
}
