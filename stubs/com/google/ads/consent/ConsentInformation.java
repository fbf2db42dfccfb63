/* Stand-in for Google's Consent SDK, which no registry here serves: only the members that the app calls. */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/** Keeps the status that the consent form last stored on the device; with no consent server the location is unknown. */
public class ConsentInformation {

    private static final String PREFS_NAME = "consent_stand_in";
    private static final String STATUS_KEY = "consent_status";

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Answers on the main thread: a blank publisher id fails, else the stored status is reported. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String publisherId : publisherIds) {
                if (publisherId == null || publisherId.trim().isEmpty()) {
                    listener.onFailedToUpdateConsentInfo("Invalid publisher id");
                    return;
                }
            }
            listener.onConsentInfoUpdated(getConsentStatus());
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }

    void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString(STATUS_KEY, consentStatus.name()).apply();
    }
}
