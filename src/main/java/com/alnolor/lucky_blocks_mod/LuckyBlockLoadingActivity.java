/*
 * Shows an asset image chosen by a level extra and, when the start button is pressed, runs a
 * two-phase simulated progress on a background thread that posts each step to the main thread
 * through a Handler. Once both phases reach 100 the stop button appears. Pressing stop sets
 * openResultOnClose and goes through showInterstitialAd, whose dismissal or absence leads to
 * proceedToNext, which opens SplashActivity with the same level extra. The overridden finish()
 * also shows any loaded interstitial first. Ad personalization comes from an inverted consent flag
 * that onCreate reads and the consent form rewrites, and it shapes both banner and interstitial
 * requests.
 */
package com.alnolor.lucky_blocks_mod;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
 * This screen shows the chosen image and runs a two-phase simulated progress on demand. Stopping
 * it leads, through an optional interstitial, to SplashActivity. It also handles the one-time
 * rating prompt and the ad consent form.
 */
public class LuckyBlockLoadingActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * The worker thread writes this and posted UI runnables read it, so it is volatile. It is
     * reset to 0 between phases and when stop is pressed.
     */
    private volatile int progressCounter = 0;
    /**
     * Created while the activity is being constructed on the main thread, so runnables posted to
     * it run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Joined into the asset path between the fixed prefix and selectedLevel, so the path is prefix
     * + "2" + level + ".jpg".
     */
    String imageVariant = "2";
    String selectedLevel;
    private TextView progressText;
    private Button startButton;
    private Button stopButton;
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;
    /**
     * Decides what proceedToNext does: true opens SplashActivity and false finishes. Only the stop
     * button sets it to true, and finish() clears it.
     */
    private boolean openResultOnClose;
    /**
     * The stored value is the inverse of consent: true means non-personalized, and a missing entry
     * reads as true in onCreate.
     */
    private static final String CONSENT_PREF_KEY = "u3fjzdr4uczzzcn";
    public static final String CONSENT_PREFS_NAME = "x3g67w2tnwjbp";
    public static final String RATING_PREFS_NAME = "zz4wyqvemexsvin";
    /**
     * Chooses between a plain AdRequest and one that carries npa set to "1" in the AdMob network
     * extras.
     */
    private boolean personalizedAds;
    private static final String RATED_PREF_KEY = "yvathl46mbk20r";
    /**
     * Kept in a field so the load callback can call show on the same instance after it loads.
     */
    private ConsentForm consentForm;

    /**
     * Builds its request the same way as loadInterstitialAd. It is called only from the
     * interstitial load callbacks, so the banner is requested after the interstitial succeeds or
     * fails.
     */
    private void loadBannerAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }


        bannerAdView.loadAd(adRequest);
        // The listener is attached after loadAd is called. The banner becomes visible only in
        // onAdLoaded, and a failed load leaves it as it is.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        });
    }
    /**
     * Hides the banner before the full-screen ad. If an ad is ready, proceedToNext runs later from
     * its dismissal or failure callback; otherwise it runs at once.
     */
    private void showInterstitialAd() {
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            proceedToNext();
        }
    }
    private void proceedToNext() {
        if (openResultOnClose) {
            Intent intent = new Intent(this, SplashActivity.class);
            // The same extra key that this activity reads in onCreate is passed on to
            // SplashActivity.
            intent.putExtra("xrponbyngepo", selectedLevel);
            startActivity(intent);
        } else {
            // This calls the overridden finish(), which may itself show an interstitial before the
            // activity closes.
            this.finish();
        }
    }
    /**
     * Clears openResultOnClose so that, if an interstitial is shown, its dismissal makes
     * proceedToNext call finish() again instead of opening SplashActivity. By then
     * onAdShowedFullScreenContent has set interstitialAd to null, so the second call reaches
     * super.finish().
     */
    @Override
    public void finish() {
        openResultOnClose = false;
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }
    /**
     * Stores the inverse of the choice, so personalized (true) is saved as false, and commit
     * writes synchronously. Only ad requests built after this call use the new value.
     */
    private void saveConsentChoice(boolean consentGiven) {
        SharedPreferences sharedPreferences = getSharedPreferences(CONSENT_PREFS_NAME, MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(CONSENT_PREF_KEY, !consentGiven).commit();
        // Set as onCreate sets it: the inverse of the stored value.
        personalizedAds = consentGiven;
    }
    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            // If the resource is not a valid URL, privacyUrl stays null and is passed to the
            // builder as it is.
            privacyUrl = new URL(getString(R.string.fsne1l7b5id));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form is shown only after its load finishes. Errors and the opened
                        // event are ignored.
                        consentForm.show();
                    }
                    @Override
                    public void onConsentFormOpened() {
                    }
                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED is saved as no consent, and
                        // userPrefersAdFree is not used.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            saveConsentChoice(true);
                        } else {
                            saveConsentChoice(false);
                        }
                    }
                    @Override
                    public void onConsentFormError(String reason) {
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
        // Loads only when no ad is held. This covers the first resume and any return after a shown
        // ad has cleared the field.
        if (interstitialAd == null) {loadInterstitialAd();}
    }
    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        // The ad unit id comes from a string resource.
        InterstitialAd.load(this, getString(R.string.Bspvumqltdrru5az), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitial) {
                        interstitialAd = interstitial;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Runs after the user closes the ad. What happens next depends on
                                // openResultOnClose.
                                proceedToNext();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad shows, so a later showInterstitialAd
                                // or finish() does not try to show a spent ad, and onResume loads
                                // a new one.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                                // Code to be executed when fullscreen content failed to show.
                                interstitialAd = null;
                                proceedToNext();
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
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kxw7lbz7whbe);

        bannerAdView = findViewById(R.id.bannerAdView);
        SharedPreferences sharedPreferences = getSharedPreferences(CONSENT_PREFS_NAME, MODE_PRIVATE);
        // The default of true keeps ads non-personalized until the consent form records
        // PERSONALIZED.
        boolean storedNonPersonalized = sharedPreferences.getBoolean(CONSENT_PREF_KEY, true);
        if (storedNonPersonalized) {personalizedAds = false;} else {personalizedAds = true;}
        // Seconds since the epoch. It is compared below with a numeric string resource to decide
        // whether the rating prompt may appear.
        long timeNow = System.currentTimeMillis()/1000;

        stopButton = findViewById(R.id.mu0inietrwe8bt);
        progressText = findViewById(R.id.xfy2pn4zogrxgdkd);
        progressBar = findViewById(R.id.kjarerty);

        Intent loadingIntent = getIntent();
        selectedLevel = loadingIntent.getStringExtra("xrponbyngepo");
        ImageView imageView = findViewById(R.id.jhdec725tvrgqlt6);
        // A missing extra makes selectedLevel null, and the path then contains "null".
        // loadAssetBitmap returns null for a missing or undecodable asset, and the image is then
        // left empty.
        Bitmap bitmap = loadAssetBitmap(this, "Wtrp7uh/nbonwfac68qe" + imageVariant + selectedLevel + ".jpg");
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        startButton = findViewById(R.id.Rkopkyntwwj93s);
        // Stays hidden until the second progress phase completes.
        stopButton.setVisibility(View.INVISIBLE);

        if (timeNow > Long.parseLong(getString(R.string.Spshwrlclarrimrj4))) {
            SharedPreferences ratingPreferences = getSharedPreferences(RATING_PREFS_NAME, MODE_PRIVATE);
            boolean appRated = ratingPreferences.getBoolean(RATED_PREF_KEY, false);
            if (!appRated) {
                // Show rating prompt once
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.ueefsce6evea94z, null);
                    RatingBar ratingBar = dialogView.findViewById(R.id.Fncxngg);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.Dowhulgvl5r6));
                    builder.setPositiveButton(getString(R.string.ssutmazwnzsiut), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only ratings above 3 open the store listing, so a rating of exactly
                            // 3 shows the toast.
                            if (ratingBar.getRating() > 3) {
                                try {
                                    // Tries the market scheme first and falls back to the store's
                                    // web page when no app handles that scheme.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                }
                            } else {Toast.makeText(LuckyBlockLoadingActivity.this, getString(R.string.vdhrkzyxujp), Toast.LENGTH_LONG).show();}
                        }
                    });
                    builder.setTitle(getString(R.string.Ifolbpgtv));
                    builder.setView(dialogView);
                    builder.show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Written after the try block, so the flag is set whether the dialog appeared,
                // failed or was left unanswered. The prompt can therefore appear at most once for
                // these preferences.
                ratingPreferences.edit().putBoolean(RATED_PREF_KEY, true).commit();
            }
        }

        // Runs two simulated progress phases, then reveals the stop button
        Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                    // Runs on the worker thread started by the start button, so the sleeps do not
                    // block the UI. A delay of 1529 ms comes before the first phase.
                    SystemClock.sleep(1529);
                while (progressCounter<100) {
                    Random random = new Random();
                    progressCounter++;
                    // Each step waits 9 to 398 ms (nextInt(390) gives 0 to 389, plus 9), so the
                    // first phase's 100 steps take about 0.9 to 39.8 s.
                    SystemClock.sleep(random.nextInt(390) + 9);
                    // The posted update reads progressCounter when it runs on the main thread, so
                    // it shows the value at that moment, which may already be past the step that
                    // posted it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressCounter);
                            progressText.setText(String.valueOf(progressCounter)+getString(R.string.tj4ccnasujdnjyz1n));
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressCounter=0;
                        progressText.setText(getString(R.string.rlieeaw8));
                    }
                });
                // This sleep gives the main thread time to run the posted reset before the second
                // loop tests progressCounter. A counter still at 100 would skip the second loop.
                SystemClock.sleep(709);
                while (progressCounter<100) {
                    Random random = new Random();
                    progressCounter++;
                    // Second-phase steps wait 7 to 251 ms, so that phase takes about 0.7 to 25.1 s
                    // in total.
                    SystemClock.sleep(random.nextInt(245) + 7);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressCounter);
                            progressText.setText(String.valueOf(progressCounter)+getString(R.string.Ow0yqcw));
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressCounter=0;
                        // Stop is offered only now, so the stop path to the next screen opens only
                        // after both phases finish.
                        stopButton.setVisibility(View.VISIBLE);
                        progressText.setText(getString(R.string.K7m8nrp2rca2fwc8v));
                    }
                });
            }
        };
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so that a second worker thread cannot start while one is running. The
                // stop handler enables it again.
                startButton.setEnabled(false);
                stopButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                new Thread(progressRunnable).start();
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                startButton.setEnabled(true);
                progressText.setText("");
                stopButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                // Stop is visible only after the worker has finished, so resetting here lets a
                // later start run both phases from 0.
                progressCounter = 0;
                // Setting this makes proceedToNext() open SplashActivity instead of finishing,
                // whether or not an interstitial is shown first.
                openResultOnClose = true;
                showInterstitialAd();
            }

        });
    }
    /**
     * Opens the path inside the app's assets and decodes it. Returns null if opening throws
     * IOException (its stack trace is printed) or if BitmapFactory cannot decode the data. The
     * stream is closed only on the path where opening succeeded.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;

        try {

            inputStream = assetManager.open(path);

            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Two items open URLs from string resources in a viewer, and the third opens the consent form.
     * Any exception, such as no app for the link, is swallowed, and true is returned for every
     * item, including ids not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        try {
        if (id == R.id.Yzyqua3) {
            String url = getString(R.string.Xvdbod0ecnsnjh);
            Uri link = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            startActivity(intent);
            return true;
        } else if(id == R.id.qshpbctzcnc){
            String url = getString(R.string.fsne1l7b5id);
            Uri link = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            startActivity(intent);
            return true;
        } else if(id==R.id.ukii8dmuenv9u4pfk){
            showConsentForm();
            return true;
        }
        } catch (Exception ex){}
        return true;
    }
}
