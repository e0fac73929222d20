/*
 * Minimal HttpURLConnection client. prepareConnection opens a connection with fixed timeouts, a
 * gzip request and headers taken from the device locale, time zone and date. doGet or doPost adds
 * form-encoded parameters, and executeRequest reads the body only for HTTP 200. Both entry points
 * return the body as a UTF-8 string, return null on any other status or on an exception, and
 * disconnect in finally.
 */
package com.dramenix.bi.util;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import app.util.file.StreamUtils;

/**
 * Http Util
 */
public class HttpUtil {

    /**
     * 连接服务器超时时间，单位毫秒
     */
    public static final int REQUEST_CONNECT_TIMEOUT    = 10000;

    /**
     * 服务器数据交互超时时间，单位毫秒
     */
    public static final int REQUEST_READ_TIMEOUT        = 15000;

    public static final String ENCODE_CHARSET_NAME = "UTF-8";

    private static Context context;

    public static void setContext(Context context) {
        HttpUtil.context = context;
    }

    public static String doGet(String reqUrl, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            // Parameters go in the query string; with an empty map the URL still ends in "?".
            String encodedStr = encodingRequestParams(params, ENCODE_CHARSET_NAME);
            conn = prepareConnection(reqUrl + "?" + encodedStr, "GET");
            String result = executeRequest(conn);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    public static String doPost(String reqUrl, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            conn = prepareConnection(reqUrl, "POST");
            // Must be set before getOutputStream; the body is written and its stream closed before
            // executeRequest reads the response.
            conn.setDoOutput(true);
            OutputStream out = null;
            try {
                out = conn.getOutputStream();
                String encodedStr = encodingRequestParams(params, ENCODE_CHARSET_NAME);
                out.write(encodedStr.getBytes());
            } finally {
                StreamUtils.closeQuietly(out);
            }
            String result = executeRequest(conn);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Keys are appended as they are while values are URL-encoded, and the trailing "&" is removed.
     * Example: {"a": "x y", "b": "1"} becomes "a=x+y&b=1", in the map's iteration order. A null or
     * empty map gives "".
     */
    public static String encodingRequestParams(Map<String, String> params, String charsetName) throws Exception {

        StringBuilder sb = new StringBuilder();
        if (params != null) {
            Iterator<Entry<String, String>> it = params.entrySet().iterator();
            Entry<String, String> entry = null;
            while (it.hasNext()) {
                entry = it.next();
                sb.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), charsetName))
                        .append("&");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    public static String executeRequest(HttpURLConnection conn) throws Exception {

        InputStream is = null;

        // getResponseCode sends the request and waits for the status; any status other than 200
        // leaves is null, so the method returns null without reading the body.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            is = conn.getInputStream();
        }
        String result = null;
        if (is != null) {
            result = readInputStream(conn, is);
        }
        return result;
    }

    private static String readInputStream(HttpURLConnection conn, InputStream is) throws Exception {

        String session = conn.getHeaderField("set-cookie");
        if (session != null && session.trim().length() > 0) {
        }

        // prepareConnection asks for gzip, so a reply whose Content-Encoding is exactly "gzip" is
        // unwrapped before decoding.
        if ("gzip".equals(conn.getContentEncoding())) {
            is = new GZIPInputStream(is);
        }

        return StreamUtils.readString(is, ENCODE_CHARSET_NAME);
    }

    public static HttpURLConnection prepareConnection(String reqUrl, String method) throws Exception {

        HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
        // 10 seconds to connect and 15 seconds to read; exceeding either throws, which doGet and
        // doPost turn into a null result.
        conn.setConnectTimeout(REQUEST_CONNECT_TIMEOUT);
        conn.setReadTimeout(REQUEST_READ_TIMEOUT);
        conn.setRequestMethod(method);
        conn.setRequestProperty("Accept-Encoding", "gzip");

        conn.setRequestProperty("platform", "android");
        // Country and language come from the default Locale at call time, so they can be empty
        // strings when the locale lacks them.
        conn.setRequestProperty("country", Locale.getDefault().getCountry());
        conn.setRequestProperty("language", Locale.getDefault().getLanguage());
        conn.setRequestProperty("apiVersion", "1");

        conn.setRequestProperty("timezone", TimeZone.getDefault().getID());

        // Formatted in the device's default time zone, the same one sent in the timezone header,
        // giving an eight-digit year-month-day string for the local day.
        SimpleDateFormat shortDataFromat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String today = shortDataFromat.format(new Date(System.currentTimeMillis()));
        conn.setRequestProperty("today", today);
        return conn;
    }
}
