package com.brimebex.fcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
            // From Android O on, the intent is routed to GCMIntentService as a foreground service.
            // Earlier versions route it there under a wake lock.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent.setComponent(comp));
            } else {
                startWakefulService(context, (intent.setComponent(comp)));
            }
            setResultCode(Activity.RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
