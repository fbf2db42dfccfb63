/*
 * Shows a chosen level's image, runs a simulated progress bar on a background thread and, after
 * the user taps continue, opens PreviewActivity with the same level key, showing an interstitial
 * ad first when one has loaded. The ad's dismiss callback and the overridden finish share the
 * shouldOpenNext flag, which decides whether closing the ad opens the next screen or closes this
 * one. Ads are requested personalized or not according to a flag kept in shared preferences, which
 * the consent form rewrites. The interstitial is requested on each resume while none is held, and
 * the banner is requested only after that request succeeds or fails.
 */
package com.alnolor.lucky_blocks_mod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Splash screen for one level: shows its image, runs a fake progress bar, then opens PreviewActivity
 * for the same level, with an interstitial ad shown before leaving when one is loaded.
 */
public class SplashActivity extends AppCompatActivity {
	/**
	 * Shared between the background counting thread and runnables posted to the UI thread; reset
	 * to 0 after each run and on continue.
	 */
	private int progress = 0;
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Created while the activity is constructed, so it posts onto the main thread's looper; the
	 * counting thread uses it for every view update.
	 */
	private Handler uiHandler = new Handler();
	private Button startButton;
	private Button continueButton;
	String selectedLevel;
	// AdMob Ads
	private InterstitialAd interstitialAd;
	private AdView bannerAd;
	private boolean personalizedAds;
	private ConsentForm consentForm;
	/**
	 * True only after continue is tapped; finish clears it so that the ad dismissal that follows
	 * closes the activity instead of opening PreviewActivity.
	 */
	private boolean shouldOpenNext;
	public static final String prefsFileName = "x3g67w2tnwjbp";
	private static final String personalizedAdsPrefKey = "u3fjzdr4uczzzcn";



