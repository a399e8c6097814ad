/*
 * Writes messages to the Android log, but only while Norviren.loggingEnabled is set; the
 * one-argument error checks only that flag, while the other error, info and warn also require
 * NorvirenProperties.processFlag to be zero. Log tags and the fixed parts of the ANError message
 * come from a static string table that the static initializer fills once, before any method can
 * run. printANError builds one message from an ANError's code, body and detail and passes it to
 * info, so that message also depends on info's checks.
 */
package com.norviren.android;

import android.util.Log;

import com.androidnetworking.error.ANError;

/**
 * Custom logger for Norviren application. Output is written only while {@link Norviren#loggingEnabled} is set.
 */
public final class NorvirenLogger {
    /**
     * Public and mutable; in the shown code it is changed only by NorvirenOptions.Builder, which
     * flips it each time a builder is made while processFlag is nonzero.
     */
    public static boolean loggerInitialized;
    /**
     * Indices used by the methods below are 0 (info tag), 1 (error and warn tag) and 2 to 6
     * (pieces of the ANError message), which matches the table size of seven.
     */
    private static final String[] messages;

    // Decodes the obfuscated message table.
    static {
        String[] decoded = new String[7];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\f';
        int offset = -1;
        // When the source string is empty the loop is skipped and the array is kept exactly as
        // allocated.
        if (encoded.isEmpty()) messages = decoded; else
        outer: while (true) {
            int start = offset + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                int checkDone;
                if (charCount <= 1) {
                    checkDone = 0;
                } else {
                    checkDone = 1;
                }
                while (true) {
                    if (checkDone != 0) {
                        if (charCount <= pos) {
                            String value = new String(chars).intern();
                            int nextIndex;
                            int nextOffset;
                            // The first chunk goes through the default branch, which stores it and
                            // moves on. When the source runs out there, state is reset and mode
                            // becomes 0, so the case 0 branch later ends the loop and publishes
                            // the table.
                            switch (mode) {
                                case 0:
                                    nextIndex = index + 1;
                                    decoded[index] = value;
                                    nextOffset = start + chunkLength;
                                    if (nextOffset < encodedLength) {
                                        chunkLength = encoded.charAt(nextOffset);
                                        break;
                                    }
                                    messages = decoded;
                                    break outer;
                                default:
                                    nextIndex = index + 1;
                                    decoded[index] = value;
                                    offset = start + chunkLength;
                                    if (offset < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        index = nextIndex;
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '\f';
                                    nextOffset = -1;
                                    break;
                            }
                            start = nextOffset + 1;
                            chunk = encoded.substring(start, start + chunkLength);
                            index = nextIndex;
                            mode = 0;
                            break;
                        }
                        checkDone = 0;
                        continue;
                    }
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key repeats every seven positions and is picked by the char's index
                        // within its chunk, so a chunk of 9 chars uses keys 0 to 6 and then keys 0
                        // and 1 again.
                        switch (keyPos % 7) {
                            case 0:
                                key = 33;
                                break;
                            case 1:
                                key = 1;
                                break;
                            case 2:
                                key = 115;
                                break;
                            case 3:
                                key = 93;
                                break;
                            case 4:
                                key = 81;
                                break;
                            case 5:
                                key = 58;
                                break;
                            default:
                                key = 98;
                                break;
                        }
                        // XOR with the same key is its own inverse, so the chunk is restored in
                        // place inside the chars array.
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyPos + 1;
                        if (charCount != 0) {
                            checkDone = 1;
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = charCount;
                    }
                }
            }
        }
    }

    /**
     * Unlike the other level methods, this one logs no matter what processFlag is.
     */
    public static void error(String str) {
        if (Norviren.loggingEnabled) {
            Log.e(messages[1], str);
        }
    }

    /**
     * Passes the throwable to Log.e, which appends its stack trace to the message.
     */
    public static void error(String str, Throwable th) {
        if (NorvirenProperties.processFlag == 0 && Norviren.loggingEnabled) {
            Log.e(messages[1], str, th);
        }
    }

    public static void info(String str) {
        if (NorvirenProperties.processFlag == 0 && Norviren.loggingEnabled) {
            Log.i(messages[0], str);
        }
    }

    /**
     * The outer check keeps the string concatenation from running when logging is off. The output
     * is ordered as table entries 6 and 5, the error code, entry 4, the error body, entry 2, the
     * error detail, then entry 3.
     */
    public static void printANError(ANError aNError) {
        if (Norviren.loggingEnabled) {
            NorvirenLogger.info(messages[6] + messages[5] + aNError.getErrorCode() + messages[4] + aNError.getErrorBody() + messages[2] + aNError.getErrorDetail() + messages[3]);
        }
    }

    /**
     * Shares the tag at index 1 with both error methods, so warnings and errors differ only in log
     * priority.
     */
    public static void warn(String str) {
        if (NorvirenProperties.processFlag == 0 && Norviren.loggingEnabled) {
            Log.w(messages[1], str);
        }
    }
}
