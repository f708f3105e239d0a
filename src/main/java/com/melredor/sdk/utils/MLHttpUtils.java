/*
 * Sends the SDK's signed form posts over HttpURLConnection. getHeaderParams builds the channel
 * header and a Unix-seconds time header. Sign passes the params, those headers and a key to
 * MLCoreV3Helper. sendPost encodes the params, applies the headers and reads the reply. X-App-Time
 * is fixed when the header map is built, so a signature and a post carry the same time only if
 * they use the same map.
 */
package com.melredor.sdk.utils;

import com.melredor.sdk.MLCoreV3Helper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MLHttpUtils {

    /**
     * A new map of the X-App-* headers that every signed request carries; callers add X-App-Sign.
     */
    public static Map<String, String> getHeaderParams() {
        Map<String, String> headers = new HashMap<String, String>();
        // Appending "" turns the channel value into text whatever its type.
        headers.put("X-App-Channel", MLSDK.getInstance().getCurrChannel() + "");
        // Integer division gives whole seconds, so 12345 ms becomes "12".
        headers.put("X-App-Time", System.currentTimeMillis() / 1000 + "");
        return headers;
    }

    public static String Sign(Map<String, String> params, Map<String, String> headers, String key) {
        // The helper is built with a null context and used only for its sign method here.
        return new MLCoreV3Helper(null).sign(params, headers, key);
    }

    /**
     * Posts params as a form. Returns the body of a 2xx reply, "sdkerror1" and the status for any
     * other reply, and null when the server can't be reached.
     */
    public static String sendPost(String url, Map<String, String> params, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with null values are left out of the form. Keys and values are
                // URL-encoded as UTF-8 and joined with &, so {a=1, b=x y} gives a=1&b=x+y, in the
                // map's iteration order.
                if (entry.getValue() != null) {
                    form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for reading. A timeout lands in the catch block
            // and gives null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Headers are set after Content-Type, so a Content-Type entry in the header map would
            // replace it.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // getResponseCode sends the request. A non-2xx status is returned as text such as
            // "sdkerror1 404" instead of being thrown, so callers must tell it apart from a body.
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                return "sdkerror1 " + status;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, and the loop stops at any count that is not
                // above zero.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, from encoding, connecting or reading, is logged and becomes null.
            LogUtil.e("sendPost " + url + " failed: " + e);
            return null;
        } finally {
            // conn is still null if building the form or opening the URL threw, hence the guard.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
