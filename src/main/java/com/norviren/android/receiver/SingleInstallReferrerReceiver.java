/*
 * Records an install referrer with the inherited trackReferrer and never forwards the intent to
 * other receivers. When the shared dispatchFlag is nonzero, it also flips the logger's static
 * loggerInitialized flag on every broadcast.
 */
package com.norviren.android.receiver;

import android.content.Context;
import android.content.Intent;

import com.norviren.android.NorvirenLogger;

/**
 * Tracks the install referrer without passing the intent on to other broadcast receivers.
 *
 */
public final class SingleInstallReferrerReceiver extends MultipleInstallReferrerReceiver {

    /**
     * Built once by the static block and appended to each log line.
     */
    private static final String logSuffix;

    // The string is stored XOR-masked.
    static {
        final char[] chars = "".toCharArray();
        int i = 0;

        // The guard keeps the do-while loop from reading index 0 when there are no characters.
        if (chars.length > 0)
        do {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 107;
                    break;
                case 4:
                    mask = 102;
                    break;
                case 5:
                    mask = 29;
                    break;
                default:
                    mask = 123;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
            i++;
        } while (i < chars.length);

        logSuffix = new String(chars).intern();
    }

    public SingleInstallReferrerReceiver() {
        // no-op
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is read before tracking, so a change made during tracking does not affect this
        // call.
        final int flag = dispatchFlag;
        NorvirenLogger.info(getClass().getSimpleName() + logSuffix);
        super.trackReferrer(context, intent);
        if (flag != 0) {
            // Toggling on every call means two broadcasts with a nonzero flag leave the logger
            // flag as it started.
            NorvirenLogger.loggerInitialized = !NorvirenLogger.loggerInitialized;
        }
    }
}
