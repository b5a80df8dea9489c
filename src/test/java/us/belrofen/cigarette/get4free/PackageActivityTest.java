/*
 * Drives the GeneratePackage surface of PackageActivity with synthetic touches and reads the stub
 * holder's draw log. The pack must be drawn, and the lid must open and close on swipes and taps. A
 * cigarette dragged far enough up finishes the activity with RESULT_OK, and no drawing follows a
 * pause.
 */
package us.belrofen.cigarette.get4free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.belrofen.cigarette.get4free.FirstActivityTest.waitFor;

import android.app.Activity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.device.BitmapSurfaceHolder;

@RunWith(RobolectricTestRunner.class)
public class PackageActivityTest {

    private static void touch(GeneratePackage pack, int action, int x, int y) {
        // x and y are in the view's own coordinates; down time, event time and meta state are 0.
        pack.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static String frame(GeneratePackage pack) {
        return shadowOf(((BitmapSurfaceHolder) pack.getHolder()).getBitmap()).getDescription();
    }

    @Test
    public void openedPackGivesACigaretteOnceItIsPulledOut() throws Exception {
        ActivityController<PackageActivity> controller = Robolectric.buildActivity(PackageActivity.class).setup();
        PackageActivity activity = controller.get();
        GeneratePackage pack = PackageActivity.packageView;
        // Cigarette bounds are read only after layout and a frame with the closed lid.
        waitFor(() -> !pack.needsLayout && frame(pack).contains("drawable/boxupclosed"));
        for (String part : new String[]{"boxdown", "boxupopened", "cigarettebox"}) {
            assertTrue(part, frame(pack).contains("drawable/" + part));
        }
        // Cigarette 9 is the one found under a point 10 px below its top once the lid is open.
        CigaretteBox cigarette = pack.cigarettes[9];
        int x = (cigarette.getLeft() + cigarette.getRight()) / 2, y = cigarette.getTop() + 10, top = cigarette.getTop();

        // The lid is closed: a touch hits no cigarette and a drag pulls none.
        touch(pack, MotionEvent.ACTION_DOWN, x, y);
        touch(pack, MotionEvent.ACTION_MOVE, x, y - 50);
        assertEquals(top, cigarette.getTop());
        // That upward swipe opens the lid; a downward one closes it, a tap opens it again.
        touch(pack, MotionEvent.ACTION_UP, x, y - 50);
        assertEquals(9, pack.findCigaretteAt(x, y));
        touch(pack, MotionEvent.ACTION_DOWN, x, y - 50);
        touch(pack, MotionEvent.ACTION_UP, x, y + 50);
        assertEquals(-1, pack.findCigaretteAt(x, y));
        touch(pack, MotionEvent.ACTION_DOWN, x, y);
        touch(pack, MotionEvent.ACTION_UP, x, y);

        touch(pack, MotionEvent.ACTION_DOWN, x, y);
        // Half the box height moves the cigarette by exactly that much without finishing. One
        // pixel past six tenths finishes the activity: with a box height of 100, a 50 px drag
        // keeps it and a 61 px drag ends it.
        touch(pack, MotionEvent.ACTION_MOVE, x, y - cigarette.getBoxHeight() / 2);
        assertEquals(top - cigarette.getBoxHeight() / 2, cigarette.getTop());
        assertFalse(activity.isFinishing());
        touch(pack, MotionEvent.ACTION_MOVE, x, y - cigarette.getBoxHeight() * 6 / 10 - 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        controller.pause();
        // The frame must not change over 100 ms of wall time, so no drawing goes on while paused.
        String last = frame(pack);
        Thread.sleep(100);
        assertEquals(last, frame(pack));
    }
}
