// Part of the RongCloud IM library stand-in (2.x API): JSON helpers shared by the message
// contents of this package.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

final class Json {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Json() {
    }

    static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(new String(data, UTF8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The string under name, or null when absent or JSON null. */
    static String optString(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }

    /** Encodes name/value pairs; null values are left out. */
    static byte[] bytes(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    json.put((String) pairs[i], pairs[i + 1]);
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString().getBytes(UTF8);
    }
}
