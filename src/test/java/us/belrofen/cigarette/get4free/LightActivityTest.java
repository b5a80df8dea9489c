/*
 * Runs LightActivity on Robolectric with an added accelerometer and the device stubs' static
 * microphone level and busy flags. New smoke rises for an upright reading and moves right for
 * gravity along x. An ad follows, loud input burns the cigarette and finishes the activity, and
 * pausing drops the sensor listeners. Drawing must go on while the microphone is busy, and with no
 * accelerometer the activity closes with a toast. The smoke checks reach the private fields
 * emitter and particles by reflection, so renaming either breaks them.
 */
package us.belrofen.cigarette.get4free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.belrofen.cigarette.get4free.FirstActivityTest.logged;
import static us.belrofen.cigarette.get4free.FirstActivityTest.waitFor;

import android.content.Context;
import android.hardware.Sensor;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Looper;

import com.plattysoft.leonids.Particle;
import com.plattysoft.leonids.ParticleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.device.ShadowMicrophone;

@RunWith(RobolectricTestRunner.class)
public class LightActivityTest {

    /** The orientation sensor that Robolectric lacks. */
    static SensorManager addAccelerometer() {
        // Robolectric's SensorManager lists no accelerometer unless one is added here.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return sensors;
    }

    private static void idle(long seconds) {
        // Moves the paused main looper's clock forward, running each task that falls due, such as
        // particle frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Holds the device with gravity along x and y, then checks that new smoke moves that way. */
    @SuppressWarnings("unchecked")
    private static List<Particle> newSmokeAfterTilt(LightActivity activity, SensorManager sensors, float gravityX, float gravityY) throws Exception {
        // The particle list is live: the stub ParticleSystem adds to it and removes from it on
        // each frame.
        Field emitter = LightActivity.class.getDeclaredField("emitter");
        Field particles = ParticleSystem.class.getDeclaredField("particles");
        emitter.setAccessible(true);
        particles.setAccessible(true);
        List<Particle> smoke = (List<Particle>) particles.get(emitter.get(activity));
        // Snapshot taken before the tilt, so after removeAll only particles released after it
        // remain.
        List<Particle> old = new ArrayList<>(smoke);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{gravityX, gravityY, 0}).build());
        idle(2);
        List<Particle> young = new ArrayList<>(smoke);
        young.removeAll(old);
        assertFalse(young.isEmpty());
        return young;
    }

    private static void assertMoves(List<Particle> smoke, int towardX, int towardY) {
        float[] start = new float[smoke.size() * 2];
        for (int i = 0; i < smoke.size(); i++) {
            start[2 * i] = smoke.get(i).getX();
            start[2 * i + 1] = smoke.get(i).getY();
        }
        idle(1);
        for (int i = 0; i < smoke.size(); i++) {
            float dx = smoke.get(i).getX() - start[2 * i], dy = smoke.get(i).getY() - start[2 * i + 1];
            // The move must lie within about 18 degrees of the wanted unit direction, because cos
            // 18° is about 0.951. For example, dx 0 and dy -10 against (0, -1) give 10 > 9.5. A
            // particle that did not move fails, since 0 > 0 is false.
            assertTrue(dx + ", " + dy, towardX * dx + towardY * dy > 0.95 * Math.hypot(dx, dy));
        }
    }

    @Test
    public void cigaretteBurnsFastWhenBlownAtWithSmokeFollowingTheTilt() throws Exception {
        SensorManager sensors = addAccelerometer();
        ActivityController<LightActivity> controller = Robolectric.buildActivity(LightActivity.class).setup();
        LightActivity activity = controller.get();
        MyLightingCigarette cigarette = activity.lightingView;
        try {
            waitFor(() -> cigarette.heatDrawable != null);
            Thread.sleep(500);
            // The microphone level is still 0 here, so nothing has burned and the glow keeps its
            // idle alpha.
            assertEquals(0, cigarette.getBurnedCigaretteInProcentages());
            assertEquals(125, cigarette.heatDrawable.getAlpha());

            List<Particle> upright = newSmokeAfterTilt(activity, sensors, 0, 9.8f);
            // New smoke starts at the cigarette's horizontal centre, within 10 px.
            assertEquals(cigarette.getWidth() / 2, upright.get(0).getX(), 10);
            assertMoves(upright, 0, -1);
            assertMoves(newSmokeAfterTilt(activity, sensors, 9.8f, 0), 1, 0);
            // One ad is logged once five more looper seconds pass.
            idle(5);
            assertEquals(1, logged("StartAppAd", "showAd"));
            FirstActivityTest.assertSharesStoreLink(activity);

            // The level is static, so finally resets it to keep later tests silent.
            ShadowMicrophone.level = 20000;
            waitFor(activity::isFinishing);
            assertEquals(255, cigarette.heatDrawable.getAlpha());
            assertTrue(cigarette.getBurnedCigaretteInProcentages() >= 64);

            controller.pause();
            // Pausing must unregister every sensor listener, and resuming must register them
            // again.
            assertTrue(shadowOf(sensors).getListeners().isEmpty());
            controller.resume();
            assertFalse(shadowOf(sensors).getListeners().isEmpty());
        } finally {
            ShadowMicrophone.level = 0;
            controller.pause();
        }
    }

    @Test
    public void cigaretteGoesOnBurningWhileAnotherAppHoldsTheMicrophone() throws Exception {
        addAccelerometer();
        // Set before the activity is built, so the activity finds the microphone taken from the
        // start.
        ShadowMicrophone.busy = true;
        ActivityController<LightActivity> controller = Robolectric.buildActivity(LightActivity.class).setup();
        MyLightingCigarette cigarette = controller.get().lightingView;
        try {
            waitFor(() -> cigarette.heatDrawable != null);
            Drawable firstFrameHeat = cigarette.heatDrawable;
            // Each frame lays the cigarette out again, so a new glow shows that drawing goes on.
            waitFor(() -> cigarette.heatDrawable != firstFrameHeat);
        } finally {
            ShadowMicrophone.busy = false;
            controller.pause();
        }
    }

    @Test
    public void withoutOrientationSensorItSaysSoAndCloses() {
        ActivityController<LightActivity> controller = Robolectric.buildActivity(LightActivity.class).setup();
        // No addAccelerometer call here, so this path is reached.
        assertEquals("Can't DetectOrientation", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.pause();
    }
}
