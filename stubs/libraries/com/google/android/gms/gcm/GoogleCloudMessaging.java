/*
 * Plain stand-in for Google's GCM client library, which no registry serves. No push service
 * exists here: pushes are simulated by broadcasting com.google.android.c2dm.intent.RECEIVE to the
 * app's GCMBroadcastReceiver with the payload as extras.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * The "message_type" extra of a received push; a plain data message has none and is
     * MESSAGE_TYPE_MESSAGE.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
