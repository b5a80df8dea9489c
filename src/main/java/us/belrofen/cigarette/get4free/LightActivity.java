/*
 * A screen where a MyLightingCigarette view burns while a Leonids particle emitter gives off smoke
 * whose direction follows device tilt. onCreate builds the view, the ads, a polling thread and the
 * emitter. onResume starts the view and the thread, which finishes the activity once the view's
 * burned percentage reaches one below its limit. The orientation listener combines the sensor
 * angle with display rotation, stores it in the static orientation field and re-aims the emitter.
 * An ad appears ten seconds after creation unless the activity is finishing.
 */
package us.belrofen.cigarette.get4free;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class LightActivity extends Activity {

    /**
     * The last combined tilt in degrees. Being static, it can be read without a reference to this
     * activity.
     */
    public static double orientation = 0;

    public MyLightingCigarette lightingView;

    OrientationEventListener orientationListener;

    Thread burnThread;

    private ParticleSystem emitter;

    private Interstitial interstitialAd;
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Works the same way as FirstActivity.showAds: an Appnext interstitial on API 14+ when loaded,
     * otherwise StartApp.
     */
    private void showAds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.showAd();
                interstitialAd.loadAd();
            } else {
                startAppAd.showAd();
                startAppAd.loadAd();
                interstitialAd.loadAd();
            }
        } else {
            startAppAd.showAd();
            startAppAd.loadAd();
        }
    }


    @Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lightingView = new MyLightingCigarette(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        StartAppSDK.init(this, FirstActivity.startAppId, true);

        setContentView(lightingView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            interstitialAd = new Interstitial(this, FirstActivity.interstitialPlacementId);
            interstitialAd.loadAd();
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The delayed runnable is never cancelled, so this check stops an ad from
                // appearing after the screen has closed.
                if (!isFinishing()) {
                    showAds();
                }
            }
        }, 10000);

        burnThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Polls every 200 ms. With a limit of 100, the loop exits once the burned share
                // reaches 99.
                while (lightingView.getBURN_UNTIL_PROC() - 1 > lightingView.getBurnedCigaretteInProcentages()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                finish();
            }
        });

        // Up to 120 particles that live 29.5 s each. They are emitted at 4 per second from a point
        // far off screen until moveEmitter supplies a real position.
        emitter = new ParticleSystem(this, 120, R.drawable.dust, 29500);
        // The emitter is configured and started only on API 11+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            emitter
                    .setSpeedByComponentsRange(0.01f, 0.04f, -0.01f, -0.02f)
                    .setAcceleration(0.0000003f, 30)
                    .setInitialRotationRange(0, 360)
                    .addModifier(new AlphaModifier(0, 255, 0, 300))
                    .addModifier(new AlphaModifier(255, 20, 300, 12000))
                    .addModifier(new ScaleModifier(0.04f, 1.2f, 300, 13000))
                    .emit(-5000, -5000, 4);

        }

        orientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int angle) {
                WindowManager windowManager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
                int rotation = windowManager.getDefaultDisplay().getRotation();
                if (rotation == Surface.ROTATION_0) {
                    Log.d("Rotation ROTATION: ", "" + 0);
                } else if (rotation == Surface.ROTATION_90) {
                    Log.d("Rotation ROTATION: ", "" + 90);
                    // Adds the screen rotation so the angle stays relative to how the user holds
                    // the device.
                    angle += 90;
                } else if (rotation == Surface.ROTATION_180) {
                    Log.d("Rotation ROTATION: ", "" + 180);
                    angle += 180;
                } else if (rotation == Surface.ROTATION_270) {
                    Log.d("Rotation ROTATION: ", "" + 270);
                    angle += 270;
                }

                // Wraps back into 0..360. For example, a sensor reading of 300 under ROTATION_90
                // gives 390, which becomes 30.
                if (angle > 360)
                    angle -= 360;

                orientation = angle;

                // Points the smoke against the tilt. For example, an angle of 30 gives emitAngle
                // 330 and a spread of 235 to 245 degrees.
                int emitAngle = 360 - angle;
                emitter.setSpeedModuleAndAngleRange(0.019f, 0.03f, emitAngle - 95,
                        emitAngle - 85);
            }
        };

        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            // Without an orientation sensor, the smoke cannot follow tilt, so the screen closes.
            Toast.makeText(this, "Can't DetectOrientation", Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        orientationListener.enable();
        try {
            lightingView.start();
            burnThread.start();
        } catch (Exception e) {

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
        lightingView.stop();
        // Drops the reference to the polling thread without stopping it.
        burnThread = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the lighting view release whatever it holds once the activity is destroyed.
        lightingView.onFinish();
    }

    /**
     * Moves the smoke source, for example to the burning tip.
     */
    public void moveEmitter(int x, int y) {
        emitter.updateEmitPoint(x, y);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Same share flow as the main screen, with an ad as the fallback.
            case R.id.share:
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String appPackageName = getPackageName();
                    String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
                    Intent shareIntent = Intent.createChooser(sharingIntent, "Share via");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    showAds();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
