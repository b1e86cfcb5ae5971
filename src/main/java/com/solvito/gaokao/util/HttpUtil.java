/*
 * Sends one JSON POST and returns the reply body, using the same charset to encode the request and
 * to decode the reply through HttpDownload.readStream. Any status other than 200 becomes an
 * IOException, and the connection is disconnected whether the call returns or throws.
 */
package com.solvito.gaokao.util;

import com.solvito.gaokao.http.HttpDownload;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a JSON body to the server and returns the reply body.
 */
public class HttpUtil {

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    public static String postGetString(String url, String body, String charset) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
        try {
            byte[] data = body.getBytes(charset);
            // The length is the encoded byte count, not body.length(), because a multi-byte
            // character takes more than one byte.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // Reading the status code completes the exchange, so a non-200 reply throws before its
            // body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            return HttpDownload.readStream(conn.getInputStream(), charset);
        } finally {
            conn.disconnect();
        }
    }
}
