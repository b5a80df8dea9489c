/*
 * Device stand-in for Robolectric, whose MediaRecorder always hears 0: getMaxAmplitude() answers
 * the level that a run or a test sets here (0 to 32767). While busy is set, start() fails as a
 * device's does when another app holds the microphone, and the recorder then answers no level.
 */
package stubs.device;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    public static volatile int level;
    public static volatile boolean busy;
    private boolean failed;

    @Implementation
    protected void start() {
        failed = busy;
        if (failed) {
            throw new RuntimeException("start failed.");
        }
        super.start();
    }

    @Implementation
    protected int getMaxAmplitude() {
        if (failed) {
            throw new RuntimeException("getMaxAmplitude failed.");
        }
        return level;
    }
}
