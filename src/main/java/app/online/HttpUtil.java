/*
 * Performs plain HTTP GETs. getWithParams encodes the map with buildQuery and opens a connection
 * with openConnection, which sets timeouts and client headers. It then reads the reply with
 * readResponse, which returns the body only on status 200 and unwraps gzip in readBody. Failures
 * are printed and become a null result.
 */
package app.online;

import app.util.file.StreamUtils;

import java.io.InputStream;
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

/**
 * Http操作类
 */
public class HttpUtil {

	public static String getWithParams(String path, Map<String, String> params) {
		HttpURLConnection conn = null;
		String responseObj = null;

		try {
			String query = buildQuery(params, "UTF-8");
			// A '?' is always added, so an empty map gives a URL ending in '?'.
			String requestUrl = new StringBuilder(path).append("?").append(query).toString();

			conn = openConnection(requestUrl, "GET");
			responseObj = readResponse(conn);

		} catch (Exception e) {
			// Any exception, including a timeout, is swallowed, so callers see null just as for a
			// non-200 status.
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return responseObj;
	}

	public static String buildQuery(Map<String, String> params, String charset) throws Exception {

		StringBuilder mStrParamsBuilder = new StringBuilder();

		if (params != null) {

			Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {

				Entry<String, String> entry = iterator.next();
				// Keys are appended raw and only values are URL-encoded; for {q: "a b"} the result
				// is q=a+b.
				mStrParamsBuilder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), charset))
						.append("&");
			}

			// Drops the trailing '&'. A null or empty map gives an empty string.
			if (mStrParamsBuilder.length() > 0) {
				mStrParamsBuilder.deleteCharAt(mStrParamsBuilder.length() - 1);
			}

		}

		return mStrParamsBuilder.toString();
	}

	public static String readResponse(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

			InputStream is = conn.getInputStream();
			return readBody(conn, is);

		}

		return null;
	}

	public static HttpURLConnection openConnection(String url, String method) throws Exception {
		URL mURL = new URL(url);

		HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
		// Connect timeout is 10 s and read timeout is 15 s.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method);
		conn.setRequestProperty("Accept-Encoding", "gzip");
		conn.setRequestProperty("platform", "android");
		conn.setRequestProperty("country", Locale.getDefault().getCountry());
		conn.setRequestProperty("language", Locale.getDefault().getLanguage());
		conn.setRequestProperty("apiVersion", 1 + "");
		conn.setRequestProperty("timezone", TimeZone.getDefault().getID());

		// The today header is yyyyMMdd in the device's default time zone, the same zone sent in
		// the timezone header.
		Date currentTime = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String todayStr = formatter.format(currentTime);
		conn.setRequestProperty("today", todayStr);
		return conn;
	}

	private static String readBody(final HttpURLConnection conn, InputStream is) throws Exception {
		// Obtain cookie from server.
		String cookieStr = conn.getHeaderField("set-cookie");

		if (cookieStr != null) {
			cookieStr.trim().length();
		}

		// Because Accept-Encoding is set by hand, a reply marked gzip is decompressed here before
		// being read as UTF-8.
		InputStream temp = "gzip".equals(conn.getContentEncoding()) ? new GZIPInputStream(is) : is;

		String resultStr = StreamUtils.readString(temp, "UTF-8");

		return resultStr;
	}
}
