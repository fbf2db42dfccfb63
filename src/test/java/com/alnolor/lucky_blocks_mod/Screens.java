package com.alnolor.lucky_blocks_mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Walks the app as a user does: from the launcher, through the screens that each one starts. */
final class Screens {

    static final String LEVEL = "xrponbyngepo";

    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity the way the launcher does and lets its start-up settle. */
    static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alnolor.lucky_blocks_mod");
        return open(intent);
    }

    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the given one started last, checking which one it is. */
    static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity screen = open(intent);
        // Opened over another screen, so it is not the root of the task (back finishes it).
        shadowOf(screen).setIsTaskRoot(false);
        return screen;
    }

    /** From the launcher (choosing personalized ads) to the level menu. */
    static Activity menu() {
        Activity consent = launch();
        chooseInForm(AlertDialog.BUTTON_POSITIVE);
        return follow(consent, MainActivity.class);
    }

    /** Presses the given button of the consent form that shows last. */
    static void chooseInForm(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    /** Picks a level in the menu and goes on until the given screen opens. */
    static Activity walkTo(Class<? extends Activity> target, String level) {
        Activity screen = menu();
        screen.findViewById(idOf("level" + level + "_button")).performClick();
        idle();
        screen = follow(screen, LuckyBlockActivity.class);
        Class<?>[] order = {LuckyBlockLoadingActivity.class, SplashActivity.class, PreviewActivity.class};
        for (int i = 0; screen.getClass() != target; i++) {
            runProgress(screen);
            screen.findViewById(R.id.mu0inietrwe8bt).performClick();
            idle();
            screen = follow(screen, order[i].asSubclass(Activity.class));
        }
        return screen;
    }

    /** Presses Start and waits for the end of the progress; returns every text the screen showed. */
    static List<String> runProgress(Activity screen) {
        List<String> texts = new ArrayList<>();
        TextView text = screen.findViewById(R.id.xfy2pn4zogrxgdkd);
        text.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        View next = screen.findViewById(R.id.mu0inietrwe8bt);
        assertEquals(View.INVISIBLE, next.getVisibility());
        screen.findViewById(R.id.Rkopkyntwwj93s).performClick();
        long end = System.currentTimeMillis() + 60_000;
        while (next.getVisibility() != View.VISIBLE) {
            assertTrue("progress did not end", System.currentTimeMillis() < end);
            idle();
            Thread.yield();
        }
        return texts;
    }

    /** Inflates the screen's options menu and selects the item with the given id in it. */
    static void selectMenuItem(Activity screen, int id) {
        PopupMenu popup = new PopupMenu(screen, screen.getWindow().getDecorView());
        screen.onCreateOptionsMenu(popup.getMenu());
        screen.onOptionsItemSelected(popup.getMenu().findItem(id));
        idle();
    }

    /** Checks that the screen shows the asset image of the given name, or none for null. */
    static void assertImage(Activity screen, int id, String name) throws IOException {
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable();
        if (name == null) {
            assertNull(shown == null ? null : shown.getBitmap());
            return;
        }
        Bitmap expected = BitmapFactory.decodeStream(screen.getAssets().open("Wtrp7uh/nbonwfac68qe" + name + ".jpg"));
        assertEquals(expected.getPixel(48, 48), shown.getBitmap().getPixel(48, 48));
    }

    static int idOf(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", "com.alnolor.lucky_blocks_mod");
    }

    static SharedPreferences consentPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("x3g67w2tnwjbp", 0);
    }
}
