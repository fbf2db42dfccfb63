package com.alnolor.lucky_blocks_mod;

import static com.alnolor.lucky_blocks_mod.Screens.LEVEL;
import static com.alnolor.lucky_blocks_mod.Screens.assertImage;
import static com.alnolor.lucky_blocks_mod.Screens.consentPrefs;
import static com.alnolor.lucky_blocks_mod.Screens.follow;
import static com.alnolor.lucky_blocks_mod.Screens.idle;
import static com.alnolor.lucky_blocks_mod.Screens.launch;
import static com.alnolor.lucky_blocks_mod.Screens.menu;
import static com.alnolor.lucky_blocks_mod.Screens.open;
import static com.alnolor.lucky_blocks_mod.Screens.runProgress;
import static com.alnolor.lucky_blocks_mod.Screens.selectMenuItem;
import static com.alnolor.lucky_blocks_mod.Screens.walkTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** One test for each of the app's jobs (shared/jobs.md), run from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @Test
    public void launcherAsksForConsentThenOpensTheMenu() {
        Activity consent = launch();
        assertTrue(consent instanceof ConsentActivity);
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(consentPrefs().getBoolean("u3fjzdr4uczzzcn", true));
        follow(consent, MainActivity.class);
        assertTrue(consent.isFinishing());
    }

    @Test
    public void menuShowsFiveLevelsAndPassesThePickedOne() {
        Activity main = menu();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loading_layout).getVisibility());
        assertEquals("Level 1", ((TextView) main.findViewById(R.id.level1_text)).getText().toString());
        assertEquals("Level 5", ((TextView) main.findViewById(R.id.level5_text)).getText().toString());
        main.findViewById(R.id.level4_image_button).performClick();
        idle();
        Activity block = follow(main, LuckyBlockActivity.class);
        assertEquals("4", block.getIntent().getStringExtra(LEVEL));
    }

    @Test
    public void blockScreenRunsBothPhasesThenContinues() throws Exception {
        Activity block = walkTo(LuckyBlockActivity.class, "3");
        assertImage(block, R.id.jhdec725tvrgqlt6, "13");
        List<String> texts = runProgress(block);
        assertTrue(texts.get(0).endsWith(block.getString(R.string.Ewy6yocj4a1to)));
        assertTrue(texts.contains(block.getString(R.string.t5tcjit08fm)));
        assertEquals(block.getString(R.string.Nnhw9bkk7tjbhrekm), texts.get(texts.size() - 1));
        block.findViewById(R.id.mu0inietrwe8bt).performClick();
        idle();
        assertEquals("3", follow(block, LuckyBlockLoadingActivity.class).getIntent().getStringExtra(LEVEL));
    }

    @Test
    public void loadingScreenPromptsForARatingOnceAndRunsToStop() throws Exception {
        Activity loading = walkTo(LuckyBlockLoadingActivity.class, "2");
        assertImage(loading, R.id.jhdec725tvrgqlt6, "22");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(prompt.findViewById(R.id.Fncxngg));
        open(new Intent(loading.getIntent()));
        assertSame(prompt, ShadowDialog.getLatestDialog());

        List<String> texts = runProgress(loading);
        assertTrue(texts.get(0).endsWith(loading.getString(R.string.tj4ccnasujdnjyz1n)));
        assertTrue(texts.contains(loading.getString(R.string.rlieeaw8)));
        assertEquals(loading.getString(R.string.K7m8nrp2rca2fwc8v), texts.get(texts.size() - 1));
        loading.findViewById(R.id.mu0inietrwe8bt).performClick();
        idle();
        assertEquals("2", follow(loading, SplashActivity.class).getIntent().getStringExtra(LEVEL));
    }

    @Test
    public void splashScreenRunsItsProgressThenContinues() throws Exception {
        Activity splash = walkTo(SplashActivity.class, "5");
        assertImage(splash, R.id.jhdec725tvrgqlt6, "35");
        List<String> texts = runProgress(splash);
        assertTrue(texts.get(0).endsWith(splash.getString(R.string.kaznr9em5mme37vf)));
        assertEquals(splash.getString(R.string.qookgl8m7), texts.get(texts.size() - 1));
        splash.findViewById(R.id.mu0inietrwe8bt).performClick();
        idle();
        assertEquals("5", follow(splash, PreviewActivity.class).getIntent().getStringExtra(LEVEL));
    }

    @Test
    public void previewShowsTheLevelAndGoesBackToTheMenu() throws Exception {
        Activity preview = walkTo(PreviewActivity.class, "1");
        assertImage(preview, R.id.preview_image, "41");
        preview.findViewById(R.id.next_button).performClick();
        idle();
        follow(preview, MainActivity.class);
    }

    @Test
    public void optionsMenuOpensTheLinksAndTheConsentForm() {
        Activity splash = walkTo(SplashActivity.class, "1");
        selectMenuItem(splash, R.id.Yzyqua3);
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(splash.getString(R.string.Xvdbod0ecnsnjh), link.getDataString());
        selectMenuItem(splash, R.id.qshpbctzcnc);
        assertEquals(splash.getString(R.string.fsne1l7b5id), shadowOf(splash).getNextStartedActivity().getDataString());
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        selectMenuItem(splash, R.id.ukii8dmuenv9u4pfk);
        Dialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form != before && form.isShowing());
    }

    @Test
    public void bannerShowsOnceLoadedAndBackGoesThroughTheInterstitial() {
        Activity preview = walkTo(PreviewActivity.class, "2");
        View banner = preview.findViewById(R.id.bannerAdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Back on a screen opened over another one finishes it (the host's onBackPressed skips overrides).
        preview.finish();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(preview.isFinishing());
        idle();
        assertTrue(preview.isFinishing());
    }
}
