/*
 * Splits a dot-separated token and decodes its first two segments from URL-safe Base64 into UTF-8
 * JSON, returned as header and payload. Later segments are ignored, and a token with no dot throws
 * ArrayIndexOutOfBoundsException at parts[1].
 */
package com.zendavel.rtc.room;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class AccessTokenParser {

    public static ParsedToken parseToken(String token) throws UnsupportedEncodingException, JSONException {
        String[] parts = token.split("\\.");

        ParsedToken parsedToken = new ParsedToken();
        parsedToken.header = new JSONObject(decodeSegment(parts[0]));

        parsedToken.payload = new JSONObject(decodeSegment(parts[1]));

        return parsedToken;
    }

    private static String decodeSegment(String seg) throws UnsupportedEncodingException {
        // URL_SAFE expects '-' and '_' in place of '+' and '/'; input that is not valid Base64
        // makes decode throw IllegalArgumentException.
        byte[] segData = Base64.decode(seg, Base64.URL_SAFE);
        return new String(segData, "UTF-8");
    }

    public static class ParsedToken {
        public JSONObject header;
        public JSONObject payload;

    }


}
