/*
 * Device stand-in for Robolectric, whose MediaRecorder always hears 0: getMaxAmplitude() answers
 * the level that a run or a test sets here (0 to 32767).
 */
package stubs.device;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    public static volatile int level;

    @Implementation
    protected int getMaxAmplitude() {
        return level;
    }
}
