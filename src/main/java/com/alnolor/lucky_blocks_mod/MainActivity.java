/*
 * Shows a menu of five levels, with an interstitial ad and a banner ad around it, and an options
 * menu that opens two links or the consent form. onCreate reads the stored consent choice into
 * personalizedAds and wires the level views. Whenever no interstitial is held, onResume hides the
 * menu, initializes the ads SDK and loads one, and the load callback brings the menu back and
 * loads the banner. A level tap stores the level in selectedLevel and calls showAdThenProceed, so
 * LuckyBlockActivity opens either at once or from the interstitial's dismiss or show-failure
 * callback. The interstitialAd field is the shared state: null means no ad is ready, and it
 * triggers the next load.
 */
package com.alnolor.lucky_blocks_mod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Level menu. A level button records the level, shows the interstitial if one is loaded, then
 * opens LuckyBlockActivity with that level.
 */
public class MainActivity extends AppCompatActivity
{

    /**
     * Same file name as PreviewActivity.prefsName, so a consent choice saved in either activity is
     * what the other reads in its next onCreate.
     */
    public static final String prefsName = "x3g67w2tnwjbp";
    /**
     * Key of the consent boolean in that file; saveConsentChoice writes it and onCreate reads it
     * with a default of true.
     */
    private static final String prefsConsentKey = "u3fjzdr4uczzzcn";

    /**
     * A loaded interstitial not yet shown, or null. Null makes onResume start a new load and makes
     * showAdThenProceed go straight to LuckyBlockActivity; the show and show-failure callbacks
     * reset it to null, so each ad is shown at most once.
     */
    private InterstitialAd interstitialAd;

    private AdView bannerAd;
    /**
     * Kept in a field because onConsentFormLoaded calls show() on the form built in
     * showConsentForm.
     */
    private ConsentForm consentForm;

    /**
     * Set in onCreate and in saveConsentChoice; both ad loaders read it each time they build a
     * request.
     */
    private boolean personalizedAds;

    /**
     * Shown alternately: onResume shows loadingLayout and hides menuLayout before a load, and both
     * load callbacks reverse that, so the menu cannot be tapped while an interstitial is loading.
     */
    private LinearLayout menuLayout;
    private LinearLayout loadingLayout;


    /**
     * Level as text, "1" to "5". It is a field because openResultScreen may run later from an ad
     * callback, which takes no arguments, so the level sent is the last one tapped.
     */
    String selectedLevel;


    /**
     * The banner appears only after it loads. The "npa" extra is added only when
     * personalizedAds is false.
     */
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
            // With the AdMob adapter, "npa" set to "1" asks for non-personalized ads;
            // loadInterstitialAd builds its request the same way.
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

