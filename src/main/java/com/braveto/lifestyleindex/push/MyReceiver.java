/*
 * Receives JPush broadcasts while a user is logged in, logs each action together with its extras,
 * and acts only on custom messages. A custom message carries a JSON body, and when its statusCode
 * is "1" and its msgType is 5, challenges are resynced and history data is reloaded. Registration,
 * notification, open, rich-push and connection events are only logged. Any exception raised while
 * handling a broadcast is caught and dropped, so a bad intent ends handling without crashing the
 * receiver.
 */
package com.braveto.lifestyleindex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.braveto.lifestyleindex.activities.LoginActivity;
import com.braveto.lifestyleindex.utils.ChallengeHelper;
import com.braveto.lifestyleindex.utils.JSONHelper;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.Logs;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    public static final String TAG = "LifeStyle-JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast is dropped before its extras are read when no user is logged in, so
        // pushes that arrive while logged out trigger no sync.
        if (!LoginActivity.islogin()) {
            Logs.v(TAG, "[MyReceiver] Not Loggedin so ignoring");
            return;
        }
        try {
            Bundle bundle = intent.getExtras();
            // printBundle runs for every accepted intent, before the action is checked. If
            // getExtras returns null, keySet throws and the outer catch silently ends handling.
            Logs.v(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logs.v(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Logs.v(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                processCustomMessage(context, bundle);
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Logs.v(TAG, "[MyReceiver] 接收到推送下来的通知");
                // The notification id is stored as an int, so it is read with getInt, which gives
                // 0 when the key is absent.
                int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Logs.v(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logs.v(TAG, "[MyReceiver] 用户点击打开了通知");
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Logs.v(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // The connection state is read from the intent's own extra rather than from the
                // bundle, with false as the fallback.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Logs.v(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logs.v(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a multi-line dump with one "key:..., value:..." line per entry. The notification id
     * and the connection flag are read with their typed getters. The JSON extra is expanded into
     * one line per inner key, for example {"a":"1","b":"2"} gives two lines.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty or missing extra string adds no line to the dump and produces only a
                // separate log entry.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Logs.v(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // If the extra is not valid JSON, the error is logged and that key adds
                    // nothing, while the other keys still print.
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String extraKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                extraKey + " - " + json.optString(extraKey) + "]");
                    }
                } catch (JSONException e) {
                    Logs.v(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Parses the message text as JSON and acts only on a success status of "1" together with
     * msgType 5. The extras string is only logged.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

        Logs.v(TAG, "message " + message);
        Logs.v(TAG, "extras " + extras);
        try {
            // A null or non-JSON message makes this constructor throw, and the catch only logs it,
            // so nothing is synced.
            JSONObject json = new JSONObject(message);
            String code = JSONHelper.getString(json, "statusCode");
            if (code.equals("1")) {
                // -1 is passed as the fallback value, and it can never match 5.
                int msgType = JSONHelper.getInt(json, "msgType", -1);
                if (msgType == 5) {
                    // Challenges are resynced first, then index history is reloaded.
                    ChallengeHelper.resync("From Push");
                    LifeStyleHelper.historyData();
                }

            }
        } catch (Exception e) {
            Logs.v(TAG, "Get message extra JSON error!");
        }
    }
}
