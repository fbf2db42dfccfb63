/*
 * Shows a preview image for the level passed in the intent and, like MainActivity, loads an
 * interstitial and a banner using the stored consent choice. The Start button sets
 * openMainOnFinish and calls showAdThenProceed. proceedToNext, called directly or from the
 * interstitial's dismiss or show-failure callback, opens MainActivity when that flag is set and
 * otherwise calls finish(). finish() is overridden to clear the flag and show a loaded
 * interstitial first, so leaving the screen also passes through an ad when one is ready. The real
 * finish happens on the second call, once interstitialAd is null. Images come from the app's
 * assets through loadAssetBitmap.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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

public class PreviewActivity extends AppCompatActivity
{

    /**
     * Fixed part of the asset name, placed between the path prefix and the level.
     */
    String imageVariant = "4";
    /**
     * Same file and key as in MainActivity, so the two screens share the consent choice.
     */
    public static final String prefsName = "x3g67w2tnwjbp";
    private static final String prefsConsentKey = "u3fjzdr4uczzzcn";

    /**
     * A loaded interstitial not yet shown, or null. Null makes onResume load a new one and lets
     * showAdThenProceed and finish() go on without an ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * Decides where proceedToNext goes: true, set by the Start button, opens MainActivity, and
     * false calls finish(). finish() resets it, so after an ad that finish() showed, proceedToNext
     * calls finish() again.
     */
    private boolean openMainOnFinish;
    private AdView bannerAd;
    private ConsentForm consentForm;

    private boolean personalizedAds;

    private Button startButton;

    String selectedLevel;


    private void loadBannerAd()
    {

        AdRequest adRequest;

        if(personalizedAds)
        {
            adRequest = new AdRequest.Builder().build();
        }

        else
        {
            Bundle extras = new Bundle();
            extras.putString( "npa", "1" );
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle( AdMobAdapter.class, extras ).build();
        }

        bannerAd.loadAd( adRequest );

        bannerAd.setAdListener( new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                bannerAd.setVisibility( View.VISIBLE );
            }

            @Override
            public void onAdFailedToLoad( LoadAdError loadAdError )
            {
            }
        } );

    }

    private void showAdThenProceed()
    {
        bannerAd.setVisibility( View.GONE );

        if( interstitialAd != null )
        {
            interstitialAd.show( this );
            // Navigation then continues from the ad callback through proceedToNext.
            return;
        }

        proceedToNext();

    }

    private void proceedToNext()
    {
        if( openMainOnFinish )
        {

            Intent i = new Intent( this, MainActivity.class );

            startActivity( i );

            // This activity is not finished, so it stays under MainActivity and onResume runs
            // again when the user comes back.
            return;
        }

        // Reached after an ad shown by finish() ends or fails to show; interstitialAd is null by
        // then, so this finish() really closes the activity.
        finish();
    }

    @Override
    public void finish()
    {
        // Every call to finish() passes through here; clearing the flag makes the ad callbacks
        // come back to finish() instead of opening MainActivity.
        openMainOnFinish = false;
        bannerAd.setVisibility( View.GONE );

        if( interstitialAd != null )
        {
            // The activity stays open while the ad shows and closes from proceedToNext after it.
            interstitialAd.show( this );
            return;
        }

        super.finish();
    }

    // Stores true when the user did not choose personalized ads
    private void saveConsentChoice( boolean wantsPersonalization )
    {

        // Personalized maps to false and any other status to true. commit() writes synchronously,
        // so the value is on disk before the form's close callback returns. Ads already requested
        // are not affected; later loads use the flag set below as onCreate sets it.
        getSharedPreferences( prefsName, MODE_PRIVATE )

                .edit()

                .putBoolean( prefsConsentKey, !wantsPersonalization )

                .commit();

        personalizedAds = wantsPersonalization;

    }

    private void showConsentForm()
    {

        URL privacyUrl = null;

        try
        {
            // An invalid URL leaves privacyUrl null, and the builder receives it as it is.
            privacyUrl = new URL( getString( R.string.privacy_policy_url ) );
        }

        catch( MalformedURLException e )
        {
        }

        consentForm = new ConsentForm.Builder( this, privacyUrl )

                .withListener( new ConsentFormListener()
                {

                    @Override
                    public void onConsentFormLoaded()
                    {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened()
                    {
                    }

                    @Override
                    public void onConsentFormClosed( ConsentStatus consentStatus, Boolean userPrefersAdFree )
                    {

                        // Only PERSONALIZED stores the personalized choice; every other status
                        // stores non-personalized.
                        if( consentStatus.equals( ConsentStatus.PERSONALIZED ) )
                        {
                            saveConsentChoice( true );
                        }

                        else
                        {
                            saveConsentChoice( false );
                        }

                    }

                    @Override
                    public void onConsentFormError( String errorDescription )
                    {
                    }

                } )

                .withPersonalizedAdsOption()

                .withNonPersonalizedAdsOption()

                .build();

        consentForm.load();

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // There is no loading screen here: Start stays usable while the ad loads, and a tap before
        // it arrives goes straight to MainActivity.
        if( interstitialAd == null )
        {

            loadInterstitialAd();
        }
    }

    private void loadInterstitialAd()
    {

        AdRequest adRequest;

        if( personalizedAds )
        {
            adRequest = new AdRequest.Builder().build();
        }

        else
        {
            Bundle extras = new Bundle();
            extras.putString( "npa", "1" );
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle( AdMobAdapter.class, extras ).build();
        }

        InterstitialAd.load( this, getString( R.string.preview_interstitial_ad_unit ), adRequest, new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded( InterstitialAd loadedAd )
            {
                interstitialAd = loadedAd;

                interstitialAd.setFullScreenContentCallback( new FullScreenContentCallback()
                {

                    @Override
                    public void onAdFailedToShowFullScreenContent( AdError adError )
                    {
                        // Cleared so the following proceedToNext, and any finish() it leads to,
                        // does not try to show this ad again.
                        interstitialAd = null;
                        proceedToNext();
                    }

                    @Override
                    public void onAdShowedFullScreenContent()
                    {
                        // Cleared on show, so the later finish() reached through proceedToNext
                        // closes the activity instead of showing this ad again.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        proceedToNext();
                    }

                } );

                // The banner loads after each interstitial attempt, whichever way it ends.
                loadBannerAd();

            }

            @Override
            public void onAdFailedToLoad( LoadAdError adError )
            {
                interstitialAd = null;

                loadBannerAd();

            }

        } );

    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {

        getMenuInflater().inflate( R.menu.main_menu, menu );

        return true;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {

        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_preview );

        bannerAd = findViewById( R.id.bannerAdView );

        SharedPreferences preferences = getSharedPreferences( prefsName, MODE_PRIVATE );

        // The stored value is true when personalized ads were not chosen, and an unset key reads as
        // true too. Inverting it gives false here, which means a request with the "npa" extra.
        personalizedAds = !preferences.getBoolean( prefsConsentKey, true );


        // Read under the same key MainActivity uses for the level; if the extra is absent this is
        // null, and the path below then contains "null".
        selectedLevel = getIntent().getStringExtra( "xrponbyngepo" );

        ImageView previewImage = findViewById( R.id.preview_image );

        // The variant "4" comes before the level, so for level "2" the name is the prefix followed
        // by "42.jpg".
        String imagePath = "Wtrp7uh/nbonwfac68qe" + imageVariant + selectedLevel + ".jpg";

        // A missing or undecodable asset yields a null bitmap, so the view gets no image.
        previewImage.setImageBitmap( loadAssetBitmap( this, imagePath ) );

        previewImage.setScaleType( ImageView.ScaleType.FIT_CENTER);
        previewImage.setAdjustViewBounds( true);

        startButton = findViewById( R.id.next_button );

        startButton.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // Set before showAdThenProceed, so proceedToNext, whether it runs now or after the
                // ad, opens MainActivity.
                openMainOnFinish = true;
                showAdThenProceed();
            }

        } );

    }

    /**
     * Opens the named file from the app's assets and decodes it. An IOException is caught and its
     * stack trace printed, and decodeStream returns null for data it cannot decode, so callers get
     * null in both cases.
     */
    public static Bitmap loadAssetBitmap( Context context, String assetName )
    {

        AssetManager assetManager = context.getResources().getAssets();

        InputStream inputStream = null;
        Bitmap bitmap = null;

        try
        {
            inputStream = assetManager.open( assetName );
            bitmap = BitmapFactory.decodeStream( inputStream );
            inputStream.close();
        }

        catch( IOException e )
        {
            e.printStackTrace();
        }

        return bitmap;

    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {

        int i = item.getItemId();

        // Same three menu items as MainActivity, handled the same way; failures to start a viewer
        // or the form are caught and ignored.
        if( i == R.id.action_open_link)
        {

            Uri uri = Uri.parse( getString( R.string.external_link_url ) );

            try
            {
                startActivity(new Intent( Intent.ACTION_VIEW, uri ) );
            }

            catch( Exception e )
            {
            }

        }

        else if( i == R.id.action_privacy_policy)
        {

            Uri uri = Uri.parse( getString( R.string.privacy_policy_url ) );

            try
            {
                startActivity(new Intent( Intent.ACTION_VIEW, uri ) );
            }

            catch( Exception e )
            {
            }

        }

        else if( i == R.id.action_consent)
        {

            try
            {
                showConsentForm();
            }

            catch( Exception e )
            {
            }

        }

        // Every item is reported as handled, including unknown ones.
        return true;

    }

}
