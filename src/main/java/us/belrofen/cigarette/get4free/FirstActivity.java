/*
 * The app's main screen. It counts launches in SharedPreferences and uses the count modulo 3 to
 * fetch remote info, show a rating dialog or splash, or show a StartApp splash, then wires image
 * buttons to Play Store pages. The remote path chains two AsyncTasks: TextDownloadTask reads a
 * short text, stores a package name in the shared otherAppPackage field and, if that package is
 * not installed, starts BitmapDownloadTask, whose image is shown in an AdDialog. Store or share
 * intents that fail fall back to showAds. letMeTakeMyCigarette opens PackageActivity for a result
 * and continues to LightActivity on success.
 */
package us.belrofen.cigarette.get4free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FirstActivity extends Activity {
    /**
     * Static so LightActivity builds its own interstitial with the same placement id.
     */
    public static String interstitialPlacementId = "YOUR_APPNEXT_PLACEMENT_ID";
    public static String appName = "ExamplePublisher";
    /**
     * Also passed to StartAppSDK.init by LightActivity.
     */
    public static String startAppId = "YOUR_STARTAPP_APP_ID";

    private SharedPreferences prefs;
    private Interstitial interstitialAd;
    private String infoUrl = null;
    private String imageUrl = null;
    /**
     * Written by TextDownloadTask.handleResponse and later read by BitmapDownloadTask when it
     * builds the AdDialog.
     */
    private String otherAppPackage = null;
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * A raw AsyncTask that takes a one-element String array. It downloads text off the main thread
     * and parses the reply back on the main thread.
     */
    private class TextDownloadTask extends AsyncTask {
        private Context context;
        /**
         * Handed on to BitmapDownloadTask only when the parsed package turns out to be missing.
         */
        private String imageUrl;

        public TextDownloadTask(Context context, String imageUrl) {
            this.context = context;
            this.imageUrl = imageUrl;
        }

        /**
         * Reads at most 1000 characters of the body, with a 15 s connect and 10 s read timeout.
         * The stream is closed in finally even when reading throws.
         */
        private String fetchUrl(String _url) throws IOException {
            InputStream is = null;
            int len = 1000;
            try {
                URL url = new URL(_url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // Starts the query
                conn.connect();
                is = conn.getInputStream();
                return readStream(is, len);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }

        public String readStream(InputStream stream, int maxReadSize)
                throws IOException, UnsupportedEncodingException {
            Reader reader = new InputStreamReader(stream, "UTF-8");
            char[] rawBuffer = new char[maxReadSize];
            int length = 0, read;
            // Loops because read may return fewer characters than asked for. It stops at the cap
            // or at end of stream, so a 2500-character body yields its first 1000.
            while (length < maxReadSize && (read = reader.read(rawBuffer, length, maxReadSize - length)) != -1) {
                length += read;
            }
            return new String(rawBuffer, 0, length);
        }

        /**
         * Any IOException leaves the result empty, which handleResponse treats as no data.
         */
        protected String downloadText(String... urlString) {
            String result = "";
            try {
                result = fetchUrl(urlString[0]);
            } catch (IOException e) {
            }
            return result;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The cast holds because fetchRemoteInfo passes a String[] as the varargs array
            // itself.
            return downloadText((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected void handleResponse(String resp) {
            if (resp == null || resp.length() <= 0) {
                return;
            }
            try {
                // Takes the first space-separated token and the text after its first '='. For
                // example, "pkg=com.example.app more" gives "com.example.app". A token without '='
                // throws and is swallowed by the outer catch, so nothing is shown.
                otherAppPackage = resp.split(" ")[0].split("=")[1];
                try {
                    // Used only as an existence check. If the package is found, nothing more
                    // happens; NameNotFoundException is what triggers the image download.
                    context.getPackageManager().getPackageInfo(otherAppPackage, PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    new BitmapDownloadTask(context).execute(new String[]{imageUrl});
                }
            } catch (Exception e) {
            }
        }
    }

    private class BitmapDownloadTask extends AsyncTask {
        private Context context;

        public BitmapDownloadTask(Context context) {
            super();
            this.context = context;
        }

        /**
         * Any failure to open the URL or read from it yields null, as does a body BitmapFactory
         * cannot decode.
         */
        protected Bitmap downloadBitmap(String... urlString) {
            final String url = urlString[0];
            Bitmap icon = null;
            try (InputStream in = new URL(url).openStream()) {
                icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                icon = null;
            }
            return icon;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return downloadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showBitmapDialog((Bitmap) result);
        }

        protected void showBitmapDialog(Bitmap result) {
            // Skips the dialog when the download failed or the activity is already finishing, so a
            // late result does not open over a closing screen.
            if (result != null && !isFinishing()) {
                final AdDialog dialog = new AdDialog(FirstActivity.this, otherAppPackage, result);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();
            }
        }
    }

    /**
     * On API 14+, a loaded Appnext interstitial is shown and reloaded right away; otherwise a
     * StartApp ad is shown and both networks are reloaded for next time. Below API 14, onCreate
     * never creates interstitialAd, so only StartApp is used.
     */
    void showAds() {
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
        // Gives the StartApp SDK its back-press hook before the default handling finishes the
        // activity.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised before any StartApp splash or ad call below.
        StartAppSDK.init(this, startAppId, true);

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The launch counter cycles through three behaviours: counts 0, 3, 6 fetch remote info, 1,
        // 4, 7 show the rating dialog or splash, and 2, 5, 8 show the splash. A missing key reads
        // as 0, so the first launch fetches.
        if (prefs.getInt("times", 0) % 3 == 0) {
            fetchRemoteInfo();
        } else if (prefs.getInt("times", 0) % 3 == 1) {
            showSplashOrRate(savedInstanceState);
        } else if (prefs.getInt("times", 0) % 3 == 2) {
            StartAppAd.showSplash(
                    this,
                    savedInstanceState,
                    new SplashConfig()
                            .setTheme(SplashConfig.Theme.DEEP_BLUE));
        }
        // commit writes synchronously, so the next launch sees the increment.
        prefs.edit().putInt("times", prefs.getInt("times", 0) + 1).commit();

        setContentView(R.layout.activity_main);

        // The interstitial exists only on API 14+, matching the version check in showAds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            interstitialAd = new Interstitial(this, interstitialPlacementId);
            interstitialAd.loadAd();
        }

        final ImageView imageView = findViewById(R.id.imageView1);
        Animation pulseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.biggersmaller);
        imageView.startAnimation(pulseAnimation);

        ImageView beer = findViewById(R.id.beer);
        ImageView cigarette = findViewById(R.id.cigarette);
        ImageView lighter = findViewById(R.id.lighter);
        ImageView scanner = findViewById(R.id.scanner);

        // Each of the four listeners opens a store page. When no activity handles the market:
        // scheme, startActivity throws and an ad is shown instead.
        scanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.example.scanner"));
                    startActivity(intent);
                } catch (Exception e) {
                    showAds();
                }
            }
        });
        beer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.example.beer"));
                    startActivity(intent);
                } catch (Exception e) {
                    showAds();
                }
            }
        });

        cigarette.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.example.metaldetector"));
                    startActivity(intent);
                } catch (Exception e) {
                    showAds();
                }
            }
        });
        lighter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.example.lighter"));
                    startActivity(intent);
                } catch (Exception e) {
                    showAds();
                }
            }
        });
    }

    /**
     * Matched in onActivityResult to recognise the return from PackageActivity.
     */
    private int requestCodePackageActivity = 1;

    public void letMeTakeMyCigarette(View v) {
        Intent intent = new Intent(this, PackageActivity.class);
        startActivityForResult(intent, requestCodePackageActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from PackageActivity moves on to LightActivity; cancelled or
        // other results stay on this screen.
        if (requestCode == requestCodePackageActivity && resultCode == RESULT_OK) {
            Intent i = new Intent(this, LightActivity.class);
            startActivity(i);
        }
    }

    public void showOtherApps(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens a store search for every app by the publisher named in appName.
            intent.setData(Uri.parse("market://search?q=pub:" + appName));
            startActivity(intent);
        } catch (Exception e) {
            showAds();
        }
    }

    public void showBeer(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.example.beer"));
            startActivity(intent);
        } catch (Exception e) {
            showAds();
        }
    }

    private void showSplashOrRate(Bundle savedInstanceState) {
        // Because wasRated defaults to false, a user who never rated sees the RateDialog on the
        // second, fifth, eighth launch and so on.
        if (prefs.getBoolean("wasRated", false)) {
            StartAppAd.showSplash(
                    this,
                    savedInstanceState,
                    new SplashConfig()
                            .setTheme(SplashConfig.Theme.DEEP_BLUE));
        } else {
            RateDialog rateDialog = new RateDialog(FirstActivity.this);
            rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            rateDialog.show();
        }
    }

    private void fetchRemoteInfo() {
        try {
            // Both addresses are stored Base64-encoded and decoded here into infoUrl and imageUrl.
            byte[] data = Base64.decode("aHR0cDovL215YXBrLmV1L21ha2VmdW5hZHMuaHRtbA==", Base64.DEFAULT);
            byte[] data2 = Base64.decode("aHR0cDovL215YXBrLmV1L21ha2VmdW5hZHMucG5n", Base64.DEFAULT);
            infoUrl = new String(data, "UTF-8");
            imageUrl = new String(data2, "UTF-8");
            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // The download starts only on a connected network. Otherwise nothing is fetched this
            // launch, though the counter has already advanced.
            if (networkInfo != null && networkInfo.isConnected()) {
                new TextDownloadTask(getApplicationContext(), imageUrl).execute(new String[]{infoUrl});
            }
        } catch (UnsupportedEncodingException e) {
            showAds();
        }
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
            // Shares a plain-text Play Store link built from this app's own package name, and
            // falls back to an ad if no chooser can be started.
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
                // Other items go to the default handling, whose return value is passed back
                // unchanged.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
