/*
 * Boots the SDK as a process-wide singleton and exposes its public calls: install tracking,
 * campaign referrer tracking, user identification and message-topic subscription. Construction
 * runs a fixed chain: collect app-derived topic names, apply testing mode, copy the options into
 * NorvirenProperties, set up the HTTP client, start MeasurementService and handle first launch.
 * Most public calls persist state through NorvirenProperties and then hand the work to
 * MeasurementService, using an Intent whose action is taken from the decoded string table. The
 * FirebaseMessaging calls run in this class directly.
 */
package com.norviren.android;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.norviren.android.http.MHttpClient;
import com.norviren.android.service.MeasurementService;
import com.norviren.android.task.TaskFactory;
import com.norviren.android.utils.AppUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

public final class Norviren {

    public static final String sdkName;

    private static final String constantA;
    private static final String constantI;
    private static final String constantJ;
    /**
     * Holds the decoded strings in the order they are produced; the static initializer fills it
     * and the named constants below read fixed slots from it.
     */
    private static final String[] strings = new String[25];
    /**
     * Volatile so that the double-checked locking in initialize publishes a fully constructed
     * instance to other threads.
     */
    private static volatile Norviren instance;
    /**
     * Process-wide flag that handleTestingMode overwrites when options supply a non-null value.
     */
    public static Boolean testingEnabled = false;
    public static boolean loggingEnabled = false;
    // The measurement server: a setting, pointing at this machine unless -Dnorviren.apiUrl says otherwise.
    public static String apiUrl = System.getProperty("norviren.apiUrl", "http://127.0.0.1:8080/");

    private Context context;
    private NorvirenOptions options;
    /**
     * Every Intent this class sends is addressed to this service class.
     */
    private final Class serviceClass = MeasurementService.class;
    private NorvirenProperties properties;

    public static String constantK;
    public static String constantL;
    public static String constantM;
    public static String constantN;

