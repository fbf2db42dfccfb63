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
 * Runs a two-phase fake progress animation for the chosen level, then shows an interstitial
 * (or banner fallback) before opening the result screen.
 */
public class LuckyBlockActivity extends AppCompatActivity {

	public static final String PREFS_NAME = "x3g67w2tnwjbp";
	private static final String PERSONALIZED_KEY = "u3fjzdr4uczzzcn";
	private InterstitialAd interstitialAd;
	private AdView bannerAd;
	private ConsentForm consentForm;
	private boolean personalizedAds;
	private TextView percentText;
	private ProgressBar progressBar;
	private Button startButton;
	private Button continueButton;
	private boolean shouldOpenResult;
	private volatile int progress = 0;
	private Handler handler = new Handler();
	String imageVariant = "1";
	String selectedLevel;

	/**
	 * Load and display the banner ad at the bottom of the screen.
	 */
	private void loadBannerAd() {
		AdRequest adRequest;
		if (personalizedAds) {
			adRequest = new AdRequest.Builder().build();
		} else {
			Bundle extras = new Bundle();
			// "npa" = "1" asks the AdMob adapter for non-personalized ads.
			extras.putString("npa", "1");
			adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
		}

		bannerAd.loadAd(adRequest);
		bannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				bannerAd.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
			}
		})
		;
	}

	/**
	 * Show the interstitial ad if it's loaded, otherwise proceed to the next screen.
	 */
	private void showAd() {
		// Banner is hidden while the full-screen ad covers the screen; it is only made visible
		// again by a later banner load.
		bannerAd.setVisibility(View.GONE);
		if (interstitialAd != null) {
			interstitialAd.show(this);
		} else {
			proceedToNext();
		}
	}

	/**
	 * Proceed to the next screen (LuckyBlockLoadingActivity) if the continue button was pressed, otherwise close this screen.
	 */
	private void proceedToNext() {
		if (shouldOpenResult) {
			Intent intent = new Intent(this, LuckyBlockLoadingActivity.class);
			intent.putExtra("xrponbyngepo", selectedLevel);
			startActivity(intent);
		} else {
			finish();
		}
	}

	/**
	 * Finishing also goes through the interstitial when one is loaded; shouldOpenResult is cleared
	 * first so the dismiss callback lands back here and ends with super.finish once interstitialAd
	 * has been nulled on show.
	 */
	@Override
	public void finish() {
		shouldOpenResult = false;
		bannerAd.setVisibility(View.GONE);
		if (interstitialAd != null) {
			interstitialAd.show(this);
		} else {
			super.finish();
		}
	}

	/**
	 * Save the user's personalized ads choice (stored as true when ads should be non-personalized).
	 * @param isPersonalized whether the user agreed to personalized ads
	 */
	private void savePersonalizedChoice(boolean isPersonalized) {
		// Stored inverted: true means the user did not choose personalized ads.
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PERSONALIZED_KEY, !isPersonalized).commit();
		personalizedAds = isPersonalized;
	}

	/**
	 * Create a Google Consent form and store the user's personalized ads choice.
	 */
	private void showConsentForm() {
		// On a malformed URL the form is built with a null privacy URL.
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
				// Any status other than PERSONALIZED is saved as non-personalized; the new choice
				// takes effect from the next ad load.
				if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
					// Save as "User agreed to receive personalized ads".
					savePersonalizedChoice(true);
				} else {
					// Save as "User didn't agree or dismiss the consent form".
					savePersonalizedChoice(false);
				}
			}

			@Override
			public void onConsentFormError(String errorDescription) {
			}

			@Override
			public void onConsentFormOpened() {
			}
		}).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
		consentForm.load();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (interstitialAd == null) {
			loadInterstitialAd();
		}
	}

	/**
	 * Load the interstitial ad according to the user's personalized ads choice.
	 */
	private void loadInterstitialAd() {
		AdRequest interstitialAdRequest;
		if (personalizedAds) {
			interstitialAdRequest = new AdRequest.Builder().build();
		} else {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			interstitialAdRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
		}

		InterstitialAd.load(this, getString(R.string.B0pz6gm0it), interstitialAdRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// The banner is loaded whether the interstitial loads or not.
						interstitialAd = null;
						loadBannerAd();
					}

					@Override
					public void onAdLoaded(InterstitialAd ad) {
						interstitialAd = ad;
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								interstitialAd = null;
								proceedToNext();
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Cleared on show so each loaded ad is used once and finish or
								// showAd then skip straight to their fallback; onResume loads a
								// fresh one.
								interstitialAd = null;
							}

							@Override
							public void onAdDismissedFullScreenContent() {
								proceedToNext();
							}
						});
						loadBannerAd();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.o5z8fbu, menu);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e8lzfc0win9uxxar);
		bannerAd = findViewById(R.id.bannerAdView);

		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The stored flag is inverted: true means non-personalized ads, so a missing key (default
		// true) gives non-personalized ads until a choice is made.
		if (preferences.getBoolean(PERSONALIZED_KEY, true)) {
			personalizedAds = false;
		} else {
			personalizedAds = true;
		}

		percentText = findViewById(R.id.xfy2pn4zogrxgdkd);
		continueButton = findViewById(R.id.mu0inietrwe8bt);
		startButton = findViewById(R.id.Rkopkyntwwj93s);
		Intent intent = getIntent();
		selectedLevel = intent.getStringExtra("xrponbyngepo");

		final ImageView imageView = findViewById(R.id.jhdec725tvrgqlt6);
		imageView.setImageBitmap(loadAssetBitmap(this, "Wtrp7uh/nbonwfac68qe" + imageVariant + selectedLevel + ".jpg"));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setAdjustViewBounds(true);
		continueButton.setVisibility(View.INVISIBLE);
		progressBar = findViewById(R.id.kjarerty);

		// Runs on a background thread, so every view update is posted through the main-thread
		// handler; progress is read when the post runs, so a displayed value can be ahead of the
		// step that queued it.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Phase 1
				SystemClock.sleep(1575);
				// Each phase makes exactly 100 steps; phase 1 sleeps 9 to 417 ms per step, about
				// 21 s at most plus the 1575 ms lead-in.
				while (progress < 100) {
					Random progressRandom = new Random();
					progress++;
					SystemClock.sleep(progressRandom.nextInt(409) + 9);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(progress);
							percentText.setText(String.valueOf(progress) + getString(R.string.Ewy6yocj4a1to));
						}
					});
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Reset happens on the main thread, so the worker can still see 100 when
						// phase 2 starts and skip its loop; the sleep of 1529 ms first gives the
						// post time to run.
						progress = 0;
						percentText.setText(getString(R.string.t5tcjit08fm));
					}
				});

				// Phase 2
				SystemClock.sleep(1529);
				while (progress < 100) {
					Random progressRandom = new Random();
					progress++;
					// Phase 2 steps sleep 7 to 281 ms each, about 28 s at most for 100 steps.
					SystemClock.sleep(progressRandom.nextInt(275) + 7);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(progress);
							percentText.setText(String.valueOf(progress) + getString(R.string.H30cdzi81wyout5kb));
						}
					});
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						percentText.setText(getString(R.string.Nnhw9bkk7tjbhrekm));
						continueButton.setVisibility(View.VISIBLE);
						progress = 0;
					}
				});
			}
		};

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueButton.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				// Disabling start keeps a second worker thread from sharing the same progress
				// counter; continue re-enables it.
				startButton.setEnabled(false);
				Thread newThread = new Thread(runnable);
				newThread.start();
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				continueButton.setVisibility(View.INVISIBLE);
				// Resetting progress here lets the next start run both phases again from zero.
				progress = 0;
				progressBar.setVisibility(View.INVISIBLE);
				percentText.setText("");
				startButton.setEnabled(true);
				// Must be set before showAd, because the dismiss or fail callback reads it to
				// choose between opening the result screen and finishing.
				shouldOpenResult = true;
				showAd();
			}
		});
	}

	/**
	 * Load an image from assets, return as bitmap or null if an error occurs.
	 *
	 * @param context Used as the context for accessing assets.
	 * @param assetName The file name for the requested asset.
	 */
	public static Bitmap loadAssetBitmap(Context context, String assetName) {
		// Returns null when the asset is missing or cannot be decoded; the stream is not closed if
		// decoding throws.
		AssetManager assetManager = context.getResources().getAssets();
		InputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			inputStream = assetManager.open(assetName);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.Yzyqua3) {
			Uri webpage = Uri.parse(getString(R.string.Xvdbod0ecnsnjh));
			Intent newIntent = new Intent(Intent.ACTION_VIEW, webpage);
			try {
				startActivity(newIntent);
			} catch (Exception e) {
			}
			return true;
		}
		if (id == R.id.qshpbctzcnc) {
			Uri webpage = Uri.parse(getString(R.string.fsne1l7b5id));
			Intent newIntent = new Intent(Intent.ACTION_VIEW, webpage);
			try {
				startActivity(newIntent);
			} catch (Exception e) {
			}
			return true;
		}
		if (id == R.id.ukii8dmuenv9u4pfk) {
			try {
				showConsentForm();
			} catch (Exception e) {
			}
			return true;
		}
		// Every item is reported as handled, including unknown ids.
		return true;
	}
}
