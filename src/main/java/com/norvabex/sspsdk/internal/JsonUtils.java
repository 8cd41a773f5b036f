/*
 * Static helpers used when building pingback text. They cover URL encoding, turning null into
 * empty text, optional JSONStringer keys, joining maps, converting a JSONObject to a map and
 * lenient int parsing.
 */
package com.norvabex.sspsdk.internal;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON and text helpers for pingbacks.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /** URL-encodes the text as UTF-8; null gives "". */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8, so this branch is not expected to run; if it did, it would
            // return the text unencoded.
            return text;
        }
    }

    /** Writes the key only when the value is neither null nor empty. */
    public static void putOptional(JSONStringer stringer, String key, String value) throws JSONException {
        if (value != null && !value.isEmpty()) {
            stringer.key(key).value(value);
        }
    }

    public static String toSafeString(String text) {
        return text == null ? "" : text;
    }

    /** Joins the entries as key + kvSeparator + value, with separator between entries. */
    public static String joinMap(Map map, String separator, String kvSeparator, boolean skipNull) {
        StringBuilder sb = new StringBuilder();
        // The map is raw, so entries are cast, and they come out in the map's own iteration order.
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            // With skipNull false, a null value is written as the text null.
            if (skipNull && e.getValue() == null) {
                continue;
            }
            // The separator goes before every written entry but the first, so skipped entries
            // leave no doubled separators; for example {a=1, b=null, c=3} with "&", "=" and
            // skipNull gives a=1&c=3.
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(e.getKey()).append(kvSeparator).append(e.getValue());
        }
        return sb.toString();
    }

    /** The object's entries; null gives an empty map. */
    public static HashMap toMap(JSONObject object) {
        HashMap map = new HashMap();
        if (object != null) {
            Iterator keys = object.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // opt keeps each value as stored, so nested objects and JSONObject.NULL pass
                // through unchanged.
                map.put(key, object.opt(key));
            }
        }
        return map;
    }

    public static int toInt(Object value, int fallback) {
        // Numbers are truncated by intValue, so 3.9 gives 3.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Other values go through their text form, so "42" gives 42, while "4.2", "" or null,
            // which becomes "null", give the fallback.
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
