/*
 * Checks on Robolectric's paused main looper that the wallpaper engine draws a scaled beer frame
 * at once, then one every five seconds, only while visible, and draws again as soon as it becomes
 * visible.
 */
package us.belrofen.cigarette.get4free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.device.BitmapSurfaceHolder;

@RunWith(RobolectricTestRunner.class)
public class ExtraWallpaperTest {

    /**
     * Advances the looper clock by seconds, running what falls due, then counts frames by how
     * often the beer drawable appears in the shadow bitmap's draw log. That log keeps every frame,
     * so the count is cumulative; idleFor(0) runs only what is already due.
     */
    private static int framesDrawn(BitmapSurfaceHolder holder, int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return shadowOf(holder.getBitmap()).getDescription().split("drawable/beer").length - 1;
    }

    @Test
    public void engineDrawsTheScaledBeerEveryFiveSecondsWhileVisible() {
        WallpaperService.Engine engine = Robolectric.setupService(ExtraWallpaper.class).onCreateEngine();
        BitmapSurfaceHolder holder = (BitmapSurfaceHolder) engine.getSurfaceHolder();
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 480);

        assertEquals(1, framesDrawn(holder, 0));
        assertTrue(shadowOf(holder.getBitmap()).getDescription().contains("scale 10.0 10.0"));
        // Frames fall at 0 s and 5 s: four more seconds add nothing, and the fifth adds the second
        // frame.
        assertEquals(1, framesDrawn(holder, 4));
        assertEquals(2, framesDrawn(holder, 1));
        engine.onVisibilityChanged(false);
        assertEquals(2, framesDrawn(holder, 20));
        engine.onVisibilityChanged(true);
        assertEquals(3, framesDrawn(holder, 0));
    }
}
