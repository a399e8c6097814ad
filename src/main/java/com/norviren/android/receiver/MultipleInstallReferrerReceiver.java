/*
 * Records an install referrer from a broadcast and then forwards the same intent to selected
 * broadcast receivers. onReceive logs, passes the intent to trackReferrer, and then to
 * dispatchToReceivers. trackReferrer reads a string extra and, when it is non-empty, hands it to
 * the tracker singleton's trackCampaignInstall. dispatchToReceivers asks the PackageManager which
 * receivers match an action, picks some according to the static dispatchFlag, and creates and
 * calls each chosen one by reflection. Every string used is taken from one table that is built
 * once in the static initializer and shared by all instances.
 */
package com.norviren.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.norviren.android.Norviren;
import com.norviren.android.NorvirenLogger;

import java.util.List;

/**
 * Tracks the install referrer and passes the intent on to the other broadcast receivers of this package.
 *
 */
public class MultipleInstallReferrerReceiver extends BroadcastReceiver {

    /**
     * Holds the log prefix (0), the action copied into ownAction (1), the referrer extra key (2),
     * the install action (3), the log suffix (4) and the action used for the receiver query (5).
     */
    private static final String[] strings;

    /**
     * Public and mutable. Zero makes dispatch forward within this app's package; any other value
     * forwards outside it and stops after the first resolved receiver.
     */
    public static int dispatchFlag = 0;

    protected final String ownAction;
    protected final String installAction;

    static {
        final String[] decoded = new String[6];
        final int count = unpack("", '\u0019', decoded, 0);
        // The second call starts at the index the first call returned, so its chunks go into the
        // slots after the first block's chunks.
        unpack("", '\b', decoded, count);
        strings = decoded;
    }

    public MultipleInstallReferrerReceiver() {
        super();

        ownAction = strings[1];
        installAction = strings[3];
    }

    // Splits a packed block into chunks, each one preceded by its length; the first length is given.
    private static int unpack(final String packed, final char firstLength, final String[] out, int count) {
        final int packedLength = packed.length();
        int start = 0;
        // Only the first length comes from the caller. Each later length is the char just after
        // the previous chunk. For example, with firstLength 3, chars 0 to 2 form a chunk, char 3
        // holds the next length, and if that is 2, chars 4 and 5 form the next chunk.
        int chunkLength = firstLength;
        // Empty input writes nothing and hands back the count unchanged.
        if (packed.isEmpty()) return count;

        while (true) {
            out[count++] = decode(packed.substring(start, start + chunkLength));
            final int next = start + chunkLength;
            // The running count is returned so a later call can keep filling the same array.
            if (next >= packedLength) {
                return count;
            }
            chunkLength = packed.charAt(next);
            start = next + 1;
        }
    }

    // Strings are stored XOR-masked.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;

        do {
            final int mask;
            // The mask repeats every seven positions, so index 8 uses the same mask as index 1.
            switch (i % 7) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 66;
                    break;
                case 4:
                    mask = 109;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 82;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
            i++;
        } while (i < chars.length);

        // Interning returns the canonical String instance for the decoded text.
        return new String(chars).intern();
    }

    private void dispatchToReceivers(final Context context, final Intent intent) {
        // The flag is read once, so every receiver in this pass is judged by the same rule.
        final int flag = dispatchFlag;
        final Intent launchIntent = new Intent(strings[5]);
        final PackageManager pm = context.getPackageManager();
        // This can resolve receivers from any installed package that are registered for that
        // action.
        final List<ResolveInfo> receivers = pm.queryBroadcastReceivers(launchIntent, 0);

        for (ResolveInfo receiver : receivers) {
            final ActivityInfo activityInfo = receiver.activityInfo;
            final String receiverPackage = activityInfo.packageName;
            final String receiverClassName = activityInfo.name;
            boolean samePackage = TextUtils.equals(receiverPackage, context.getPackageName());
            boolean sameAction = TextUtils.equals(strings[3], intent.getAction());
            boolean sameReceiver = TextUtils.equals(getClass().getName(), receiverClassName);

            final boolean dispatch;
            // With a zero flag, a receiver is chosen only if it is in this package, the incoming
            // action equals the install action, and its class is not the running class, so the
            // receiver never calls itself.
            if (flag == 0) {
                dispatch = samePackage && sameAction && !sameReceiver;
            } else {
                dispatch = !samePackage;
            }

            if (dispatch) {
                NorvirenLogger.info(strings[0] + activityInfo.name);

                try {
                    // The receiver is built with its no-arg constructor and called directly in
                    // this process with the original context and intent. No new broadcast is sent.
                    final Class<?> clazz = Class.forName(activityInfo.name);
                    BroadcastReceiver receiverInstance = (BroadcastReceiver) clazz.newInstance();
                    receiverInstance.onReceive(context, intent);

                } catch (Exception e) {
                    // Any failure, such as a missing class, no usable constructor, a failed cast
                    // or an exception from that receiver, is logged, and the loop moves on.
                    NorvirenLogger.error(e.getMessage(), e);

                }
            }
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // getClass() gives the runtime class, so subclasses log their own name.
        NorvirenLogger.info(getClass().getSimpleName() + strings[4]);

        /* Track the campaign install */
        trackReferrer(context, intent);

        // Tracking is done before forwarding, so the referrer is recorded even if a forwarded
        // receiver fails.
        dispatchToReceivers(context, intent);
    }

    /**
     * Final, so subclasses reuse the tracking exactly as it is.
     */
    protected final void trackReferrer(final Context context, final Intent referrerIntent) {

        if ((referrerIntent != null)) {
            final String referrerString = referrerIntent.getStringExtra(strings[2]);

            // A missing or empty referrer extra tracks nothing.
            if (!TextUtils.isEmpty(referrerString)) {
                final Norviren tracker = Norviren.getInstance();

                tracker.trackCampaignInstall(context, referrerString);
            }
        }
    }
}
