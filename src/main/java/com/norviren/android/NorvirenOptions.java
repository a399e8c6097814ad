/*
 * Holds SDK settings collected through a nested Builder, and also keeps a process-wide key-value
 * property store that is reached only through static methods. The Builder gathers flags, a dev
 * key, Firebase options, first-launch listeners and a policy encryptor. build then passes the
 * Builder to the private constructor, which copies those fields only when
 * NorvirenProperties.processFlag is zero and may initialize a FirebaseApp from the Builder's
 * context. withFirebaseOptions accepts options only after attachFirebaseApp has been called. The
 * no-argument constructor always throws, so instances come from Builder.build. Each class's static
 * initializer fills a message table used for log tags and exception text.
 */
package com.norviren.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.norviren.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NorvirenOptions {
    /**
     * Entries 0 to 5 are used by the constructors and property accessors as exception messages,
     * log tags and log text.
     */
    private static final String[] messages;

    /**
     * Static, so every NorvirenOptions instance and caller shares one store. LinkedHashMap keeps
     * keys in the order they were first inserted.
     */
    private static final Map<String, Object> property;

    private NorvirenPolicyEncryptor policyEncryptor;

    private boolean retrieveDeviceIdEnabled;

    private boolean policyDataEnabled;

    /**
     * A Boolean rather than a boolean, so null (testing mode never requested) stays distinct from
     * an explicit value.
     */
    private Boolean testingEnabled;

    private String devKey;

    private FirebaseOptions firebaseOptions;

    private boolean attachFirebaseApp;

    /**
     * Replaced in the Builder constructor path by the Builder's own list reference, so the Builder
     * and the options object then share one list.
     */
    private List<NorvirenAppFirstLaunchListener> firstLaunchListeners;

    // Decodes the obfuscated message table and creates the property store.
    static {
        String[] decoded = new String[6];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0019';
        int offset = -1;
        // The property map is created on this path and on the loop's exit path, so the final field
        // is assigned however the initializer ends.
        if (encoded.isEmpty()) { messages = decoded; property = new LinkedHashMap<>(); } else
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
                                    property = new LinkedHashMap<>();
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
                                    chunkLength = '\u0019';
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
                        switch (keyPos % 7) {
                            case 0:
                                key = 78;
                                break;
                            case 1:
                                key = 67;
                                break;
                            case 2:
                                key = 123;
                                break;
                            case 3:
                                key = 48;
                                break;
                            case 4:
                                key = 104;
                                break;
                            case 5:
                                key = 15;
                                break;
                            default:
                                key = 45;
                                break;
                        }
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
     * Sets the defaults and then always throws, so this constructor never yields an instance.
     */
    private NorvirenOptions() {
        this.policyEncryptor = NorvirenPolicyEncryptor.NONE;
        this.retrieveDeviceIdEnabled = false;
        this.policyDataEnabled = false;
        this.testingEnabled = null;
        this.devKey = "";
        this.attachFirebaseApp = false;
        this.firstLaunchListeners = new ArrayList<>(1);
        throw new RuntimeException(messages[3]);
    }

    /**
     * Builds an instance from the Builder and may initialize Firebase. With processFlag zero, a
     * Builder on which attachFirebaseApp was not called returns before any Firebase call. A
     * Builder on which attachFirebaseApp was called but that has no Firebase options logs a
     * message and initializes Firebase from the context alone. When both attachFirebaseApp and
     * withFirebaseOptions(opts) were called, it goes on to initializeApp(context, opts).
     */
    private NorvirenOptions(Builder builder) {
        int flag = NorvirenProperties.processFlag;
        this.policyEncryptor = NorvirenPolicyEncryptor.NONE;
        this.retrieveDeviceIdEnabled = false;
        this.policyDataEnabled = false;
        this.testingEnabled = null;
        this.devKey = "";
        this.attachFirebaseApp = false;
        this.firstLaunchListeners = new ArrayList<>(1);
        if (flag == 0) {
            if (builder == null) {
                // Checked only on the processFlag zero path; the null test comes before the
                // Builder's fields are read.
                throw new NullPointerException(messages[5]);
            }
            this.retrieveDeviceIdEnabled = builder.retrieveDeviceIdRequested;
            this.policyDataEnabled = builder.policyDataEnabled;
            this.testingEnabled = builder.testingMode;
            this.devKey = builder.devKey;
            this.policyEncryptor = builder.policyEncryptor;
            this.firebaseOptions = builder.firebaseOptions;
            this.attachFirebaseApp = builder.attachFirebaseRequested;
            this.firstLaunchListeners = builder.firstLaunchListeners;
        }
        // Ordinary return for builders that never asked to attach Firebase; the Firebase calls
        // below run only after this check.
        if (flag == 0 && !this.attachFirebaseApp) {
            return;
        }
        if (this.firebaseOptions == null) {
            Log.i(messages[1], messages[2]);
            FirebaseApp.initializeApp(builder.context);
            // With processFlag zero, this return keeps the default initialization from being
            // followed by the options-based call.
            if (flag == 0) {
                return;
            }
        }
        FirebaseApp.initializeApp(builder.context, this.firebaseOptions);
    }

    /**
     * Throws a NullPointerException when the key is null, empty or absent. Because setProperty
     * never stores null, a key that passes containsKey always maps to a non-null value.
     */
    public static Object getProperty(String str) {
        if (TextUtils.isEmpty(str) || !property.containsKey(str)) {
            throw new NullPointerException(messages[0]);
        }
        return property.get(str);
    }

    /**
     * Only a null or empty key throws; a missing key returns defaultValue, which may itself be
     * null.
     */
    public static Object getProperty(String str, Object defaultValue) {
        if (TextUtils.isEmpty(str)) {
            throw new NullPointerException(messages[4]);
        }
        return property.containsKey(str) ? property.get(str) : defaultValue;
    }

    /**
     * Ignores a null or empty key and a null value without any signal; an existing key is
     * overwritten with the new value.
     */
    public static void setProperty(String str, Object obj) {
        if (!TextUtils.isEmpty(str) && obj != null) {
            property.put(str, obj);
        }
    }

    public String getDevKey() {
        return devKey;
    }

    public FirebaseOptions getFirebaseOptions() {
        return firebaseOptions;
    }

    /**
     * Returns the stored list itself, so callers see and can change the same list the Builder
     * filled.
     */
    public List<NorvirenAppFirstLaunchListener> getFirstLaunchListeners() {
        return firstLaunchListeners;
    }

    public NorvirenPolicyEncryptor getPolicyEncryptor() {
        return policyEncryptor;
    }

    public boolean isAttachFirebaseApp() {
        return attachFirebaseApp;
    }

    public boolean isPolicyDataEnabled() {
        return policyDataEnabled;
    }

    public boolean isRetrieveDeviceIdEnabled() {
        return retrieveDeviceIdEnabled;
    }

    /**
     * Returns null unless enableTestingMode was called on the Builder.
     */
    public Boolean isTestingEnabled() {
        return testingEnabled;
    }

    /**
     * Fluent collector of options; every setter returns this, and nothing is checked against other
     * fields except in withFirebaseOptions.
     */
    public static class Builder {
        private boolean policyDataEnabled;
        private boolean attachFirebaseRequested;
        private boolean retrieveDeviceIdRequested;
        private Context context;
        private String devKey;
        private Boolean testingMode;
        private FirebaseOptions firebaseOptions;
        private List<NorvirenAppFirstLaunchListener> firstLaunchListeners;
        private NorvirenPolicyEncryptor policyEncryptor;
        /**
         * Entries 0 to 4 feed exception text, a log tag, a log message and the permission name
         * checked in enableRetrieveDeviceId.
         */
        private static final String[] messages;

        // Decodes the obfuscated message table.
        static {
            String[] decoded = new String[5];
            int index = 0;
            String encoded = "";
            int encodedLength = ""
                    .length();
            char chunkLength = ';';
            int offset = -1;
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
                                        chunkLength = '\u0019';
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
                            switch (keyPos % 7) {
                                case 0:
                                    key = 116;
                                    break;
                                case 1:
                                    key = 62;
                                    break;
                                case 2:
                                    key = 55;
                                    break;
                                case 3:
                                    key = 77;
                                    break;
                                case 4:
                                    key = 85;
                                    break;
                                case 5:
                                    key = 91;
                                    break;
                                default:
                                    key = 113;
                                    break;
                            }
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
         * Stores the context for the permission check in enableRetrieveDeviceId and for Firebase
         * initialization in NorvirenOptions. When processFlag is nonzero, each new Builder flips
         * NorvirenLogger.loggerInitialized, so two builders return it to its earlier value.
         */
        public Builder(Context context) {
            int flag = NorvirenProperties.processFlag;
            this.policyDataEnabled = false;
            this.attachFirebaseRequested = false;
            this.retrieveDeviceIdRequested = false;
            this.devKey = "";
            this.testingMode = null;
            this.firebaseOptions = null;
            this.firstLaunchListeners = new ArrayList<>();
            this.policyEncryptor = NorvirenPolicyEncryptor.NONE;
            this.context = context;
            if (flag == 0) {
                return;
            }
            NorvirenLogger.loggerInitialized = !NorvirenLogger.loggerInitialized;
        }

        /**
         * Must be called before withFirebaseOptions, which throws on the processFlag zero path if
         * this flag is still false.
         */
        public Builder attachFirebaseApp() {
            this.attachFirebaseRequested = true;
            return this;
        }

        /**
         * Each call runs the NorvirenOptions constructor, so with attachFirebaseApp set every
         * build calls FirebaseApp.initializeApp again.
         */
        public NorvirenOptions build() {
            return new NorvirenOptions(this);
        }

        public Builder enablePolicyData() {
            this.policyDataEnabled = true;
            return this;
        }

        /**
         * The permission check runs before processFlag is looked at. When the flag is zero and the
         * permission is missing, the method logs an error and the request stays false; when the
         * flag is nonzero, the request is always false.
         */
        public Builder enableRetrieveDeviceId() {
            int flag = NorvirenProperties.processFlag;
            boolean hasPermission = AppUtils.hasPermission(this.context, messages[4]);
            if (flag == 0) {
                if (hasPermission) {
                    this.retrieveDeviceIdRequested = true;
                    return this;
                }
                Log.e(messages[2], messages[1]);
            }
            this.retrieveDeviceIdRequested = false;
            return this;
        }

        /**
         * No method sets testing mode back to false or null; once called, the value stays true.
         */
        public Builder enableTestingMode() {
            this.testingMode = true;
            return this;
        }

        /**
         * The listener is added without a null check or duplicate check, so registering it twice
         * adds it twice.
         */
        public Builder registerFirstLaunchListener(NorvirenAppFirstLaunchListener norvirenAppFirstLaunchListener) {
            this.firstLaunchListeners.add(norvirenAppFirstLaunchListener);
            return this;
        }

        /**
         * Rejects a null or empty key with a NullPointerException and leaves the earlier value
         * unchanged.
         */
        public Builder withDevKey(String str) {
            if (TextUtils.isEmpty(str)) {
                throw new NullPointerException(messages[3]);
            }
            this.devKey = str;
            return this;
        }

        /**
         * On the processFlag zero path, calling this before attachFirebaseApp throws a
         * RuntimeException whose message ends with the flag's value. A null argument is accepted
         * and makes the constructor fall back to context-only Firebase initialization. When
         * processFlag is nonzero, the argument is ignored.
         */
        public Builder withFirebaseOptions(FirebaseOptions firebaseOptions) {
            if (NorvirenProperties.processFlag == 0) {
                if (this.attachFirebaseRequested) {
                    this.firebaseOptions = firebaseOptions;
                    return this;
                }
                throw new RuntimeException(messages[0] + this.attachFirebaseRequested);
            }
            return this;
        }

        /**
         * No null check, so passing null replaces the NONE default with null.
         */
        public Builder withPolicyEncryptor(NorvirenPolicyEncryptor policyEncryptor) {
            this.policyEncryptor = policyEncryptor;
            return this;
        }
    }
}
