/*
 * Device stand-in for Robolectric, whose surface holders have no surface: this holder's surface is
 * valid once it has a size (a laid-out view's, or the one given by setSize), and lockCanvas()
 * gives a Canvas on a Bitmap of that size, which keeps the last frame drawn.
 */
package stubs.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.View;

import org.robolectric.shadows.ShadowSurfaceView;

public class BitmapSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
    private final View view;
    private volatile int width, height;
    private Bitmap bitmap;

    private final Surface surface = new Surface() {
        @Override
        public boolean isValid() {
            if (view != null) {
                setSize(view.getWidth(), view.getHeight());
            }
            return width > 0 && height > 0;
        }
    };

    BitmapSurfaceHolder(View view) {
        this.view = view;
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public synchronized Canvas lockCanvas() {
        if (!surface.isValid()) {
            return null;
        }
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return new Canvas(bitmap);
    }

    /** The last frame drawn, or null before the first. */
    public synchronized Bitmap getBitmap() {
        return bitmap;
    }
}
