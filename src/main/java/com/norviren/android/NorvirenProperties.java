package com.norviren.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.norviren.android.utils.AppUtils;
import com.norviren.android.utils.DateUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class NorvirenProperties implements SharedPreferences.OnSharedPreferenceChangeListener{
    // When non-zero, processConfig takes its alternate path.
    public static int processFlag;

    private static final String[] strings;

    // Decodes the key and preference-file names used throughout this class.
    static {
        String[] decoded = new String[79];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char partLength = '\u0010';
        int end = -1;
        if (encoded.isEmpty()) strings = decoded; else
        outer: while (true) {
            int start = end + 1;
            String part = encoded.substring(start, start + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int decodedPending;
                if (charCount <= 1) {
                    decodedPending = 0;
                } else {
                    decodedPending = 1;
                }
                while (true) {
                    if (decodedPending != 0) {
                        if (charCount <= position) {
                            String plain = new String(chars).intern();
                            int nextCount;
                            int nextEnd;
                            switch (stage) {
                                case 0:
                                    nextCount = count + 1;
                                    decoded[count] = plain;
                                    nextEnd = start + partLength;
                                    if (nextEnd < encodedLength) {
                                        partLength = encoded.charAt(nextEnd);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    nextCount = count + 1;
                                    decoded[count] = plain;
                                    end = start + partLength;
                                    if (end < encodedLength) {
                                        partLength = encoded.charAt(end);
                                        count = nextCount;
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    partLength = '\u0006';
                                    nextEnd = -1;
                                    break;
                            }
                            start = nextEnd + 1;
                            part = encoded.substring(start, start + partLength);
                            count = nextCount;
                            stage = 0;
                            break;
                        }
                        decodedPending = 0;
                        continue;
                    }
                    int keyIndex = position;
                    char[] buffer = chars;
                    while (true) {
                        char original = buffer[position];
                        int key;
                        switch (keyIndex % 7) {
                            case 0:
                                key = 50;
                                break;
                            case 1:
                                key = 113;
                                break;
                            case 2:
                                key = 3;
                                break;
                            case 3:
                                key = 113;
                                break;
                            case 4:
                                key = 9;
                                break;
                            case 5:
                                key = 111;
                                break;
                            default:
                                key = 60;
                                break;
                        }
                        buffer[position] = (char) (key ^ original);
                        position = keyIndex + 1;
                        if (charCount != 0) {
                            decodedPending = 1;
                            break;
                        }
                        buffer = chars;
                        keyIndex = position;
                        position = charCount;
                    }
                }
            }
        }
    }

    private final String devKey;
    private final String subscribedTopicsUpdatedKey;
    private final String installTimeStampKey;
    private final String dataTrackedKey;
    private final String dataPolicyEnabledKey;
    private final String blipStateKey;
    private final String locationKey;
    private final String netWPriorityKey;
    private final String identifyTrackedKey;
    private final String appInstallationTrackedKey;
    private final String emdKey;
    private final String ttKey;
    private final String clKey;
    private final String firebaseTokenKey;
    private final String firebaseInstanceIdKey;
    private final String uniqueIdKey;
    private final String encryptorKey;
    private final String installReferrerKey;
    private final String referrerTimeStampKey;
    private final String restrictedIntKey;
    private final String unRestrictedDateKey;
    private final String notifyAllowedKey;
    private final String fcmAllowedKey;
    private final String deepLinkAllowedKey;
    private final String bgaAllowedKey;
    private final String subscribeTopicsKey;

    private final String fanPreferencesName;
    private final String gadPreferencesName;
    private final String mvtPreferencesName;

    private final String uiPreferencesName;

    private final String uxPreferencesName;

    private final String extraPreferencesName;

    private static volatile NorvirenProperties instance;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private Map<String, SharedPreferences> preferencesByName;

    private NorvirenProperties() {
        devKey = strings[19];
        subscribedTopicsUpdatedKey = strings[20];
        installTimeStampKey = strings[49];
        dataTrackedKey = strings[8];
        dataPolicyEnabledKey = strings[11];
        blipStateKey = strings[25];
        locationKey = strings[29];
        netWPriorityKey = strings[15];
        identifyTrackedKey = strings[36];
        appInstallationTrackedKey = strings[5];
        emdKey = strings[43];
        ttKey = strings[77];
        clKey = strings[72];
        firebaseTokenKey = strings[34];
        firebaseInstanceIdKey = strings[22];
        uniqueIdKey = strings[48];
        encryptorKey = strings[56];
        installReferrerKey = strings[44];
        referrerTimeStampKey = strings[69];
        restrictedIntKey = strings[59];
        unRestrictedDateKey = strings[2];
        notifyAllowedKey = strings[45];
        fcmAllowedKey = strings[64];
        deepLinkAllowedKey = strings[31];
        bgaAllowedKey = strings[57];
        subscribeTopicsKey = strings[66];

        fanPreferencesName = strings[50];
        gadPreferencesName = strings[58];
        mvtPreferencesName = strings[78];

        uiPreferencesName = strings[4];

        uxPreferencesName = strings[14];

        extraPreferencesName = strings[51];

        this.preferencesByName = new HashMap<>(6);

        throw new RuntimeException(strings[41]);
    }

    private NorvirenProperties(Context context) {
        devKey = strings[46];
        subscribedTopicsUpdatedKey = strings[20];
        installTimeStampKey = strings[0];
        dataTrackedKey = strings[8];
        dataPolicyEnabledKey = strings[38];
        blipStateKey = strings[25];
        locationKey = strings[7];
        netWPriorityKey = strings[15];
        identifyTrackedKey = strings[36];
        appInstallationTrackedKey = strings[5];
        emdKey = strings[43];
        ttKey = strings[27];
        clKey = strings[72];
        firebaseTokenKey = strings[18];
        firebaseInstanceIdKey = strings[76];
        uniqueIdKey = strings[48];
        encryptorKey = strings[56];
        installReferrerKey = strings[39];
        referrerTimeStampKey = strings[69];
        restrictedIntKey = strings[54];
        unRestrictedDateKey = strings[55];
        notifyAllowedKey = strings[45];
        fcmAllowedKey = strings[64];
        deepLinkAllowedKey = strings[35];
        bgaAllowedKey = strings[53];
        subscribeTopicsKey = strings[21];

        fanPreferencesName = strings[50];
        gadPreferencesName = strings[58];
        mvtPreferencesName = strings[78];

        uiPreferencesName = strings[4];

        uxPreferencesName = strings[14];

        extraPreferencesName = strings[51];

        this.preferencesByName = new HashMap<>(6);

        this.context = context;

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefs.registerOnSharedPreferenceChangeListener(this);
        editor = prefs.edit();

        initPreferences();
    }

    public static NorvirenProperties with(Context context) {

        if (NorvirenProperties.instance == null) {
            synchronized (NorvirenProperties.class) {
                if (NorvirenProperties.instance == null) {
                    NorvirenProperties.instance = new NorvirenProperties(context);
                }
            }
        }

        return NorvirenProperties.instance;
    }

    private void initPreferences() {

        preferencesByName.put(strings[62], context.getSharedPreferences(strings[32], Context.MODE_PRIVATE));
        preferencesByName.put(strings[63], context.getSharedPreferences(strings[68], Context.MODE_PRIVATE));
        preferencesByName.put(strings[75], context.getSharedPreferences(strings[10], Context.MODE_PRIVATE));

        preferencesByName.put(strings[65], context.getSharedPreferences(strings[33], Context.MODE_PRIVATE));

        preferencesByName.put(strings[42], context.getSharedPreferences(strings[70], Context.MODE_PRIVATE));

        //extra
        preferencesByName.put(strings[24], context.getSharedPreferences(strings[52], Context.MODE_PRIVATE));

    }

    private void commitEditor(final SharedPreferences.Editor editor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    void setDevKey(String devKey) {
        editor.putString(this.devKey, devKey);
        commitEditor(editor);
    }

    public String getDevKey() {
        return this.prefs.getString(devKey, strings[47]);
    }

    void setSubcribeTopics(Set<String> topics) {
        try {
            if (this.prefs.contains(subscribeTopicsKey)) editor.remove(subscribeTopicsKey);
        } catch (RuntimeException e) {
            throw e;
        }
        editor.putStringSet(subscribeTopicsKey, topics);
        commitEditor(editor);
    }

    public Set<String> getSubcribeTopics() {
        Set<String> empty = Collections.synchronizedSet(Collections.<String>emptySet());
        return prefs.getStringSet(subscribeTopicsKey, empty);
    }

    public void setSubcribedTopicsUpdate(boolean update) {
        editor.putBoolean(subscribedTopicsUpdatedKey, update);
        commitEditor(editor);
    }

    public boolean isSubcribeTopicsUpdated() {
        return prefs.getBoolean(strings[28], false);
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isFirstLaunch() {
        return this.getInstallTimeStamp() <= 0;
    }

    void setDataTracked(boolean tracked) {
        editor.putBoolean(dataTrackedKey, tracked);
        commitEditor(editor);
    }

    public boolean isAppInstallationTracked() {
        return prefs.getBoolean(strings[9], false);
    }

    public void setAppInstallationTracked(boolean tracked) {
        editor.putBoolean(appInstallationTrackedKey, tracked);
        commitEditor(editor);
    }

    @SuppressWarnings("WeakerAccess")
    void recordInstallTime() {
        editor.putLong(installTimeStampKey, System.currentTimeMillis());
        commitEditor(editor);
    }

    public long getInstallTimeStamp() {
        return prefs.getLong(installTimeStampKey, 0L);
    }


    public String getNetWPriority() {
        return prefs.getString(strings[1], "");
    }

    public boolean isRestricted() {
        if (getRestrictedInt() > 0) {
            try {
                if (new Date().getTime() < getUnRestrictedDate().getTime()) {
                    return true;
                }
            }catch (RuntimeException e){
                throw  e;
            }
        }
        return false;
    }

    public boolean isNotifyAllowed() {
        return prefs.getBoolean(notifyAllowedKey, false);
    }

    public void allowNotify(boolean isAllowed) {
        editor.putBoolean(strings[3], isAllowed);
        commitEditor(editor);
    }

    public boolean isDeepLinkAllowed() {
        return prefs.getBoolean(deepLinkAllowedKey, false);
    }

    public void allowDeepLink(boolean isAllowed) {
        editor.putBoolean(deepLinkAllowedKey, isAllowed);
        commitEditor(editor);
    }

    public boolean isFcmAllowed() {
        return prefs.getBoolean(fcmAllowedKey, true);
    }

    public void allowFcm(boolean isAllowed) {
        editor.putBoolean(strings[13], isAllowed);
        commitEditor(editor);
    }

    public boolean isBgaAllowed() {
        return prefs.getBoolean(bgaAllowedKey, false);
    }

    public void allowBga(boolean isAllowed) {
        editor.putBoolean(bgaAllowedKey, isAllowed);
        commitEditor(editor);
    }

    public void setNetWPriority(String currentTU)  {
        editor.putString(netWPriorityKey, currentTU.trim().toLowerCase());
        commitEditor(editor);
    }

    public String getFirebaseToken() {
        return prefs.getString(firebaseTokenKey, "");
    }

    public void setFirebaseToken(String firebaseToken) {
        editor.putString(firebaseTokenKey, firebaseToken);
        commitEditor(editor);
    }

    public String getInstallReferrer() {
        return prefs.getString(installReferrerKey, "");
    }

    public void setInstallReferrer(String installReferrer) {
        editor.putString(installReferrerKey, installReferrer);
        commitEditor(editor);
    }

    public long getReferrerTimeStamp() {
        return prefs.getLong(referrerTimeStampKey, 0L);
    }

    public void setReferrerTimeStamp(long referrerTimeStamp) {
        editor.putLong(strings[61], referrerTimeStamp);
        commitEditor(editor);
    }

    public int getRestrictedInt() {
        return prefs.getInt(restrictedIntKey, 0);
    }

    @SuppressWarnings("WeakerAccess")
    public void setRestrictedInt(int restrictedInt) {
        if (restrictedInt >= 0) {
            long installTimeStamp = this.getInstallTimeStamp();
            if (installTimeStamp <= 0) {
                installTimeStamp = new Date().getTime();
            }

            Date unRestrictedDate = DateUtils.addDays(new Date(installTimeStamp), restrictedInt);
            editor.putLong(unRestrictedDateKey, unRestrictedDate.getTime()); // this is date would be un retricted
            editor.putInt(restrictedIntKey, restrictedInt); // this is in days.
            commitEditor(editor);
        }
    }

    public Date getInstalledDate() {
        return new Date(getInstallTimeStamp());
    }

    public Date getUnRestrictedDate() {
        return new Date(prefs.getLong(unRestrictedDateKey, System.currentTimeMillis()));
    }

    public boolean getCl() {
        return prefs.getBoolean(strings[71], true);
    }

    public void setCl(boolean cl) {
        editor.putBoolean(clKey, cl);
        commitEditor(editor);
    }

    public boolean isTT() {
        return prefs.getBoolean(ttKey, false);
    }

    public void setTT(boolean tt) {
        editor.putBoolean(ttKey, tt);
        commitEditor(editor);
    }

    public void setFirebaseInstanceId(String instanceId) {
        editor.putString(firebaseInstanceIdKey, instanceId);
        commitEditor(editor);
    }

    public String getFirebaseInstanceId() {
        return prefs.getString(firebaseInstanceIdKey, "");
    }

    @SuppressWarnings("WeakerAccess")
    void setUniqueId(String uniqueId) {
        editor.putString(uniqueIdKey, uniqueId);
        commitEditor(editor);
    }

    public boolean isIdentifyTracked() {
        return prefs.getBoolean(identifyTrackedKey, false);
    }

    public void setIdentifyState(boolean idd) {
        editor.putBoolean(strings[17], idd);
        commitEditor(editor);
    }

    public void setLocation(String location) {
        try {
            if (TextUtils.isEmpty(location) || TextUtils.equals(location.toUpperCase().trim(), strings[30])) {
                editor.putString(locationKey, Locale.getDefault().getCountry().toUpperCase());
            } else {
                editor.putString(locationKey, location.toUpperCase());
            }
        } catch (RuntimeException e) {
            throw e;
        }
        commitEditor(editor);
    }

    public String getLocation() {
        return prefs.getString(locationKey, Locale.getDefault().getCountry().toUpperCase());
    }

    void setCounter(int number) {
        editor.putInt(strings[37], number);
        commitEditor(editor);
    }

    public void setEmd(boolean b) {
        editor.putBoolean(emdKey, b);
        commitEditor(editor);
    }

    public boolean isEmd() {
        return prefs.getBoolean(strings[40], false);
    }

    public void setBlipState(boolean b) {
        editor.putBoolean(strings[74], b);
        commitEditor(editor);
    }

    public boolean isBlip() {
        return prefs.getBoolean(blipStateKey, false);
    }

    public String getFirebaseSenderId() {
        return prefs.getString(strings[16], "");
    }

    //DATA USAGE
    void setDataPolicyEnabled(boolean enable) {
        editor.putBoolean(dataPolicyEnabledKey, enable);
        commitEditor(editor);
    }

    public boolean isDataPolicyEnabled() {
        return prefs.getBoolean(dataPolicyEnabledKey, false);
    }

    public boolean isRetrieveDeviceIdEnabled() {

        boolean enable = prefs.getBoolean(strings[60], false);

        boolean accessPhoneState;

        if (!prefs.contains(strings[23])) {
            accessPhoneState = AppUtils.hasPermission(context, strings[73]);
            editor.putBoolean(strings[6], accessPhoneState);
            commitEditor(editor);
        } else {
            accessPhoneState = prefs.getBoolean(strings[6], false);
        }

        return enable && accessPhoneState;
    }

    public boolean isMidNight() {
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        try {
            System.out.println(strings[67] + hourOfDay);
        }catch (RuntimeException e){
            throw e;
        }


        if ((hourOfDay >= 0 && hourOfDay <= 5) || hourOfDay >= 22) {
            return true;
        }

        return false;
    }


    public Context getContext() {
        return this.context;
    }

    public NorvirenPolicyEncryptor getEncyptor() {
        return NorvirenPolicyEncryptor.valueOf(prefs.getInt(encryptorKey, 0));
    }


    /*
     * Preferences
     * */

    public SharedPreferences getFANPreferences() {
        return this.preferencesByName.get(this.fanPreferencesName);
    }

    public boolean isFANPrimary() {
        return TextUtils.equals(fanPreferencesName, getNetWPriority());
    }

    public boolean isFANAlive() {
        return getFANPreferences().getBoolean(strings[26], false);
    }


    public SharedPreferences getGADPreferences() {
        return this.preferencesByName.get(this.gadPreferencesName);
    }

    public boolean isGADPrimary() {
        return TextUtils.equals(gadPreferencesName, getNetWPriority());
    }

    public boolean isGADALive() {
        return getGADPreferences().getBoolean(strings[12], false);
    }

    public SharedPreferences getMVTPreferences() {
        return this.preferencesByName.get(this.mvtPreferencesName);
    }

    public boolean isMVTPrimary() {
        return TextUtils.equals(mvtPreferencesName, getNetWPriority());
    }

    public boolean isMVTALive() {
        return getMVTPreferences().getBoolean(strings[12], false);
    }

    public SharedPreferences getUIPreferences() {
        return this.preferencesByName.get(this.uiPreferencesName);
    }

    public SharedPreferences getUXPreferences() {
        return this.preferencesByName.get(this.uxPreferencesName);
    }

    public SharedPreferences getExtraPreferences(){
        return this.preferencesByName.get(this.extraPreferencesName);
    }

    /*
      * Preferences
      * */

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if (TextUtils.equals(key, subscribeTopicsKey)) {
                setSubcribedTopicsUpdate(true);
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }


    @SuppressWarnings("WeakerAccess")
    public void processConfig(JSONObject config, String destination) {
        if (null != config) {
            SharedPreferences preferences;

            if ((processFlag != 0) || preferencesByName.containsKey(destination)) {
                preferences = preferencesByName.get(destination);
                SharedPreferences.Editor editor = preferences.edit();
                Iterator<String> iterator = config.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        Object value = config.get(key);
                        boolean matches = value instanceof Integer;

                        if (processFlag == 0) {
                            if (matches) {
                                editor.putInt(key, (Integer) value);
                                commitEditor(editor);
                                continue;
                            }
                            matches = value instanceof String;
                        }

                        if (processFlag == 0) {
                            if (matches) {
                                editor.putString(key, (String) value);
                                commitEditor(editor);
                                continue;
                            }
                            matches = value instanceof Boolean;
                        }

                        if (processFlag == 0) {
                            if (matches) {
                                editor.putBoolean(key, (Boolean) value);
                                commitEditor(editor);
                                continue;
                            }
                            matches = value instanceof Long;
                        }

                        if (processFlag == 0) {
                            if (matches) {
                                editor.putLong(key, (Long) value);
                                commitEditor(editor);
                                continue;
                            }
                            matches = value instanceof Float || value instanceof Double;
                        }

                        if (matches) {
                            editor.putFloat(key, ((Number) value).floatValue());
                            commitEditor(editor);
                            if (processFlag == 0) {
                                continue;
                            }
                        }
                    } catch (Exception e) {
                        NorvirenLogger.error(e.getMessage(), e);
                    }
                    if (processFlag != 0) {
                        break;
                    }
                }
            }
        }
    }

}
