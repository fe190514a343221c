/*
 * Handles push-message intents that GCMBroadcastReceiver passes on, one at a time on the
 * IntentService worker thread. For a new_message type it broadcasts the message id to the first
 * open chat screen it finds, checking them in a fixed order, and posts a notification only if none
 * is open. All other message types always post a notification. Every notification uses
 * NOTIFICATION_ID, so each one replaces the previous one. Each intent ends with
 * completeWakefulIntent, which releases any wake lock the receiver took.
 */
package com.brimebex.fcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.brimebex.R;
import com.brimebex.activity.ChatActivity;
import com.brimebex.activity.ChatMatchesActivity;
import com.brimebex.activity.NotificationChatActivity;
import com.brimebex.fragment.FragmentMessage;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

    /**
     * Every notification is posted under this one id, so only the latest stays visible.
     */
    public static final int NOTIFICATION_ID = 1000;
    /**
     * Assigned inside sendNotification before each use.
     */
    NotificationManager mNotificationManager;

    public GCMIntentService() {
        // The name given here becomes the worker thread's name.
        super(GCMIntentService.class.getName());
    }

    /**
     * Removes the one chat notification (NOTIFICATION_ID).
     */
    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Only regular data messages are processed; other GCM message types, and empty extras, go
        // straight to the wake-lock release.
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Defaults to null, so a missing full_message gives a notification with no body
                // text.
                String msg = extras.getString("full_message", null);
                // The comparison ignores case, so "NEW_MESSAGE" also counts as a new message.
                if (extras.getString("message_types").equalsIgnoreCase("new_message")) {
                    String msgId = extras.getString("message_id");
                    String toUserId = extras.getString("sender_id");
                    // Hand the message to an open chat screen, otherwise show a notification
                    if (ChatMatchesActivity.activityChatMatches != null) {
                        Intent broadcastIntentDashBoard = new Intent();
                        broadcastIntentDashBoard.putExtra("msgId",msgId);
                        // This action string must match the intent filter of the receiver in that
                        // screen, or the broadcast goes unhandled.
                        broadcastIntentDashBoard.setAction("com.brimebex.activity.ChatMatchesActivity.intent.action.PROCESS_RESPONSE");
                        broadcastIntentDashBoard.addCategory(Intent.CATEGORY_DEFAULT);
                        sendBroadcast(broadcastIntentDashBoard);
                    } else if (ChatActivity.activityChat != null) {
                        Intent broadcastIntentDashBoard = new Intent();
                        broadcastIntentDashBoard.putExtra("msgId",msgId);
                        broadcastIntentDashBoard.setAction("com.brimebex.activity.ChatActivity.intent.action.PROCESS_RESPONSE");
                        broadcastIntentDashBoard.addCategory(Intent.CATEGORY_DEFAULT);
                        sendBroadcast(broadcastIntentDashBoard);
                    }else if (NotificationChatActivity.activityChatMatches != null) {
                        Intent broadcastIntentDashBoard = new Intent();
                        broadcastIntentDashBoard.putExtra("msgId",msgId);
                        broadcastIntentDashBoard.setAction("com.brimebex.activity.NotificationChatActivity.intent.action.PROCESS_RESPONSE");
                        broadcastIntentDashBoard.addCategory(Intent.CATEGORY_DEFAULT);
                        sendBroadcast(broadcastIntentDashBoard);
                    }else if (!FragmentMessage.fragmentMessage.equalsIgnoreCase("")) {
                        Intent broadcastIntentDashBoard = new Intent();
                        broadcastIntentDashBoard.putExtra("msgId",msgId);
                        broadcastIntentDashBoard.setAction("com.brimebex.fragment.FragmentMessage.intent.action.PROCESS_RESPONSE");
                        broadcastIntentDashBoard.addCategory(Intent.CATEGORY_DEFAULT);
                        sendBroadcast(broadcastIntentDashBoard);
                    } else {
                        sendNotification(msg,toUserId);
                    }
                } else {
                    // Any message type other than new_message posts a notification whether or not
                    // a chat screen is open.
                    String toUserId = extras.getString("sender_id");
                    sendNotification(msg,toUserId);
                }
            }
        }
        // Runs on every path, including empty extras and non-message types, so the receiver's wake
        // lock is always released.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg,String toUserId) {
        try {
            mNotificationManager = (NotificationManager) this .getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping the notification opens NotificationChatActivity with the sender's id as
            // toUserId.
            Intent resultIntent = new Intent(this, NotificationChatActivity.class);
            resultIntent.putExtra("toUserId",toUserId);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the activity's declared parent activities to the back stack, so Back from the
            // opened chat goes to its parent screen.
            stackBuilder.addParentStack(NotificationChatActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a tap opens the chat of the most recent sender.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder = null;
            // The accent colour is applied only on Lollipop and later; earlier versions build the
            // same notification without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("FCUK")
                        .setColor(getResources().getColor(R.color.white))
                        .setContentText(msg);
            } else {
                mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("FCUK")
                        .setContentText(msg);
            }
            // A tap both opens the chat and dismisses the notification.
            mBuilder.setAutoCancel(true);
            mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
            mBuilder.setContentIntent(resultPendingIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            // The notification is already posted before sound and vibration start, so a failure in
            // either is caught and logged while the notification stays visible.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 500 milliseconds, which needs the VIBRATE permission.
            vibrator.vibrate(500);
        } catch (Exception e) {
            Log.e("Pleez", "Error in Receive Notification : " + e.toString());
        }
    }
}
