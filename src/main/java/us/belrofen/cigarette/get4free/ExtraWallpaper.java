/*
 * A live wallpaper that decodes one drawable resource once and repaints it, stretched to fill the
 * surface, about every five seconds while it is visible. The engine's constructor posts the first
 * draw. onVisibilityChanged and onSurfaceDestroyed start or cancel the repeat through one shared
 * Handler. onSurfaceChanged records the size that drawFrame scales to, and drawFrame posts itself
 * again.
 */
package us.belrofen.cigarette.get4free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class ExtraWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * Holds the decoded bitmap, the last surface size and the visibility flag that decides whether
     * drawFrame reschedules itself.
     */
    private class WallpaperEngine extends Engine {

        private final Handler handler = new Handler();

        private boolean visible = true;

        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        private Bitmap wallpaperBitmap;
        private int surfaceWidth;
        private int surfaceHeight;

        public WallpaperEngine() {
            wallpaperBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.beer);

            handler.post(drawRunnable);
        }

        /**
         * Scales each axis on its own, so the aspect ratio is not kept. For example, a 400x200
         * bitmap asked to fill 1080x1920 gets factors 2.7 and 9.6.
         */
        public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Matrix m = new Matrix();

            float scaleWidth = ((float) wantedWidth / width);
            float scaleHeight = ((float) wantedHeight / height);

            m.postScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height,
                    m, false);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                handler.post(drawRunnable);
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
            super.onSurfaceChanged(holder, format, width, height);
        }

        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    // Scales again on every frame from the original bitmap, using the size stored
                    // by the latest onSurfaceChanged.
                    Bitmap scaledBitmap = scaleBitmap(wallpaperBitmap, surfaceWidth, surfaceHeight);
                    c.drawBitmap(scaledBitmap, 0, 0, null);
                }
            } finally {
                // Posts only a canvas that was actually locked, so the finally block never unlocks
                // a null canvas.
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }
            // Clearing pending callbacks first keeps at most one draw queued, even when
            // onVisibilityChanged has just posted another.
            handler.removeCallbacks(drawRunnable);
            if (visible) {
                handler.postDelayed(drawRunnable, 5000);
            }
        }
    }
}
