/*
 * Static network utilities for the upload code. They check for and wait on a working internet
 * connection, find a cellular network, open HTTP connections over it or the default route, and
 * decide whether a failure should be retried. isRetryable classifies exceptions, extractHttpCode
 * pulls a status code out of an error message so isRetryableHttpCode can judge it, and
 * retryBackoffMs gives the delay before the next attempt. No state is shared between calls.
 */
package com.galdemex.babyphoto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

final class UploadNetworkHelper {
    private static final String TAG = "BabyPhotoUploadNet";

    private UploadNetworkHelper() {}

    static boolean hasValidatedInternet(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // From Android 6, the active network must report both INTERNET and VALIDATED. Older
        // versions only check that the active network is connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network active = cm.getActiveNetwork();
            if (active == null) {
                return false;
            }
            NetworkCapabilities caps = cm.getNetworkCapabilities(active);
            return caps != null
                && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static void waitForInternet(Context context, long maxMs) throws InterruptedException {
        // The wait lasts at least 500 ms and polls every 400 ms; for example, maxMs 0 gives checks
        // at about 0 and 400 ms. Reaching the deadline returns normally, so the caller must check
        // connectivity again. An interrupt ends the wait with InterruptedException.
        long deadline = System.currentTimeMillis() + Math.max(500, maxMs);
        while (System.currentTimeMillis() < deadline) {
            if (hasValidatedInternet(context)) {
                return;
            }
            Thread.sleep(400);
        }
    }

    static Network findCellularNetwork(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        // The first cellular network offering INTERNET, in getAllNetworks order, is returned. It
        // does not have to be validated or be the default network.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps == null) {
                continue;
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return network;
            }
        }
        return null;
    }

    static HttpURLConnection openHttpConnection(Context context, String urlString, Network boundCellular) throws IOException {
        URL url = new URL(urlString);
        // Network.openConnection routes the connection's sockets through that network even when it
        // is not the default. Nothing is connected yet, and the caller sets up the request.
        if (boundCellular != null) {
            return (HttpURLConnection) boundCellular.openConnection(url);
        }
        return (HttpURLConnection) url.openConnection();
    }

    static boolean isRetryable(Throwable error) {
        if (error == null) {
            return false;
        }
        // Timeouts and DNS failures are always retryable. Other IOExceptions are retryable only
        // when their lower-cased message contains one of the listed phrases, and non-IO errors
        // never are.
        if (error instanceof SocketTimeoutException || error instanceof UnknownHostException) {
            return true;
        }
        if (error instanceof IOException) {
            String msg = error.getMessage();
            if (msg != null) {
                String lower = msg.toLowerCase();
                if (lower.contains("unexpected end of stream")
                    || lower.contains("connection reset")
                    || lower.contains("failed to connect")
                    || lower.contains("network is unreachable")
                    || lower.contains("software caused connection abort")
                    || lower.contains("broken pipe")) {
                    return true;
                }
            }
            return error instanceof SocketTimeoutException || error instanceof UnknownHostException;
        }
        return false;
    }

    static void logRetry(int attempt, int maxAttempts, Network boundCellular, Throwable error) {
        String route = boundCellular != null ? "cellular" : "default";
        Log.w(TAG, "upload retry " + attempt + "/" + maxAttempts + " via " + route + ": " + (error != null ? error.getMessage() : ""));
    }

    static int extractHttpCode(String errorMessage) {
        if (errorMessage == null || errorMessage.isEmpty()) {
            return -1;
        }
        // Reads the digits right after the first "HTTP ", so "upload failed HTTP 503 x" gives 503.
        // A missing marker, no digits, or a number too large for an int gives -1.
        int marker = errorMessage.indexOf("HTTP ");
        if (marker < 0) {
            return -1;
        }
        int start = marker + 5;
        int end = start;
        while (end < errorMessage.length() && Character.isDigit(errorMessage.charAt(end))) {
            end++;
        }
        if (end <= start) {
            return -1;
        }
        try {
            return Integer.parseInt(errorMessage.substring(start, end));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    static boolean isRetryableHttpCode(int statusCode) {
        // Only these timeout, rate-limit and gateway codes are retryable. Any other code,
        // including 500 or -1, returns false.
        return statusCode == 408
            || statusCode == 429
            || statusCode == 502
            || statusCode == 503
            || statusCode == 504;
    }

    static long retryBackoffMs(int attemptIndex) {
        // Backoff grows linearly: attempt 0 waits 0 ms, attempt 1 waits 1500 ms and attempt 3
        // waits 4500 ms.
        return 1500L * attemptIndex;
    }
}
