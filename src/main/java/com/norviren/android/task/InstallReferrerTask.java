package com.norviren.android.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norviren.android.Norviren;
import com.norviren.android.NorvirenInstance;
import com.norviren.android.NorvirenLogger;
import com.norviren.android.NorvirenProperties;
import com.norviren.android.utils.AppUtils;
import com.norviren.android.utils.DataUtils;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import okhttp3.Response;

import org.json.JSONObject;

final class InstallReferrerTask implements OkHttpResponseListener, ITask {
    private static final String[] strings;
    private Context context;
    private NorvirenProperties properties;
    private String developerKey = "";

    // Decodes the string table used by this task.
    static {
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0006';
        int end = -1;
        if (data.isEmpty()) strings = decoded; else
        outer: while (true) {
            int start = end + 1;
            String chunk = data.substring(start, start + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                int check;
                if (charCount <= 1) {
                    check = 0;
                } else {
                    check = 1;
                }
                while (true) {
                    if (check != 0) {
                        if (charCount <= pos) {
                            String value = new String(chars).intern();
                            int nextCount;
                            int next;
                            switch (stage) {
                                case 0:
                                    nextCount = count + 1;
                                    decoded[count] = value;
                                    next = start + chunkLength;
                                    if (next < dataLength) {
                                        chunkLength = data.charAt(next);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    nextCount = count + 1;
                                    decoded[count] = value;
                                    end = start + chunkLength;
                                    if (end < dataLength) {
                                        chunkLength = data.charAt(end);
                                        count = nextCount;
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    chunkLength = '\u0017';
                                    next = -1;
                                    break;
                            }
                            start = next + 1;
                            chunk = data.substring(start, start + chunkLength);
                            count = nextCount;
                            stage = 0;
                            break;
                        }
                        check = 0;
                        continue;
                    }
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        switch (keyIndex % 7) {
                            case 0:
                                key = 12;
                                break;
                            case 1:
                                key = 108;
                                break;
                            case 2:
                                key = 36;
                                break;
                            case 3:
                                key = 12;
                                break;
                            case 4:
                                key = 94;
                                break;
                            case 5:
                                key = 109;
                                break;
                            default:
                                key = 33;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        if (charCount != 0) {
                            check = 1;
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = charCount;
                    }
                }
            }
        }
    }

    public InstallReferrerTask(Context context) {
        this.context = context;
        this.properties = NorvirenProperties.with(this.context);
        developerKey = this.properties.getDevKey();
    }

    /*
     * Encrypts the given text with the developer key.
     */
    private byte[] encryptPayload(String str) {
        byte[] result = "".getBytes();
        try {
            result = com.norviren.android.Crypto.encrypt(str.getBytes(), developerKey);
        } catch (Exception e) {
            NorvirenLogger.error(e.getMessage(), e);
        }
        return result;
    }

    // Splits the query into key/value pairs.
    private Map parseParams(String query) {
        Map<String, String> params = new LinkedHashMap();
        StringTokenizer st = new StringTokenizer(query, "");
        while (st.hasMoreTokens()) {
            try {
                String[] parts = st.nextToken().split("");
                params.put(parts[0], parts[1]);
            } catch (Exception e) {
                NorvirenLogger.error(e.getMessage(), e);
            }
        }
        return params;
    }

    @Override
    public String api() {
        return Norviren.apiUrl;
    }

    @Override
    public String devKey() {
        return developerKey;
    }

    @Override
    public void doTask(Bundle bundle) {
        int state = BaseDateTimeScheduleTask.instanceCount;
        if (state == 0 && bundle == null) {
            NorvirenLogger.error(strings[15]);
        } else {

            String rawReferrer = bundle.getString(strings[6]);
            boolean empty = TextUtils.isEmpty(rawReferrer);
            if (state == 0) {
                if (empty) {
                    rawReferrer = properties.getInstallReferrer();
                }
                empty = TextUtils.isEmpty(rawReferrer);
            }
            if (empty) {
                NorvirenLogger.error(strings[5]);
                return;
            }
            properties.setReferrerTimeStamp(System.currentTimeMillis());
            String action = strings[1];
            byte[] data;
            try {
                JSONObject referrer = new JSONObject(parseParams(URLDecoder.decode(rawReferrer, strings[13])));
                JSONObject extra = NorvirenInstance.with(context).uuid();
                extra.put(strings[0], context.getPackageName());
                extra.put(strings[10], AppUtils.getVersionCode(context));
                extra.put(strings[8], AppUtils.getVersionName(context));
                extra.put(strings[7], AppUtils.getInstallSource(context));
                extra.put(strings[2], Locale.getDefault().toString());
                boolean hasTopicId = referrer.has(strings[3]);
                int jsonCount = 2;
                if (state != 0) {
                    jsonCount = hasTopicId ? 1 : 0;
                } else if (hasTopicId) {
                    String topics = referrer.getString(strings[12]);
                    if (topics.contains("")) {
                        Norviren.getInstance().subcribeMessageTopics(Arrays.asList(topics.split("")));
                    } else {
                        FirebaseMessaging.getInstance().subscribeToTopic(topics);
                        Norviren.getInstance().subcribeMessageTopics(Arrays.asList(topics));
                    }
                }
                JSONObject[] jsonsArr = new JSONObject[jsonCount];
                jsonsArr[0] = extra;
                jsonsArr[1] = referrer;
                data = com.norviren.android.Crypto.encrypt(DataUtils.json2ByteArr(DataUtils.merge(jsonsArr)),
                        developerKey);
            } catch (Exception e) {
                action = strings[9];
                data = encryptPayload(rawReferrer);
                NorvirenLogger.error(e.getMessage(), e);
            }
            AndroidNetworking.post(api())
                    .addHeaders(strings[16], devKey())
                    .addHeaders(strings[4], action)
                    .addQueryParameter(strings[11], strings[14])
                    .setPriority(Priority.HIGH)
                    .addByteBody(data)
                    .build()
                    .getAsOkHttpResponse(this);
        }
    }

    @Override
    public void onResponse(Response response) {


    }

    @Override
    public void onError(ANError anError) {


    }
}
