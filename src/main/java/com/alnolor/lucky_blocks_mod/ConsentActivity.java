package com.alnolor.lucky_blocks_mod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Start-up gate that settles the personalized-ads choice, stores it in the same preferences
 * LuckyBlockActivity reads, then opens MainActivity.
 */
public class ConsentActivity extends AppCompatActivity {

	/**
	 * Name and key must match LuckyBlockActivity, which reads this value with the same inversion.
	 */
	public static final String PREFS_NAME = "x3g67w2tnwjbp";
	private static final String PERSONALIZED_KEY = "u3fjzdr4uczzzcn";
	private ConsentForm consentForm;

	/**
	 * Store the user's personalized ads choice and open the main screen.
	 * @param isPersonalized whether the user agreed to personalized ads
	 */
	private void saveChoiceAndOpenMain(boolean isPersonalized) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Stored inverted: true means non-personalized ads.
		editor.putBoolean(PERSONALIZED_KEY, !isPersonalized).commit();

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Create a Google Consent form to get a personalized ads choice from the user.
	 */
	private void showConsentForm() {
		URL privacyUrl = null;
		try {
			privacyUrl = new URL(getString(R.string.fsne1l7b5id));
		} catch (MalformedURLException e) {
		}
		consentForm = new ConsentForm.Builder(this, privacyUrl).withListener(new ConsentFormListener() {
			@Override
			public void onConsentFormLoaded() {
				consentForm.show();
			}

			@Override
			public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
				if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
					// Save as "User agreed to receive personalized ads".
					saveChoiceAndOpenMain(true);
				} else {
					// Save as "User didn't agree or dismiss the consent form".
					saveChoiceAndOpenMain(false);
				}
			}

			@Override
			public void onConsentFormOpened() {
			}

			@Override
			public void onConsentFormError(String errorDescription) {
				// A form error still moves on to the main screen, defaulting to non-personalized
				// ads.
				saveChoiceAndOpenMain(false);
			}
		}).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
		consentForm.load();
	}

	/**
	 * Request the consent status from Google and store the user's ads choice accordingly, asking the user if it is unknown.
	 */
	private void requestConsentStatus() {
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		consentInformation.requestConsentInfoUpdate(new String[] {getString(R.string.hsnxn7cuc)},
				new ConsentInfoUpdateListener() {
					@Override
					public void onConsentInfoUpdated(ConsentStatus consentStatus) {
						// Outside the EEA (known location) personalized ads are saved without
						// asking.
						if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
							// Only UNKNOWN shows the form; the other two statuses skip it and go
							// straight on.
							switch (consentStatus) {
								case UNKNOWN:
									showConsentForm();
									break;
								case PERSONALIZED:
									saveChoiceAndOpenMain(true);
									break;
								case NON_PERSONALIZED:
									saveChoiceAndOpenMain(false);
									break;
							}
						} else {
							saveChoiceAndOpenMain(true);
						}
					}

					@Override
					public void onFailedToUpdateConsentInfo(String errorDescription) {
						// A failed status lookup still opens the main screen, with
						// non-personalized ads.
						saveChoiceAndOpenMain(false);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jrevn57vwni8);
		requestConsentStatus();
	}
}