            // A failed banner load does nothing, so the banner keeps whatever visibility it had,
            // which is GONE after a level tap.
            @Override
            public void onAdFailedToLoad( LoadAdError loadAdError )
            {
            }
        } );

    }

    /**
     * Hides the banner before the full-screen ad. When an ad is shown, LuckyBlockActivity opens from
     * its dismiss or show-failure callback instead of here.
     */
    private void showAdThenProceed()
    {

        // The banner comes back only through the next successful banner load, which follows the
        // next interstitial load started in onResume.
        bannerAd.setVisibility( View.GONE );

        if( interstitialAd != null )
        {
            interstitialAd.show( this );
            // Returning here keeps LuckyBlockActivity from opening twice, once now and once from
            // the ad callback.
            return;
        }

        openResultScreen();

    }

    // Stores true when the user did not choose personalized ads
    private void saveConsentChoice( boolean wantsPersonalization )
    {

        // A PERSONALIZED choice saves false and any other choice saves true. commit() blocks until
        // written. Ads already requested keep their settings; later loads use the flag set below
        // as onCreate sets it.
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
            // If the resource is not a valid URL, the exception is swallowed and privacyUrl stays
            // null, which is passed to the builder as it is.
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
                        // The form opens as soon as its load completes; nothing else shows it.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened()
                    {
                    }

                    @Override
                    public void onConsentFormClosed( ConsentStatus consentStatus, Boolean userPrefersAdFree )
                    {

                        // Only PERSONALIZED saves the personalized choice; NON_PERSONALIZED and
                        // any other status, such as UNKNOWN, save the non-personalized one.
                        if( consentStatus.equals( ConsentStatus.PERSONALIZED ) )
                        {
                            saveConsentChoice( true );
                        }

                        else
                        {
                            saveConsentChoice( false );
                        }

                    }

                    // A form error saves nothing, so the stored choice and personalizedAds stay as
                    // they were.
                    @Override
                    public void onConsentFormError( String errorDescription )
                    {
                    }

                } )

                .withPersonalizedAdsOption()

                .withNonPersonalizedAdsOption()

                .build();

        // The form is shown from onConsentFormLoaded, not after this call.
        consentForm.load();

    }

    /**
     * With no unused interstitial, the menu is hidden behind the loading layout until a load
     * succeeds or fails. Returning from LuckyBlockActivity after a shown ad repeats this because the
     * field was cleared.
     */
    @Override
    public void onResume()
    {

        super.onResume();

        if( interstitialAd == null )
        {

            loadingLayout.setVisibility( View.VISIBLE );

            menuLayout.setVisibility( View.GONE );

            // The load starts only in the initialization callback, so the first request waits for
            // the SDK; this runs again on every resume that finds no held ad.
            MobileAds.initialize( this, new OnInitializationCompleteListener()
            {

                @Override
                public void onInitializationComplete( InitializationStatus initializationStatus )
                {
                    loadInterstitialAd();
                }

            } );


        }

    }

    private void openResultScreen()
    {

        // The level is passed under the same key LuckyBlockActivity reads.
        Intent i = new Intent( this, LuckyBlockActivity.class );

        i.putExtra( "xrponbyngepo", selectedLevel );

        startActivity( i );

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

        // Both outcomes show the menu, hide the loading layout and then load the banner, so the
        // menu and the banner follow every interstitial attempt.
        InterstitialAd.load( this, getString( R.string.main_interstitial_ad_unit ), adRequest, new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded( InterstitialAd loadedAd )
            {
                menuLayout.setVisibility( View.VISIBLE );
                interstitialAd = loadedAd;

                loadingLayout.setVisibility( View.GONE );

                interstitialAd.setFullScreenContentCallback( new FullScreenContentCallback()
                {

                    @Override
                    public void onAdFailedToShowFullScreenContent( AdError adError )
                    {
                        // Cleared before navigating, so the onResume that follows the return from
                        // LuckyBlockActivity starts a fresh load.
                        interstitialAd = null;
                        openResultScreen();
                    }

                    @Override
                    public void onAdShowedFullScreenContent()
                    {
                        // Clearing on show rather than on dismiss keeps the same ad from being
                        // shown again, while the move to the next screen still waits for
                        // onAdDismissedFullScreenContent.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        // Navigation resumes only after the ad closes, so LuckyBlockActivity is not
                        // covered by it.
                        openResultScreen();
                    }

                } );

                loadBannerAd();

            }

            @Override
            public void onAdFailedToLoad( LoadAdError adError )
            {

                // On failure the menu still appears, and later clicks go straight to
                // LuckyBlockActivity.
                menuLayout.setVisibility( View.VISIBLE );
                interstitialAd = null;

                loadingLayout.setVisibility( View.GONE );

                loadBannerAd();

            }

        } );

    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {

        // PreviewActivity inflates the same menu resource, so both screens handle the same three
        // item ids in onOptionsItemSelected.
        getMenuInflater().inflate( R.menu.main_menu, menu );

        return true;

    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {

        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the inflated views pick it up.
        setTheme( R.style.main_theme );

        setContentView( R.layout.activity_main );

        menuLayout = findViewById( R.id.menu_layout );
        loadingLayout = findViewById( R.id.loading_layout );

        bannerAd = findViewById( R.id.bannerAdView );

        SharedPreferences preferences = getSharedPreferences( prefsName, MODE_PRIVATE );

        // The stored value is true for a non-personalized choice or when nothing is saved, so the
        // flag is true only when personalized was chosen. True means requests without the "npa"
        // extra.
        personalizedAds = !preferences.getBoolean( prefsConsentKey, true );


        // Each level has a Button and an ImageButton that do the same thing, plus a label. Tapping
        // either level 3 view, for example, sets "3" and calls showAdThenProceed, so
        // LuckyBlockActivity receives "3".
        Button level1Button = findViewById( R.id.level1_button );
        ImageButton level1ImageButton = findViewById( R.id.level1_image_button );
        TextView level1TextView = findViewById( R.id.level1_text );

        level1Button.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                selectedLevel = "1";
                showAdThenProceed();
            }

        } );

        // The label is the level_label text followed by " 1"; the other levels follow the same
        // pattern with their own number.
        level1TextView.setText( getString( R.string.level_label ) + " 1" );

        level1ImageButton.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {

                selectedLevel = "1";
                showAdThenProceed();
            }

        } );

        Button level2Button = findViewById( R.id.level2_button );
        ImageButton level2ImageButton = findViewById( R.id.level2_image_button );
        TextView level2TextView = findViewById( R.id.level2_text );

        level2Button.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                selectedLevel = "2";
                showAdThenProceed();
            }

        } );

        level2TextView.setText( getString( R.string.level_label ) + " 2" );

        level2ImageButton.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {

                selectedLevel = "2";
                showAdThenProceed();
            }

        } );

        Button level3Button = findViewById( R.id.level3_button );
        ImageButton level3ImageButton = findViewById( R.id.level3_image_button );
        TextView level3TextView = findViewById( R.id.level3_text );

        level3Button.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                selectedLevel = "3";
                showAdThenProceed();
            }

        } );

        level3TextView.setText( getString( R.string.level_label ) + " 3" );

        level3ImageButton.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {

                selectedLevel = "3";
                showAdThenProceed();
            }

        } );

        Button level4Button = findViewById( R.id.level4_button );
        ImageButton level4ImageButton = findViewById( R.id.level4_image_button );
        TextView level4TextView = findViewById( R.id.level4_text );

        level4Button.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                selectedLevel = "4";
                showAdThenProceed();
            }

        } );

        level4TextView.setText( getString( R.string.level_label ) + " 4" );

        level4ImageButton.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {

                selectedLevel = "4";
                showAdThenProceed();
            }

        } );

        Button level5Button = findViewById( R.id.level5_button );
        ImageButton level5ImageButton = findViewById( R.id.level5_image_button );
        TextView level5TextView = findViewById( R.id.level5_text );

        level5Button.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                selectedLevel = "5";
                showAdThenProceed();
            }

        } );

        level5TextView.setText( getString( R.string.level_label ) + " 5" );

        level5ImageButton.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {

                selectedLevel = "5";
                showAdThenProceed();
            }

        } );

    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {

        int i = item.getItemId();

        // The three branches match the ids in main_menu; any other id falls through to the return.
        if( i == R.id.action_open_link )
        {

            Uri uri = Uri.parse( getString( R.string.external_link_url ) );

            // If no activity can open the link, the exception is caught and the user stays on this
            // screen.
            try
            {
                startActivity(new Intent( Intent.ACTION_VIEW, uri ) );
            }

            catch( Exception e )
            {
            }

        }

        else if( i == R.id.action_privacy_policy )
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

        else if( i == R.id.action_consent )
        {

            // Errors from building or loading the form are caught, so in that case the menu action
            // has no visible effect.
            try
            {
                showConsentForm();
            }

            catch( Exception e )
            {
            }

        }

        // True is returned for every item, including unmatched ones, so none reach the superclass
        // handler.
        return true;

    }

}
