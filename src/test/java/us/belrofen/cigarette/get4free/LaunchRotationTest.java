/*
 * Checks what each launch shows as the stored launch counter rises: a promotion request at 0, the
 * rating dialog at 1, and the ad SDK's splash at 2 and later. A local HttpServer, set as the JVM's
 * HTTP proxy port, plays the promotion server. It answers each request with the next queued body
 * and counts requests, so tests can script and count what the app downloads.
 */
package us.belrofen.cigarette.get4free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.belrofen.cigarette.get4free.FirstActivityTest.MARKET;
import static us.belrofen.cigarette.get4free.FirstActivityTest.launchAt;
import static us.belrofen.cigarette.get4free.FirstActivityTest.logged;
import static us.belrofen.cigarette.get4free.FirstActivityTest.nextStartedData;
import static us.belrofen.cigarette.get4free.FirstActivityTest.prefs;
import static us.belrofen.cigarette.get4free.FirstActivityTest.waitFor;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LaunchRotationTest {
    /** What the promotion server answers, request by request; then empty answers. */
    private final List<byte[]> answers = new ArrayList<>();
    /**
     * Incremented on the server's handler thread and read on the test thread, hence atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    /** The app reaches its promotion server through the JVM's HTTP proxy: this server. */
    @Before
    public void startProxy() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress() below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int request = requests.getAndIncrement();
            byte[] body = request < answers.size() ? answers.get(request) : new byte[0];
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopProxy() {
        server.stop(0);
        // Moves the proxy port off this stopped server's port.
        System.setProperty("http.proxyPort", "9");
    }

    @Test
    public void launchesRotateThroughPromotionRatingAndSplash() throws Exception {
        launchAt(0);
        // Only the launch at 0 asks the server; the final assertion shows that the later launches
        // leave the count at 1.
        waitFor(() -> requests.get() == 1);
        launchAt(1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        launchAt(2);
        assertEquals(1, logged("StartAppAd", "showSplash"));
        // One dialog shown over three launches: the rating dialog, since the empty promotion
        // answer shows none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(3, prefs().getInt("times", 0));
        assertEquals(1, requests.get());
    }

    @Test
    public void rateOpensOwnMarketPageAndLaterLaunchesShowTheSplash() throws Exception {
        FirstActivity activity = launchAt(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.later).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs().getBoolean("wasRated", false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = launchAt(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
        assertTrue(prefs().getBoolean("wasRated", false));
        assertEquals(MARKET + activity.getPackageName(), nextStartedData(activity));

        // After rating, a launch at 4 shows the splash but no new dialog; the two shown dialogs
        // are the two rating dialogs from the launches at 1.
        launchAt(4);
        assertEquals(1, logged("StartAppAd", "showSplash"));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void promotionOfAMissingAppShowsItsImageThatOpensItsMarketPage() throws Exception {
        answers.add("package=com.example.missing promotion".getBytes("UTF-8"));
        // The first answer names the package to promote; the second request gets these image
        // bytes.
        answers.add(Files.readAllBytes(Paths.get("src/main/res/drawable/beer.png")));
        FirstActivity activity = launchAt(0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdDialog);

        ImageView image = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        // A height of 48 shows the dialog holds the served image.
        assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        image.performClick();
        assertEquals(MARKET + "com.example.missing", nextStartedData(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyPromotionAnswerShowsNothing() throws Exception {
        launchAt(0);
        waitFor(() -> requests.get() == 1);
        // Half a second of wall time lets the background download post any dialog before the
        // looper runs.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, requests.get());
    }
}
