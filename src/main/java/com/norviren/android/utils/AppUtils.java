/*
 * Static helpers that ask the PackageManager about the running app (its installer, version code,
 * version name and requested permissions) and whether another package is installed. Each lookup
 * except isInstalled catches any exception and returns a fallback: an entry from the class's
 * string table, zero or false. The public state flag, also read by ConnUtils, gates hasPermission.
 * The string table is filled by the static initializer when the class loads, before any method can
 * read it.
 */
package com.norviren.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Helper class to gather some app specific information.
 */
public final class AppUtils {
    /**
     * Shared mutable flag: zero keeps the normal checks in hasPermission and
     * ConnUtils.isConnectionFast, and any other value makes hasPermission return false and
     * switches isConnectionFast to a bit test.
     */
    public static int state = 0;

    /**
     * Get the install source of this application.
     */
    public static String getInstallSource(final Context context) {
        // Delegates with this app's own package name, so the result is the installer of the
        // calling app.
        return getInstallSource(context, context.getPackageName());
    }

    /**
     * Get the install source for a package.
     */
    public static String getInstallSource(final Context context, final String packageName) {

        // The first table entry is the result only if the PackageManager call below throws.
        String installSource = strings[0];
        try {
            installSource = context.getPackageManager().getInstallerPackageName(packageName);
            // The installer name can be null; TextUtils.isEmpty treats null and an empty string
            // alike, so both fall back to the second table entry.
            if (TextUtils.isEmpty(installSource)) {
                installSource = strings[1];
            }
        } catch (Exception ignored) {
        }
        return installSource.replace("", "");
    }

    /**
     * Get the current version number of the application.
     */
    public static int getVersionCode(final Context context) {
        // Zero is returned if the package lookup throws.
        int versionNumber = 0;
        try {
            versionNumber = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        return versionNumber;
    }

    /**
     * Get the current version name of the application.
     */
    public static String getVersionName(final Context context) {
        // The third table entry is returned if the lookup throws.
        String versionName = strings[2];
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        return versionName;
    }

    /**
     * Check if permission is given.
     */
    public static boolean hasPermission(final Context context, final String permission) {
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in at all.
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no permissions. The match is
            // an exact, case-sensitive equals against the manifest list, so it says nothing about
            // whether the permission was granted at runtime.
            if (state == 0 && info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed and the method falls through to false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Check if package is installed.
     */
    public static boolean isInstalled(final Context context, final String packagename) {
        boolean installed = false;

        try {
            // Only NameNotFoundException is caught, which means the package is unknown; other
            // runtime exceptions reach the caller.
            context.getPackageManager().getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;

    }

    /**
     * Three entries, read by getInstallSource and getVersionName as fallbacks; assigned only in
     * the static initializer.
     */
    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[3];
        int dataLength = "".length();
        int end = -1;
        // Length of the first chunk; each later length is read from the data character that
        // follows the previous chunk.
        char chunkLength = '\t';
        int count = 0;
        if (dataLength == 0) strings = decoded; else
        outer: while (true) {
            // A chunk starts one past the previous end, which skips the length character stored
            // there.
            int start = end + 1;
            char[] chars = "".substring(start, start + chunkLength)
                    .toCharArray();
            int charCount = chars.length;
            int pos;
            int check;
            if (charCount <= 1) {
                pos = 0;
                check = 0;
            } else {
                pos = 0;
                check = 1;
            }
            while (true) {
                if (check == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key repeats every seven characters; for example, position 8 gives 8
                        // % 7 = 1 and uses the second key.
                        switch (keyIndex % 7) {
                            case 0:
                                key = 44;
                                break;
                            case 1:
                                key = 18;
                                break;
                            case 2:
                                key = 118;
                                break;
                            case 3:
                                key = 21;
                                break;
                            case 4:
                                key = 60;
                                break;
                            case 5:
                                key = 82;
                                break;
                            default:
                                key = 58;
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
                    check = 1;
                    continue;
                }
                // Once pos reaches the chunk length every character has been processed, so the
                // chunk is interned and stored at the next index.
                if (charCount <= pos) {
                    String value = new String(chars).intern();
                    int nextCount = count + 1;
                    decoded[count] = value;
                    end = chunkLength + start;
                    // Stops when no length character remains past the end of the current chunk.
                    if (end < dataLength) {
                        chunkLength = "".charAt(end);
                        count = nextCount;
                        break;
                    }
                    strings = decoded;
                    break outer;
                }
                check = 0;
            }
        }
    }

}
