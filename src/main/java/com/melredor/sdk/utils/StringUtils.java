/*
 * Tells whether text parses as a JSON object. Null, empty text and non-object JSON such as arrays
 * give false.
 */
package com.melredor.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {
    public static boolean isJsonObject(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
