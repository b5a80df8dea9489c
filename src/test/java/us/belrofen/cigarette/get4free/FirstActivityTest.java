/*
 * Drives FirstActivity on Robolectric and holds helpers that the other tests import. The helpers
 * launch with a preset launch counter, count ad-SDK log lines, pump the looper against wall-clock
 * time, click views by text and read the intents the activity started. The tests cover the main
 * screen, the market links of each promo and button with their ad fallback, sharing, the
 * cigarette-to-lighting flow and the back key in three activities.
 */
package us.belrofen.cigarette.get4free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    /**
     * Prefix of the market details links checked here; a package name follows it.
     */
    static final String MARKET = "market://details?id=";

    /**
     * The preferences file named after the package, the same one RateDialog writes wasRated to.
     */
    static SharedPreferences prefs() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Launches the app as the launcher does, with the launch counter at times. */
    static FirstActivity launchAt(int times) throws Exception {
        // commit() stores the value before the launch, so the launch sees it; a launch at 2 leaves
        // 3, as the first test checks.
        prefs().edit().putInt("times", times).commit();
        return (FirstActivity) Launch.launch();
    }

    /**
     * Counts lines of the tag whose message starts with message; every line logged so far is
     * counted, so the result is cumulative.
     */
    static int logged(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.startsWith(message) ? 1 : 0;
        }
        return count;
    }

    /** Runs the main looper until condition holds, for at most 20 s of real time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The bound is wall-clock time because work on other threads does not advance with the
        // paused looper. Each pass runs what is due and then sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void noMarketApp() {
        // With checkActivities on, starting an intent that no activity resolves throws, which
        // sends the app down its catch-to-ad path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    static String nextStartedData(Activity activity) {
        // getNextStartedActivity takes the oldest start not yet read, so each call consumes one;
        // it gives null when none is left.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches text case-insensitively, not ids, and only the first match is
        // clicked.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    static void pressBack(Activity activity) {
        // Both halves are sent because the back action fires on key-up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void launchShowsMainScreenAndCountsTheLaunch() throws Exception {
        FirstActivity activity = launchAt(2);

        assertTrue(activity.findViewById(R.id.imageView1).getAnimation() instanceof ScaleAnimation);
        assertTrue(activity.findViewById(R.id.scanner).isShown());
        assertEquals(3, prefs().getInt("times", 0));
    }

    @Test
    public void promoIconsOpenTheirMarketPagesOrShowAnAd() throws Exception {
        FirstActivity activity = launchAt(2);
        int[] icons = {R.id.scanner, R.id.beer, R.id.cigarette, R.id.lighter};
        // packages[i] is the package expected for icons[i]; the cigarette icon leads to
        // com.example.metaldetector.
        String[] packages = {"com.example.scanner", "com.example.beer", "com.example.metaldetector", "com.example.lighter"};
        for (int i = 0; i < icons.length; i++) {
            activity.findViewById(icons[i]).performClick();
            assertEquals(MARKET + packages[i], nextStartedData(activity));
        }

        // From here no activity takes the market intent, so the tap must start nothing and show
        // one ad.
        noMarketApp();
        activity.findViewById(R.id.lighter).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, logged("StartAppAd", "showAd"));
    }

    @Test
    public void moreAppsAndBeerButtonsOpenTheMarketOrShowAnAd() throws Exception {
        FirstActivity activity = launchAt(2);
        click(activity, "More apps");
        assertEquals("market://search?q=pub:" + FirstActivity.appName, nextStartedData(activity));
        click(activity, "Beer");
        assertEquals(MARKET + "com.example.beer", nextStartedData(activity));

        noMarketApp();
        click(activity, "More apps");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, logged("StartAppAd", "showAd"));
    }

    /** Checks the chooser that the share menu item starts; LightActivityTest uses it too. */
    static void assertSharesStoreLink(Activity activity) {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareMenuSendsTheStoreLink() throws Exception {
        assertSharesStoreLink(launchAt(2));
    }

    @Test
    public void takenCigaretteLeadsToLighting() throws Exception {
        FirstActivity activity = launchAt(2);
        click(activity, "Take a cigarette");
        Intent pack = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageActivity.class.getName(), pack.getComponent().getClassName());

        // A cancelled pack result starts nothing; only RESULT_OK leads on to LightActivity.
        shadowOf(activity).receiveResult(pack, Activity.RESULT_CANCELED, new Intent());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).receiveResult(pack, Activity.RESULT_OK, new Intent());
        assertEquals(LightActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyTellsTheAdSdkThenGoesBack() throws Exception {
        // Without an accelerometer LightActivity finishes on its own, so one is added to leave the
        // back key as the cause.
        LightActivityTest.addAccelerometer();
        ActivityController<?>[] controllers = {Robolectric.buildActivity(FirstActivity.class).setup(),
                Robolectric.buildActivity(PackageActivity.class).setup(),
                Robolectric.buildActivity(LightActivity.class).setup()};
        for (ActivityController<?> controller : controllers) {
            pressBack(controller.get());
            assertTrue(controller.get().isFinishing());
            // Pausing stops work the activity runs while resumed, such as LightActivity's sensor
            // listeners.
            controller.pause();
        }
        // One onBackPressed line for each of the three activities.
        assertEquals(3, logged("StartAppAd", "onBackPressed"));
    }
}
