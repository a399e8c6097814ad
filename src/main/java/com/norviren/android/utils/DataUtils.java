/*
 * Converts JSON to bytes, merges JSON objects, and fills placeholder tokens in a URL with the
 * default locale, install source, package name and a stored location. The tokens come from a
 * four-entry table that the static initializer builds once at class load by XOR-decoding chunks of
 * a packed string, so normalizeUrl relies on that table being in place. merge reads the shared
 * AppUtils.state field, and a nonzero value changes what it returns.
 */
package com.norviren.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.norviren.android.NorvirenProperties;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {

    /**
     * Serializes with JSONObject.toString and encodes the text with the platform default charset;
     * a null object yields null rather than an empty array.
     */
    public static byte[] json2ByteArr(final JSONObject jsonObject) {
        return jsonObject == null ? null : jsonObject.toString().getBytes();
    }

    public static JSONObject merge(final JSONObject... jsonObjects) throws JSONException {
        // State is read once at entry: when it is nonzero, the first argument itself is returned
        // instead of a merged copy; with zero arguments the result is always a new empty object.
        final int state = AppUtils.state;
        JSONObject jsonObject = new JSONObject();
        for (final JSONObject temp : jsonObjects) {
            if (state != 0) {
                jsonObject = temp;
                break;
            }

            // Keys are copied into the fresh object in argument order, so on a duplicate key the
            // later object wins, e.g. {a:1,b:2} then {b:3} gives {a:1,b:3}; a null element fails
            // here with NullPointerException.
            final Iterator<String> keys = temp.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    jsonObject.put(key, temp.get(key));
                } catch (JSONException e) {
                    throw e;
                }
                if (state != 0) {
                    break;
                }
            }

            if (state != 0) {
                return jsonObject;
            }
        }

        return jsonObject;
    }

    /**
     * A null or empty url returns an empty string before context is used.
     */
    public static String normalizeUrl(Context context, String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        }

        // Each replace swaps every occurrence of one token, in table order 1, 3, 2, 0; text
        // inserted earlier is scanned by later replaces, so the order matters if a value contains
        // another token. The locale is inserted in its toString form, such as en_US.
        return url
                .replace(placeholders[1], Locale.getDefault().toString())
                .replace(placeholders[3], AppUtils.getInstallSource(context))
                .replace(placeholders[2], context.getPackageName())
                .replace(placeholders[0], NorvirenProperties.with(context).getLocation());
    }

    /**
     * Filled only by the static initializer below; normalizeUrl reads all four entries.
     */
    private static final String[] placeholders;

    // Decodes the XOR-packed string table.
    static {
        // Each decoded chunk goes into the next slot of this array, which becomes the table.
        String[] decoded = new String[4];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first chunk; after each chunk, the char right after it gives the next
        // chunk's length, and that chunk starts one past it.
        char chunkLength = '\t';
        int offset = -1;
        // An empty packed string skips decoding and assigns the array as allocated.
        if (packed.isEmpty()) placeholders = decoded; else
        outer: while (true) {
            int start = offset + 1;
            String chunk = packed.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                int ready;
                if (charCount <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                // ready alternates between checking whether every char of the chunk is done and
                // XORing the char at pos, one char per turn.
                while (true) {
                    if (ready != 0) {
                        if (charCount <= pos) {
                            String value = new String(chars).intern();
                            int nextIndex;
                            int next;
                            // After a chunk is stored, the default branch continues the outer loop
                            // at the next chunk while packed has chars left.
                            switch (pass) {
                                case 0:
                                    nextIndex = index + 1;
                                    decoded[index] = value;
                                    next = start + chunkLength;
                                    if (next < packedLength) {
                                        chunkLength = packed.charAt(next);
                                        break;
                                    }
                                    placeholders = decoded;
                                    break outer;
                                default:
                                    nextIndex = index + 1;
                                    decoded[index] = value;
                                    offset = start + chunkLength;
                                    if (offset < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        index = nextIndex;
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\t';
                                    next = -1;
                                    break;
                            }
                            start = next + 1;
                            chunk = packed.substring(start, start + chunkLength);
                            index = nextIndex;
                            pass = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int keyPos = pos;
                    char[] target = chars;
                    while (true) {
                        char ch = target[pos];
                        int key;
                        // The key cycles with period 7 by position within the chunk and restarts
                        // at 0 for every chunk; since XOR is its own inverse, the same key applied
                        // again restores the input.
                        switch (keyPos % 7) {
                            case 0:
                                key = 85;
                                break;
                            case 1:
                                key = 86;
                                break;
                            case 2:
                                key = 47;
                                break;
                            case 3:
                                key = 19;
                                break;
                            case 4:
                                key = 34;
                                break;
                            case 5:
                                key = 118;
                                break;
                            default:
                                key = 109;
                                break;
                        }
                        target[pos] = (char) (key ^ ch);
                        pos = keyPos + 1;
                        if (charCount != 0) {
                            ready = 1;
                            break;
                        }
                        target = chars;
                        keyPos = pos;
                        pos = charCount;
                    }
                }
            }
        }
    }
}
