/*
 * Tests UploadNetworkHelper's connectivity checks and retry rules against Robolectric's
 * ConnectivityManager shadow and a local HTTP server. Connectivity cases set capabilities on
 * shadow networks before each call, because a connected mobile NetworkInfo alone does not make a
 * network qualify. The remaining cases pin which exceptions and HTTP codes count as retryable, how
 * a code is pulled from a message, the backoff values and the retry log line.
 */
package com.galdemex.babyphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public final class UploadNetworkHelperTest {

    private Application app;
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cm = app.getSystemService(ConnectivityManager.class);
    }

    /**
     * Starts from an empty shadow instance and adds one transport plus any listed capabilities.
     */
    private static NetworkCapabilities caps(int transport, int... capabilities) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        for (int capability : capabilities) {
            shadowOf(caps).addCapability(capability);
        }
        return caps;
    }

    @Test
    public void onlyValidatedInternetCounts() throws InterruptedException {
        Network active = cm.getActiveNetwork();
        shadowOf(cm).setNetworkCapabilities(active, caps(NetworkCapabilities.TRANSPORT_WIFI,
            NetworkCapabilities.NET_CAPABILITY_INTERNET));
        // INTERNET without VALIDATED does not count.
        assertFalse(UploadNetworkHelper.hasValidatedInternet(app));
        long start = System.currentTimeMillis();
        // Even with a zero budget, the assertion below requires the wait to last at least 500 ms
        // while no validated network exists.
        UploadNetworkHelper.waitForInternet(app, 0L);
        assertTrue(System.currentTimeMillis() - start >= 500L);

        shadowOf(cm).setNetworkCapabilities(active, caps(NetworkCapabilities.TRANSPORT_WIFI,
            NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        assertTrue(UploadNetworkHelper.hasValidatedInternet(app));
        start = System.currentTimeMillis();
        // With validated internet the call must return within 500 ms, far short of the 60 s
        // budget.
        UploadNetworkHelper.waitForInternet(app, 60_000L);
        assertTrue(System.currentTimeMillis() - start < 500L);
    }

    @Test
    public void firstCellularNetworkWithInternetIsChosen() {
        // Clearing the defaults leaves only the three networks added here, all reporting a
        // connected mobile NetworkInfo.
        shadowOf(cm).clearAllNetworks();
        Network wifi = ShadowNetwork.newInstance(1);
        Network cellularNoInternet = ShadowNetwork.newInstance(2);
        Network cellular = ShadowNetwork.newInstance(3);
        for (Network network : new Network[] {wifi, cellularNoInternet, cellular}) {
            shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        }
        // No capabilities are set yet, so none of the three qualifies despite the mobile
        // NetworkInfo.
        assertNull(UploadNetworkHelper.findCellularNetwork(app));

        shadowOf(cm).setNetworkCapabilities(wifi, caps(NetworkCapabilities.TRANSPORT_WIFI,
            NetworkCapabilities.NET_CAPABILITY_INTERNET));
        shadowOf(cm).setNetworkCapabilities(cellularNoInternet, caps(NetworkCapabilities.TRANSPORT_CELLULAR));
        shadowOf(cm).setNetworkCapabilities(cellular, caps(NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.NET_CAPABILITY_INTERNET));
        // Wi-Fi is skipped for its transport and network 2 for lacking INTERNET, which leaves
        // network 3.
        assertEquals(cellular, UploadNetworkHelper.findCellularNetwork(app));
    }

    @Test
    public void connectionWithoutCellularUsesTheDefaultRoute() throws IOException {
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // No network is passed, so the connection must reach the local server over the default
            // route.
            HttpURLConnection connection = UploadNetworkHelper.openHttpConnection(app,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/upload", null);
            assertEquals(204, connection.getResponseCode());
            connection.disconnect();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void timeoutsUnknownHostsAndDropsRetryOtherErrorsDoNot() {
        assertTrue(UploadNetworkHelper.isRetryable(new SocketTimeoutException()));
        assertTrue(UploadNetworkHelper.isRetryable(new UnknownHostException("upload.example")));
        // For IOExceptions the message decides: a reset is retryable and a full disk is not. The
        // same reset text in a non-IOException, and null, are not retryable.
        assertTrue(UploadNetworkHelper.isRetryable(new IOException("Connection reset by peer")));
        assertFalse(UploadNetworkHelper.isRetryable(new IOException("No space left on device")));
        assertFalse(UploadNetworkHelper.isRetryable(new IllegalStateException("connection reset")));
        assertFalse(UploadNetworkHelper.isRetryable(null));

        // A null network is logged as the default route, and the line ends with the exception's
        // message.
        UploadNetworkHelper.logRetry(2, 3, null, new SocketTimeoutException("timeout"));
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("BabyPhotoUploadNet").get(0);
        assertEquals("upload retry 2/3 via default: timeout", item.msg);
    }

    @Test
    public void httpCodesAreReadAndOnlyGatewayRateAndTimeoutCodesRetry() {
        assertEquals(503, UploadNetworkHelper.extractHttpCode("upload failed: HTTP 503 Service Unavailable"));
        assertEquals(-1, UploadNetworkHelper.extractHttpCode("HTTP error"));
        // A digit run too large for an int yields -1, the same as a message with no code.
        assertEquals(-1, UploadNetworkHelper.extractHttpCode("HTTP 99999999999"));
        assertEquals(-1, UploadNetworkHelper.extractHttpCode("connection closed"));
        assertEquals(-1, UploadNetworkHelper.extractHttpCode(null));

        for (int code : new int[] {408, 429, 502, 503, 504}) {
            assertTrue(UploadNetworkHelper.isRetryableHttpCode(code));
        }
        // Gateway, rate-limit and timeout codes retry; 500 and 404 do not.
        assertFalse(UploadNetworkHelper.isRetryableHttpCode(500));
        assertFalse(UploadNetworkHelper.isRetryableHttpCode(404));

        // Attempt 0 has no delay and attempt 2 waits 3000 ms.
        assertEquals(0L, UploadNetworkHelper.retryBackoffMs(0));
        assertEquals(3000L, UploadNetworkHelper.retryBackoffMs(2));
    }
}