    static {
        // Decodes the string table: each block holds XOR-masked segments, every later segment preceded by its length
        String[] blocks = {"", ""};
        int count = 0;
        for (String encoded : blocks) {
            if (encoded.isEmpty()) continue;
            int encodedLength = encoded.length();
            // The first segment of each block has a fixed length of 12; each later segment's
            // length is read from the character that follows the previous segment.
            char segmentLength = '\f';
            int position = -1;
            do {
                int start = position + 1;
                char[] chars = encoded.substring(start, start + segmentLength).toCharArray();
                int index = 0;
                // Each character is XORed with a key that cycles every 7 positions; for example,
                // index 9 gives 9 % 7 = 2, so the key is 73.
                do {
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 15;
                            break;
                        case 1:
                            key = 51;
                            break;
                        case 2:
                            key = 73;
                            break;
                        case 3:
                            key = 54;
                            break;
                        case 4:
                            key = 18;
                            break;
                        case 5:
                            key = 41;
                            break;
                        default:
                            key = 33;
                            break;
                    }
                    chars[index] = (char) (key ^ chars[index]);
                    index++;
                } while (index < chars.length);
                // count runs on across blocks, so the second block's strings are stored after the
                // first block's.
                strings[count++] = new String(chars).intern();
                position = start + segmentLength;
                if (position < encodedLength) {
                    segmentLength = encoded.charAt(position);
                }
            } while (position < encodedLength);
        }
        constantA = strings[6];
        constantI = strings[17];
        constantJ = strings[4];
        sdkName = strings[0];
        constantK = strings[5];
        constantL = strings[21];
        constantM = strings[13];
        constantN = strings[24];
    }

    private Norviren(Context context, NorvirenOptions options) {
        // Only an Application context is accepted, so the singleton never holds on to an Activity
        // or Service.
        if(!(context instanceof Application)) {
            throw new RuntimeException(strings[9]);
        }
        this.context = context;
        this.options = options;
        // properties must be set before handleFirstLaunch and the public methods run, because they
        // read it without a null check.
        properties = NorvirenProperties.with(this.context);
        collectAppInfo();
        handleTestingMode();
        // applyOptions throws if the dev key is empty, which stops construction before the HTTP
        // client and the service start.
        applyOptions();
        MHttpClient.initHttpClient(this.context);
        startMeasurementService();
        handleFirstLaunch();
    }

    public static Norviren getInstance() {
        return instance;
    }

    /**
     * The options null check runs on every call, even after the instance exists. Later calls with
     * different options are ignored, because only the first successful construction is kept.
     */
    public static void initialize(Context context, NorvirenOptions options) {
        if(options == null) {
            try {
                throw new NullPointerException(strings[8]);
            } catch(RuntimeException e) {
                throw e;
            }
        }
        if(instance == null) {
            synchronized(Norviren.class) {
                if(null == instance)
                {
                    instance = new Norviren(context, options);
                }
            }
        }
    }

    private void startMeasurementService() {
        try
        {
            Intent intent = new Intent();
            intent.setAction(strings[23]);
            intent.setClass(context, serviceClass);
            context.startService(intent);
        } 
        catch (Exception e)
        {
            throw e;
        }
    }



    /**
     * Each listener runs in its own try block, so a listener that throws does not prevent the
     * others from being called; null entries are skipped.
     */
    private void notifyFirstLaunchListeners(List<NorvirenAppFirstLaunchListener> listeners){
        for(NorvirenAppFirstLaunchListener listener:listeners){
            if(listener != null){
                try{
                    listener.onFirstLaunch();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On first launch this records the install time and notifies listeners. On a later launch it
     * starts install tracking once, while properties report it as not yet tracked. Because the
     * context is always an Application, trackAppInstallation takes its task path here, not the
     * service path.
     */
    private void handleFirstLaunch() {
        try
        {
            boolean isFirstLaunch = this.properties.isFirstLaunch();
            if(isFirstLaunch)
            {
                this.properties.recordInstallTime();
                List<NorvirenAppFirstLaunchListener> listeners = this.options.getFirstLaunchListeners();
                if(listeners != null && !listeners.isEmpty())
                {
                    notifyFirstLaunchListeners(listeners);
                }
            }
            if (!isFirstLaunch && !properties.isAppInstallationTracked())
            {
                trackAppInstallation(context);
            }

        } catch(Exception e)
        {
            throw e;
        }
    }

    private void handleTestingMode() {
        try
        {
            // Any failure while reading the option forces testing mode off; a null option leaves
            // the current static value unchanged.
            try
            {
                Boolean translatingEnable = options.isTestingEnabled();
                if(translatingEnable != null)
                {
                    testingEnabled = options.isTestingEnabled();
                }

            } catch(Exception e)
            {
                testingEnabled = false;
            }
            if (testingEnabled)
            {
                Toast.makeText(context, strings[22], Toast.LENGTH_LONG).show();
            }
        } catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Builds the default topic set from a fixed entry, the package name, package plus version
     * code, install source, package plus install source, and the default locale. For example,
     * package com.example.app at version 42 gives com.example.app42, and the locale gives a value
     * such as en_US. The set is stored as the current subscription list.
     */
    private void collectAppInfo() {
        Set<String> set = new HashSet<>();

        set.add(strings[12]);

        String packageName = context.getPackageName();

        set.add(packageName);

        int versionCode = AppUtils.getVersionCode(context);
        String str = packageName + "" + versionCode;
        set.add(str);

        String installSource = AppUtils.getInstallSource(context);
        set.add(installSource);
        str = packageName + "" + installSource;
        set.add(str);

        Locale locale = Locale.getDefault();
        str = locale.toString();
        set.add(str);
        NorvirenProperties.with(context).setSubcribeTopics(set);
    }

    private void applyOptions() {
        try {
            if(TextUtils.isEmpty(this.options.getDevKey())) {
                throw new NullPointerException(strings[1]);
            }
            NorvirenProperties properties = NorvirenProperties.with(this.context);
            properties.setDevKey(this.options.getDevKey());
            properties.setDataTracked(this.options.isRetrieveDeviceIdEnabled());
            properties.setDataPolicyEnabled(this.options.isPolicyDataEnabled());
            properties.setCounter(this.options.getPolicyEncryptor().getValue());
        } catch(Exception e) {
            throw e;
        }
    }


    /**
     * Returns true when any one of the three stored flags is set.
     */
    public boolean checkContextPermissions() {
        try {
            return (this.properties.isEmd()) || (this.properties.isTT()) || (this.properties.isBlip());
        } catch(Exception e) {
            throw e;
        }
    }

    public NorvirenOptions getOptions() {
        return options;
    }

    public void identifyUser() {
        Intent intent = new Intent(strings[20]);
        intent.setClass(context, serviceClass);
        context.startService(intent);
    }

    /**
     * With a null or empty list, subscribes to every stored topic and leaves the store unchanged.
     * Otherwise it subscribes to each given topic, then merges the list into the stored set and
     * saves it. A failure on one topic is printed and the loop goes on.
     */
    public void subcribeMessageTopics(List<String> list) {
        try {
            FirebaseMessaging firebaseMessaging;
            Set<String> topics = properties.getSubcribeTopics();
            firebaseMessaging = FirebaseMessaging.getInstance();
            if(list == null || list.isEmpty()) {
                NorvirenLogger.info(strings[18]);
                try {
                    for(String t : topics) {
                        NorvirenLogger.info(strings[15]+t);
                        try {
                            firebaseMessaging.subscribeToTopic(t);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                NorvirenLogger.info(strings[10]);

                for(String ti : list) {

                    NorvirenLogger.info(strings[3] + ti);
                    try {
                        firebaseMessaging.subscribeToTopic(ti);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                topics.addAll(list);
                properties.setSubcribeTopics(topics);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When forceSync is false, it does nothing unless properties report the topic set as changed,
     * and in that case it calls itself with true. The forced path sends the stored topics as a
     * JSON array, together with the flag, to the service.
     */
    public void syncSubcribedMessageTopics(boolean forceSync) {
        if(forceSync) {
            Set<String> set = NorvirenProperties.with(context).getSubcribeTopics();
            Bundle bundle = new Bundle(1);
            bundle.putString(strings[2], new JSONArray(set).toString());
            bundle.putBoolean(strings[11], forceSync);
            Intent intent = new Intent(strings[14]);
            intent.setClass(context, serviceClass);
            intent.putExtras(bundle);
            context.startService(intent);
        } else {
            try
            {
                if (properties.isSubcribeTopicsUpdated())
                {
                    syncSubcribedMessageTopics(true);
                }
            } catch(Exception e)
            {
                throw e;
            }
        }
    }

    /**
     * Called from a Service, the work is forwarded to MeasurementService by Intent. From any other
     * context, a task from TaskFactory runs it with the caller's context.
     */
    public void trackAppInstallation(Context currentContext) {
        String act = strings[16];
        if(currentContext instanceof Service) {
            Intent intent = new Intent(act);
            intent.setClass(context, serviceClass);
            context.startService(intent);
        } else {
            TaskFactory.get().createTask(currentContext, act).doTask(null);
        }
    }

    public void trackCampaignInstall(Context aContext, String ref) {
        try {
            // A null or empty referrer is ignored entirely; otherwise the referrer is saved before
            // the service is asked to send it.
            if(!TextUtils.isEmpty(ref)) {
                NorvirenProperties.with(aContext).setInstallReferrer(ref);
                Intent intent = new Intent(strings[19]);
                intent.setClass(aContext, serviceClass);
                intent.putExtra(strings[7], ref);
                aContext.startService(intent);
            }
        } catch(Exception e) {
            throw e;
        }
    }

    /**
     * With a null or empty list, unsubscribes from every stored topic but keeps the store intact.
     * Otherwise the given topics are removed from the store and saved first, and then
     * unsubscribed. In that loop, a failure ends the remaining unsubscribes through the outer
     * catch.
     */
    public void unSubcribeMessageTopics(List<String> topicList) {
        try {
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            Set<String> list = properties.getSubcribeTopics();
            if (topicList == null || topicList.isEmpty())
            {
                for (String currentString : list){
                    try {
                        firebaseMessaging.unsubscribeFromTopic(currentString);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
            } else {
                list.removeAll(topicList);
                properties.setSubcribeTopics(list);
                for (String currentString : topicList){
                    firebaseMessaging.unsubscribeFromTopic(currentString);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
