/*
 * Device stand-in for Robolectric: a wallpaper engine's surface holder is a BitmapSurfaceHolder
 * sized by what onSurfaceChanged received, so that the engine's frames are drawn.
 */
package stubs.device;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder(null);

    @Implementation
    protected SurfaceHolder getSurfaceHolder() {
        return holder;
    }

    @Implementation
    protected void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        holder.setSize(width, height);
    }
}
