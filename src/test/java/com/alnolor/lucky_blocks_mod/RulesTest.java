/*
 * Robolectric tests of the rules the user jobs depend on. The consent choice is stored under one
 * key, with true meaning non-personalized and false meaning personalized, and the launcher does
 * not show its form again once a choice is stored. Other tests check that a back press still
 * closes a screen when its full-screen ad cannot be shown, how the rating prompt reacts to the
 * number of stars, and that an unknown level leaves the image empty. Screens are opened directly
 * from an intent, so each one is the root of its task.
 */
package com.alnolor.lucky_blocks_mod;

import static com.alnolor.lucky_blocks_mod.Screens.LEVEL;
import static com.alnolor.lucky_blocks_mod.Screens.assertImage;
import static com.alnolor.lucky_blocks_mod.Screens.chooseInForm;
import static com.alnolor.lucky_blocks_mod.Screens.consentPrefs;
import static com.alnolor.lucky_blocks_mod.Screens.follow;
import static com.alnolor.lucky_blocks_mod.Screens.idle;
import static com.alnolor.lucky_blocks_mod.Screens.launch;
import static com.alnolor.lucky_blocks_mod.Screens.open;
import static com.alnolor.lucky_blocks_mod.Screens.selectMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on: the stored consent choice, the rating prompt, a missing level image. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Key in the consent preferences: true after a non-personalized or cancelled choice, false
     * after a personalized one.
     */
    private static final String CHOICE = "u3fjzdr4uczzzcn";

    /**
     * Opens the screen directly with the level extra, without walking to it from the menu.
     */
    private static Activity screen(Class<? extends Activity> screen, String level) {
        return open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(LEVEL, level));
    }

    @Test
    public void launcherStoresAFormClosedWithoutChoiceAsNonPersonalized() {
        Activity consent = launch();
        // Cancelling the form reports no choice; the check below shows that the app then stores it
        // as non-personalized.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        // The default is false, so this passes only if true was actually written.
        assertTrue(consentPrefs().getBoolean(CHOICE, false));
        follow(consent, MainActivity.class);
    }

    @Test
    public void launcherSkipsTheFormOnceTheChoiceIsKnown() {
        Activity consent = launch();
        chooseInForm(AlertDialog.BUTTON_POSITIVE);
        follow(consent, MainActivity.class);
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Activity again = launch();
        // The second launch shows no new form, so the latest dialog is still the one from the
        // first launch.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(consentPrefs().getBoolean(CHOICE, true));
        follow(again, MainActivity.class);
    }

    @Test
    public void everyScreenMenuStoresTheConsentChoiceInverted() {
        // Two menu item ids open the consent form, depending on the screen, so each screen is
        // paired with its own id.
        Object[][] screens = {
                {MainActivity.class, R.id.action_consent},
                {LuckyBlockActivity.class, R.id.ukii8dmuenv9u4pfk},
                {LuckyBlockLoadingActivity.class, R.id.ukii8dmuenv9u4pfk},
                {SplashActivity.class, R.id.ukii8dmuenv9u4pfk},
                {PreviewActivity.class, R.id.action_consent},
        };
        for (Object[] row : screens) {
            Activity activity = screen(((Class<?>) row[0]).asSubclass(Activity.class), "1");
            selectMenuItem(activity, (Integer) row[1]);
            chooseInForm(AlertDialog.BUTTON_NEGATIVE);
            assertTrue(row[0] + " non-personalized", consentPrefs().getBoolean(CHOICE, false));
            selectMenuItem(activity, (Integer) row[1]);
            chooseInForm(AlertDialog.BUTTON_POSITIVE);
            // The same screen must also store a second choice that is the opposite of the first,
            // proving the value is overwritten each time.
            assertFalse(row[0] + " personalized", consentPrefs().getBoolean(CHOICE, true));
        }
    }

    @Test
    public void backThenLeavingBeforeTheAdShowsStillClosesTheScreen() {
        Class<?>[] screens = {LuckyBlockActivity.class, LuckyBlockLoadingActivity.class, SplashActivity.class,
                PreviewActivity.class};
        for (Class<?> screen : screens) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    screen.asSubclass(Activity.class), new Intent().putExtra(LEVEL, "1")).setup();
            idle();
            // finish() stands for a back press, which queues an ad show; the screen is paused and
            // stopped before the looper runs, so the ad is asked to show while the screen is no
            // longer resumed.
            controller.get().finish();
            controller.pause().stop();
            // The failed show must end in a close, not in another show that fails again: run a bounded number of steps.
            for (int step = 0; step < 10 && !controller.get().isFinishing(); step++) {
                // One queued task per step, at most 10, so a chain of failed shows that never ends
                // makes the test fail instead of hanging.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertTrue(screen + " closes", controller.get().isFinishing());
        }
    }

    @Test
    public void ratingAboveThreeOpensTheStoreAndAnyOtherThanks() {
        Activity loading = screen(LuckyBlockLoadingActivity.class, "1");
        // 5 stars is above three, so the store page for this package is opened.
        rate(5);
        Intent store = shadowOf(loading).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.alnolor.lucky_blocks_mod", store.getDataString());

        // Clearing these preferences lets the prompt, which shows only once, appear again on the
        // next open.
        RuntimeEnvironment.getApplication().getSharedPreferences("zz4wyqvemexsvin", 0).edit().clear().commit();
        loading = screen(LuckyBlockLoadingActivity.class, "1");
        rate(3);
        // 3 stars is not above three: nothing is started and the thanks text is shown as a toast.
        assertNull(shadowOf(loading).getNextStartedActivity());
        assertEquals(loading.getString(R.string.vdhrkzyxujp), ShadowToast.getTextOfLatestToast());
    }

    private static void rate(int stars) {
        // The prompt is an appcompat dialog, so it is read through ShadowDialog and not
        // ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) prompt.findViewById(R.id.Fncxngg)).setRating(stars);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void anUnknownLevelLeavesTheImageEmpty() throws Exception {
        // No image exists for level "9", so the view must have no drawable, or a drawable without
        // a bitmap.
        assertImage(screen(SplashActivity.class, "9"), R.id.jhdec725tvrgqlt6, null);
    }
}
