/*
 * Helpers that read the JSON array under a key of a JSONObject: one copies its elements into a
 * String array, the other runs each element through a caller's Converter into a list; a missing
 * key throws JSONException.
 */
package util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public interface Converter<S, T> {
        T convert(S s) throws Exception;
    }

    public static String[] getStringArray(JSONObject json, String key) throws JSONException {
        JSONArray array = json.getJSONArray(key);
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getString(i);
        }
        return values;
    }

    /**
     * Converts each element of the array under key and appends the results to out, in order.
     */
    @SuppressWarnings("unchecked")
    public static <S, T> void mapArray(JSONObject json, String key, List<T> out,
                                       Converter<S, T> converter) throws Exception {
        JSONArray array = json.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            // Elements are cast to S unchecked, so the caller must choose an S that matches what
            // the array holds.
            out.add(converter.convert((S) array.get(i)));
        }
    }
}