	/**
	 * Called from both interstitial load callbacks, so the banner stays hidden until the
	 * interstitial request has finished either way.
	 */
	private void loadBannerAd() {
		AdRequest adRequest;
		if (personalizedAds) {
			adRequest = new AdRequest.Builder().build();
		} else {
			Bundle extras = new Bundle();
			// With personalization off, the npa extra asks the AdMob adapter for non-personalized
			// ads.
			extras.putString("npa", "1");
			adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		}
		bannerAd.loadAd(adRequest);
		bannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				bannerAd.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {

			}
		});
	}

	/**
	 * Hides the banner so it is not left showing behind the full-screen ad; with no loaded ad it
	 * moves on at once.
	 */
	private void showInterstitialAd() {
		bannerAd.setVisibility(View.GONE);
		if (interstitialAd != null) {
			interstitialAd.show(this);
		} else {
			goToNextScreen();
		}
	}

	/**
	 * Reached from continue, either directly or after the ad is dismissed, and from the ad
	 * callbacks after finish; the flag picks the outcome. Starting PreviewActivity leaves this
	 * activity on the back stack.
	 */
	private void goToNextScreen() {
		if (shouldOpenNext) {
			Intent intent = new Intent(this, PreviewActivity.class);

			intent.putExtra("xrponbyngepo", selectedLevel);
			startActivity(intent);
		} else {
			finish();
		}
	}

	/**
	 * Trace when leaving with an ad loaded: finish shows the ad, the show callback nulls the
	 * field, dismissal calls goToNextScreen, which with the flag false calls finish again, and
	 * this time super.finish runs.
	 */
	@Override
	public void finish() {
		shouldOpenNext = false;
		bannerAd.setVisibility(View.GONE);
		if (interstitialAd != null) {
			interstitialAd.show(this);
		} else {
			super.finish();
		}
	}

	// The stored flag is true when the user did not choose personalized ads
	private void savePersonalizedAdsChoice(boolean result) {
		final SharedPreferences prefs = getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The value is inverted on purpose: true is stored when the user declined personalized
		// ads, and onCreate reads a missing value as true too.
		editor.putBoolean(personalizedAdsPrefKey, !result).commit();
		personalizedAds = result;
	}

	private void showConsentForm() {
		URL privacyUrl = null;
		try {
			// If the string is not a valid URL, the exception is swallowed and the builder
			// receives null.
			privacyUrl = new URL(getString(R.string.fsne1l7b5id));
		} catch (MalformedURLException e) {
		}
		consentForm = new ConsentForm.Builder(this, privacyUrl)
				.withListener(new ConsentFormListener() {
					@Override
					public void onConsentFormLoaded() {
						// Consent form loaded successfully.
						consentForm.show();
					}

					@Override
					public void onConsentFormOpened() {
						// Consent form was displayed.
					}

					@Override
					public void onConsentFormClosed(
							ConsentStatus consentStatus, Boolean userPrefersAdFree) {
						// Consent form was closed.
						if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
							savePersonalizedAdsChoice(true);
						} else {
							savePersonalizedAdsChoice(false);
						}
					}

					@Override
					public void onConsentFormError(String errorDescription) {
						// Consent form error.
					}
				})
				.withPersonalizedAdsOption()
				.withNonPersonalizedAdsOption()
				.build();
		consentForm.load();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps at most one loaded ad; once one has been shown and the field nulled, returning to
		// this screen requests another.
		if (interstitialAd == null) loadInterstitialAd();
	}

	private void loadInterstitialAd() {
		AdRequest adRequest;
		if (personalizedAds) {
			adRequest = new AdRequest.Builder().build();
		} else {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		}
		// The load is asynchronous, so the ad may still be null when continue is tapped, in which
		// case showInterstitialAd skips it.
		InterstitialAd.load(this,getString(R.string.klu7dor), adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						interstitialAd = ad;
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								goToNextScreen();
							}
							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								interstitialAd = null;
								goToNextScreen();
							}
							@Override
							public void onAdShowedFullScreenContent() {
								interstitialAd = null;
							}
						});
						loadBannerAd();
					}
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						interstitialAd = null;
						loadBannerAd();
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.o5z8fbu, menu);
		// Returning true makes the inflated menu display.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vxe0suqgvman);
		bannerAd = findViewById(R.id.bannerAdView);

		final SharedPreferences prefs = getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		// A missing key reads as true, so a user who never saw the consent form gets
		// non-personalized ads.
		final boolean choice = prefs.getBoolean(personalizedAdsPrefKey, true);
		// personalizedAds is the inverse of the stored flag: a stored false gives personalized
		// ads.
		if (choice) {
			personalizedAds = false;
		} else {
			personalizedAds = true;
		}

		continueButton = findViewById(R.id.mu0inietrwe8bt);
		progressBar = findViewById(R.id.kjarerty);
		Intent intent = getIntent();
		selectedLevel = intent.getStringExtra("xrponbyngepo");
		ImageView blockImage = findViewById(R.id.jhdec725tvrgqlt6);
		// The asset path joins a fixed prefix, imageVariant and the level from the intent; a
		// null or unknown level gives a missing asset and a null bitmap.
		Bitmap bitmap = loadAssetBitmap(this, "Wtrp7uh/nbonwfac68qe"+imageVariant+selectedLevel+".jpg");
		blockImage.setImageBitmap(bitmap);
		// adding the two lines below will resize the picture to fit the screen
		blockImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		blockImage.setAdjustViewBounds(true);
		startButton = findViewById(R.id.Rkopkyntwwj93s);
		progressText = findViewById(R.id.xfy2pn4zogrxgdkd);
		continueButton.setVisibility(View.INVISIBLE);

		// Runs on its own thread so the sleeps don't block the UI. It waits 1598 ms, then takes
		// 100 steps of 1, each delayed by nextInt(293)+6, which is 6 to 298 ms, for about 2.2 to
		// 31.4 seconds in all.
		Runnable incrementing = new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(1598);
				while (progress < 100) {
					Random rnd = new Random();
					progress += 1;

					int delay = rnd.nextInt(300-7)+ 6;
					SystemClock.sleep(delay);
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(progress);
							progressText.setText(String.valueOf(progress) + getString(R.string.kaznr9em5mme37vf));
						}
					});
				}
				// Posted after the last step, so it runs after every queued progress update;
				// resetting to 0 readies the next run.
				uiHandler.post(new Runnable() {
					public void run() {
						progress = 0;
						continueButton.setVisibility(View.VISIBLE);
						progressText.setText(getString(R.string.qookgl8m7));
					}
				});
			}
		};

		//when the start button is clicked
		startButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick (View v)
			{
				// Disabling start keeps a second counting thread from starting while one runs;
				// continue enables it again.
				startButton.setEnabled(false);
				continueButton.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				new Thread(incrementing).start();
			}
		});

		//when the continue button is clicked
		continueButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick (View v)
			{
				startButton.setEnabled(true);
				progressText.setText("");
				continueButton.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				progress = 0;


				// Set before showInterstitialAd so that both the later dismissal and the no-ad
				// path open PreviewActivity.
				shouldOpenNext = true;
				showInterstitialAd();
			}
		});

	}

	/**
	 * Returns null when the asset can't be opened, since the IOException is printed and swallowed,
	 * or when BitmapFactory can't decode its data.
	 */
	public static Bitmap loadAssetBitmap(Context context, String assetName) {
		AssetManager assetManager = context.getResources().getAssets();
		InputStream inputStream;
		Bitmap bitmap = null;

		try {
			inputStream = assetManager.open(assetName);
			bitmap = BitmapFactory.decodeStream(inputStream);
			// Close the stream as soon as possible
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Field initializers run before onCreate, so this value is set when the asset path is built;
	 * for example, level "5" gives a name ending in "35.jpg".
	 */
	String imageVariant = "3";



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Each menu action swallows exceptions, such as no app being able to open a link; the
		// method returns true for every item, known or not.
		if (id == R.id.ukii8dmuenv9u4pfk) {
			try {
				showConsentForm();
			} catch (Exception error) {}
		} else if (id == R.id.Yzyqua3) {
			Uri webpage = Uri.parse(getString(R.string.Xvdbod0ecnsnjh));
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, webpage);
				startActivity(browserIntent);
			} catch (Exception error) {}
		} else if (id == R.id.qshpbctzcnc) {
			// Opens the same privacy address that the consent form is built with.
			Uri webpage = Uri.parse(getString(R.string.fsne1l7b5id));
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, webpage);
				startActivity(browserIntent);
			} catch (Exception error) {}
		}
		return true;

	}

}
