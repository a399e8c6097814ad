/*
 * Starts two activities from any Context: one addressed by an action and a URI built from the
 * package name, and one viewing a URI supplied by the caller. Both build their intents from a
 * four-entry string table that the static initializer decodes once at class load by XORing chunks
 * of a packed string. Each also changes shared static state after a successful launch:
 * openAppPermissionSettings increments AppUtils.state when NorvirenLogger.loggerInitialized is
 * set, and openStore inverts loggerInitialized when AppUtils.state is nonzero.
 */
package com.norviren.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norviren.android.NorvirenLogger;

public final class IntentUtils {
    public static void openAppPermissionSettings(Context context) {
        // State is copied before the launch; the incremented copy is written back only after
        // startActivity returns normally.
        int state = AppUtils.state;
        // The data URI is the prefix from the table followed directly by the package name; no
        // separator is added here.
        final Intent permissionsIntent = new Intent(
                intentStrings[0],
                Uri.parse(intentStrings[1] + context.getPackageName())
        );
        try {
            permissionsIntent.addCategory(intentStrings[3]);
            // NEW_TASK is required when context is not an Activity, such as an Application
            // context; without it startActivity throws.
            permissionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If nothing handles the intent, startActivity throws ActivityNotFoundException, a
            // RuntimeException that propagates unchanged, and state is left as it was.
            context.startActivity(permissionsIntent);
            if (NorvirenLogger.loggerInitialized) {
                state++;
                AppUtils.state = state;
            }

        } catch (RuntimeException e) {
            throw e;
        }
    }

    public static void openStore(Context context, String uri) {
        Intent playIntent = new Intent(intentStrings[2]);
        playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Sampled once before the launch: zero returns right after startActivity and leaves the
        // flag alone; otherwise the flag is inverted, e.g. true becomes false.
        final int state = AppUtils.state;
        // Together with NEW_TASK, these flags reuse an existing task for the target and clear
        // activities stacked above it instead of adding another copy.
        playIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        playIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        boolean toggled;
        try {
            // Uri.parse does not validate the text, so a malformed uri only surfaces as a failure
            // to resolve in startActivity.
            playIntent.setData(Uri.parse(uri));
            context.startActivity(playIntent);
            if (state == 0) {
                return;
            }
            toggled = !NorvirenLogger.loggerInitialized;

        } catch (RuntimeException e) {
            throw e;
        }
        // Reached only when startActivity succeeded and state was nonzero.
        NorvirenLogger.loggerInitialized = toggled;
    }

    /**
     * Filled only by the static initializer below; entries 0 to 3 are read by the two methods
     * above.
     */
    private static final String[] intentStrings;

    // Decodes the XOR-packed string table.
    static {
        // Each decoded chunk is stored in the next slot of this array in order.
        String[] decoded = new String[4];
        int index = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Length of the first chunk; the char after each chunk holds the next chunk's length, and
        // that chunk starts one past it.
        char chunkLength = '-';
        int offset = -1;
        // An empty packed string skips decoding and assigns the array as allocated.
        if (packed.isEmpty()) intentStrings = decoded; else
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
                // ready alternates between checking whether every char is done and XORing the char
                // at pos, one char per turn.
                while (true) {
                    if (ready != 0) {
                        if (charCount <= pos) {
                            String value = new String(chars).intern();
                            int nextIndex;
                            int next;
                            switch (pass) {
                                case 0:
                                    nextIndex = index + 1;
                                    decoded[index] = value;
                                    next = start + chunkLength;
                                    if (next < packedLength) {
                                        chunkLength = packed.charAt(next);
                                        break;
                                    }
                                    intentStrings = decoded;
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
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\u001a';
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
                        // The key repeats every 7 positions and restarts at position 0 for each
                        // chunk.
                        switch (keyPos % 7) {
                            case 0:
                                key = 60;
                                break;
                            case 1:
                                key = 31;
                                break;
                            case 2:
                                key = 68;
                                break;
                            case 3:
                                key = 111;
                                break;
                            case 4:
                                key = 100;
                                break;
                            case 5:
                                key = 92;
                                break;
                            default:
                                key = 41;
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
