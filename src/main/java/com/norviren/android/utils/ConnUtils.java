/*
 * Static helpers that read the active network from ConnectivityManager and classify it as
 * connected, mobile, Wi-Fi or fast. Every public check first calls getNetworkInfo and treats a
 * null result as not connected. Runtime exceptions from the system service propagate unchanged to
 * the caller. isConnectedFast combines the connected state with isConnectionFast, which maps
 * network type and mobile subtype to fast or slow, or uses a bit test when AppUtils.state is not
 * zero. The service name passed to getSystemService is built once in the static initializer.
 */
package com.norviren.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Class to help deal with the network connectivity.
 */
public class ConnUtils {
    /**
     * Built once at class load; getNetworkInfo casts the service it names to ConnectivityManager,
     * so it must name that service.
     */
    private static final String serviceName;

    // Decodes the name of the system service used below.
    static {
        char[] chars = "".toCharArray();
        int charCount = chars.length;
        int pos = 0;
        // Each character is XORed with one of seven keys picked by its position modulo 7, so the
        // key sequence repeats every seven characters.
        if (charCount > pos) {
            do {
                int keyIndex = pos;
                char[] buffer = chars;
                while (true) {
                    char ch = buffer[pos];
                    int key;
                    switch (keyIndex % 7) {
                        case 0:
                            key = 103;
                            break;
                        case 1:
                            key = 109;
                            break;
                        case 2:
                            key = 60;
                            break;
                        case 3:
                            key = 113;
                            break;
                        case 4:
                            key = 49;
                            break;
                        case 5:
                            key = 77;
                            break;
                        default:
                            key = 34;
                            break;
                    }
                    buffer[pos] = (char) (key ^ ch);
                    pos = keyIndex + 1;
                    if (charCount != 0) {
                        break;
                    }
                    buffer = chars;
                    keyIndex = pos;
                    pos = charCount;
                }
            } while (charCount > pos);
        }
        // Interned so every lookup passes the same String instance.
        serviceName = new String(chars).intern();
    }

    /**
     * Get the active network info.
     *
     * @return Active network info, or null if there is none.
     */
    public static NetworkInfo getNetworkInfo(final Context context) {
        try {
            // A different service type would throw ClassCastException here, and a null manager
            // would throw on the next line; both are RuntimeExceptions and are rethrown as they
            // are.
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(
                            serviceName);

            // Null when there is no active network, which each caller must check.
            return cm.getActiveNetworkInfo();
        } catch (final RuntimeException e) {
            throw e;
        }
    }

    /**
     * Checks if it is connected to a network.
     *
     * @return True if it is connected.
     */
    public static boolean isConnected(final Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        try {
            // The null check comes first because no active network is a normal state, not an
            // error.
            if ((netInfo != null) && netInfo.isConnected()) {
                return true;
            }
        } catch (final RuntimeException e) {
            throw e;
        }
        return false;
    }

    /**
     * Check if it is connected to a fast network.
     *
     * @return True if it is connected to a fast network.
     */
    public static boolean isConnectedFast(final Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        try {
            // Short-circuit order means isConnectionFast is consulted only for a network that is
            // present and connected.
            if ((netInfo != null) && netInfo.isConnected()
                    && isConnectionFast(netInfo.getType(),
                    netInfo.getSubtype())) {
                return true;
            }
            return false;
        } catch (final RuntimeException e) {
            throw e;
        }
    }

    /**
     * Check if it is connected to a mobile data network.
     *
     * @return True if it is connected to a mobile data network.
     */
    public static boolean isConnectedMobileData(final Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        try {
            // Any mobile subtype counts here, fast or slow.
            if ((netInfo != null && netInfo.isConnected())
                    && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        } catch (final RuntimeException e) {
            throw e;
        }
        return false;
    }

    /**
     * Check if it is connected to a wifi network.
     *
     * @return True if it is connected to a wifi network.
     */
    public static boolean isConnectedWifi(final Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        try {
            // Same checks as isConnectedMobileData but for Wi-Fi, written as a single boolean
            // expression.
            return netInfo != null && netInfo.isConnected()
                    && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (final RuntimeException e) {
            throw e;
        }
    }

    /**
     * Check if the connection is fast.
     *
     * @return True if the connection is fast.
     */
    public static boolean isConnectionFast(final int type, final int subType) {

        // State zero selects the standard type and subtype mapping; any other value skips it for
        // the bit test at the end.
        if (AppUtils.state == 0) {
            // Wi-Fi counts as fast whatever its subType.
            if (type == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            if (type == ConnectivityManager.TYPE_MOBILE) {
                // The slow subtypes are 1xRTT, CDMA, EDGE, GPRS and IDEN; the EVDO, HSPA-family,
                // UMTS, EHRPD and LTE subtypes are fast. For example, TYPE_MOBILE with
                // NETWORK_TYPE_LTE returns true, and any subtype not listed reaches default and
                // returns false.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return false;
                    default:
                        return false;
                }
            }
            // Every type other than Wi-Fi and mobile, such as ethernet, is reported as slow.
            return false;
        }
        // Tests only the lowest bit of the type: TYPE_WIFI (1) gives true, TYPE_MOBILE (0) gives
        // false and TYPE_ETHERNET (9) gives true, while subType is ignored.
        return (type & 1) != 0;
    }
}
