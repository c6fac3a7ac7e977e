/*
 * Runs the module's blocking HTTP work with HttpURLConnection. post sends a JSON body and reads
 * the whole answer, download writes a response body to a file, and get fires a request on a new
 * thread without reading the answer. All three share copy for streaming and the same timeouts, and
 * each disconnects its connection in a finally block.
 */
package com.ad.crosspromo;

import android.webkit.URLUtil;

import com.ssd.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Plain HTTP calls of the cross promo module: the list request, the file downloads and the
 * statistic pings.
 */
final class Network {

    private static final String TAG = "SSDLOG-CacheCrossPromo-network";
    /**
     * Connecting may take up to 15 s. The 10 s read limit applies to each blocking read, not to
     * the whole transfer.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Sends body as JSON and returns the answer as text. A failed connection or an HTTP error
     * status throws IOException.
     */
    static String post(String url, String body) throws IOException {
        // post blocks, so it must not run on the main thread, where Android throws
        // NetworkOnMainThreadException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // setDoOutput makes the request carry a body. The settings above must be made before
            // getOutputStream opens the connection.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                // Closing the body stream completes the request before the answer is read.
                out.close();
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                copy(in, text);
                // The answer is decoded as UTF-8, whatever charset the server names.
                return text.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Saves the file at url into dir under the name URLUtil.guessFileName gives, and returns its
     * path. On any failure the partial file is deleted and null is returned, since an existing
     * file is later taken as already cached.
     */
    static String download(String url, String dir) throws MalformedURLException {
        // A malformed url throws here, outside the try, so it reaches the caller instead of
        // turning into null.
        URL fileUrl = new URL(url);
        // The name comes from the url alone, so downloading the same url again writes over the
        // same file.
        File file = new File(dir, URLUtil.guessFileName(url, null, null));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) fileUrl.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // A non-200 answer returns before the file is opened, so nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.w(TAG, "Download failed: " + url + " status " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            Logger.i(TAG, "Downloaded " + file);
            return file.toString();
        } catch (IOException e) {
            Logger.e(TAG, e);
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends a GET to url on a background thread and ignores the answer. Callers are on the UI
     * thread; a missing or bad url is only logged.
     */
    static void get(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // openConnection sends nothing; getResponseCode below sends the request and
                    // waits for the status line.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(READ_TIMEOUT);
                    Logger.v(TAG, "GET " + url + ": " + connection.getResponseCode());
                } catch (IOException e) {
                    Logger.e(TAG, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks. read returns -1 at the end of the stream, and only the bytes
        // actually read are written.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
