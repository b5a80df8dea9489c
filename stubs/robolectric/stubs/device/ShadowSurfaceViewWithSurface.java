/*
 * Device stand-in for Robolectric: gives every SurfaceView a BitmapSurfaceHolder, so that its
 * surface becomes valid once the view is laid out with a size, and its frames are drawn.
 */
package stubs.device;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowSurfaceViewWithSurface extends ShadowSurfaceView {
    @RealObject
    private SurfaceView surfaceView;
    private BitmapSurfaceHolder holder;

    @Implementation
    @Override
    protected synchronized SurfaceHolder getHolder() {
        if (holder == null) {
            holder = new BitmapSurfaceHolder(surfaceView);
        }
        return holder;
    }
}
