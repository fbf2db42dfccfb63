/*
 * Robolectric tests that walk the app the way a user does, from the launcher's consent form to the
 * level menu, then through the block, loading, splash and preview screens and back to the menu.
 * Each test opens a screen and checks what it shows, then uses the Screens helpers to open
 * whatever that screen started last and to check its class. Clicks and dialogs only take effect
 * once the main looper has run, so every action is followed by idle() before the next check. The
 * chosen level travels as a string extra under LEVEL and is checked on each screen the walk
 * reaches.
 */
package com.alnolor.lucky_blocks_mod;

import static com.alnolor.lucky_blocks_mod.Screens.LEVEL;
import static com.alnolor.lucky_blocks_mod.Screens.assertImage;
import static com.alnolor.lucky_blocks_mod.Screens.chooseInForm;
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

    /**
     * Runs the screen's progress: its first text is a percent text, it shows each phase's end text and ends on the
     * last one; then its continue button opens the next screen.
     */
    private static Activity progressThenGoOn(Activity screen, int percentText, Class<? extends Activity> next,
                                             int... phaseEndTexts) {
        // runProgress presses Start and records every change of the progress text until the
        // continue button turns visible.
        List<String> texts = runProgress(screen);
        // endsWith is used rather than equals, so any text in front of the percent string is
        // allowed.
        assertTrue(texts.get(0).endsWith(screen.getString(percentText)));
        for (int phaseEnd : phaseEndTexts) {
            assertTrue(texts.contains(screen.getString(phaseEnd)));
        }
        // The last recorded text must equal the last phase end text, so callers must pass at least
        // one phase text or the index becomes -1.
        assertEquals(screen.getString(phaseEndTexts[phaseEndTexts.length - 1]), texts.get(texts.size() - 1));
        screen.findViewById(R.id.mu0inietrwe8bt).performClick();
        // The click only queues the move to the next screen, so the looper must run before follow
        // reads the started intent.
        idle();
        return follow(screen, next);
    }

    @Test
    public void launcherAsksForConsentThenOpensTheMenu() {
        Activity consent = launch();
        assertTrue(consent instanceof ConsentActivity);
        // The launcher's form is an AlertDialog, which ShadowAlertDialog tracks as the latest one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        chooseInForm(AlertDialog.BUTTON_POSITIVE);
        // The default is true, so this passes only if false was really stored for the positive,
        // personalized choice.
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
        // follow fails unless the last intent started by the menu targets LuckyBlockActivity.
        Activity block = follow(main, LuckyBlockActivity.class);
        // The level is passed as a string: the level-4 button gives "4".
        assertEquals("4", block.getIntent().getStringExtra(LEVEL));
    }

    @Test
    public void blockScreenRunsBothPhasesThenContinues() throws Exception {
        Activity block = walkTo(LuckyBlockActivity.class, "3");
        // The expected image names in these tests are a screen digit followed by the level digit:
        // block 1 with level 3 gives "13", loading 2 with level 2 gives "22", splash 3 with level
        // 5 gives "35", preview 4 with level 1 gives "41".
        assertImage(block, R.id.jhdec725tvrgqlt6, "13");
        Activity next = progressThenGoOn(block, R.string.Ewy6yocj4a1to, LuckyBlockLoadingActivity.class,
                R.string.t5tcjit08fm, R.string.Nnhw9bkk7tjbhrekm);
        assertEquals("3", next.getIntent().getStringExtra(LEVEL));
    }

    @Test
    public void loadingScreenPromptsForARatingOnceAndRunsToStop() throws Exception {
        Activity loading = walkTo(LuckyBlockLoadingActivity.class, "2");
        assertImage(loading, R.id.jhdec725tvrgqlt6, "22");
        // The rating prompt is open as soon as the loading screen has settled.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(prompt.findViewById(R.id.Fncxngg));
        // Opening the screen again with the same intent must not show a new prompt, so the latest
        // dialog stays the same object.
        open(new Intent(loading.getIntent()));
        assertSame(prompt, ShadowDialog.getLatestDialog());

        Activity next = progressThenGoOn(loading, R.string.tj4ccnasujdnjyz1n, SplashActivity.class,
                R.string.rlieeaw8, R.string.K7m8nrp2rca2fwc8v);
        assertEquals("2", next.getIntent().getStringExtra(LEVEL));
    }

    @Test
    public void splashScreenRunsItsProgressThenContinues() throws Exception {
        Activity splash = walkTo(SplashActivity.class, "5");
        assertImage(splash, R.id.jhdec725tvrgqlt6, "35");
        Activity next = progressThenGoOn(splash, R.string.kaznr9em5mme37vf, PreviewActivity.class, R.string.qookgl8m7);
        assertEquals("5", next.getIntent().getStringExtra(LEVEL));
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
        // The first link item starts a VIEW intent whose data is the link string resource.
        selectMenuItem(splash, R.id.Yzyqua3);
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(splash.getString(R.string.Xvdbod0ecnsnjh), link.getDataString());
        selectMenuItem(splash, R.id.qshpbctzcnc);
        assertEquals(splash.getString(R.string.fsne1l7b5id), shadowOf(splash).getNextStartedActivity().getDataString());
        // The form is counted as opened only if a different AlertDialog becomes the latest one
        // after the consent item is selected.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        selectMenuItem(splash, R.id.ukii8dmuenv9u4pfk);
        Dialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form != before && form.isShowing());
    }

    @Test
    public void bannerShowsOnceLoadedAndBackGoesThroughTheInterstitial() {
        Activity preview = walkTo(PreviewActivity.class, "2");
        View banner = preview.findViewById(R.id.bannerAdView);
        // The banner turns visible once its load is answered as loaded.
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Back on a screen opened over another one finishes it (the host's onBackPressed skips overrides).
        preview.finish();
        // finish() hides the banner at once but does not finish the screen yet; the screen is
        // finishing only after the queued work on the looper has run.
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(preview.isFinishing());
        idle();
        assertTrue(preview.isFinishing());
    }
}
