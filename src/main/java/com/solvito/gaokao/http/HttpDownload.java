/*
 * Performs a blocking GET with connect and read timeouts and decodes the body as UTF-8. readStream
 * is a shared helper that drains any stream fully and then closes it.
 */
package com.solvito.gaokao.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL with a GET. The body is read on the first getContent() call and kept, so
 * later calls on the same object return it without a new request.
 */
public class HttpDownload {

    /**
     * In milliseconds, applied separately to connecting and to each read, so a slow transfer can
     * take longer than this in total.
     */
    private static final int TIMEOUT = 15000;

    private String mUrl;
    private String mContent;

    public HttpDownload(String url) {
        mUrl = url;
    }

    public String getContent() throws IOException {
        if (mContent == null) {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            try {
                // Any status other than 200 throws before anything is cached, so a later call
                // makes a fresh request.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " for " + mUrl);
                }
                mContent = readStream(conn.getInputStream(), "UTF-8");
            } finally {
                // Runs whether the read succeeded or threw.
                conn.disconnect();
            }
        }
        return mContent;
    }

    public static String readStream(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        // Bytes are decoded only after all are read, so a multi-byte character split across two
        // buffer reads stays intact.
        return out.toString(charset);
    }
}
