package com.pelsania.xom.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.google.android.gms.gcm.GcmListenerService;

import javax.inject.Inject;

/**
 * Android creates this service itself, so fields are injected by hand from the application graph
 * rather than through a provider.
 */
public class DpsGcmListenerService extends GcmListenerService {

    @Inject PushService _pushService;

    public DpsGcmListenerService() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        String message = data.getString("message");

        // Defaults to the text "NULL" so the log line below always shows a value when the key is
        // absent.
        String adbId = data.getString("adb_m_id", "NULL");

        DpsLog.d(DpsLogCategory.PUSH, "From: %s", from);
        DpsLog.d(DpsLogCategory.PUSH, "Message: %s", message);
        DpsLog.d(DpsLogCategory.PUSH, "adb_m_id : %s", adbId);

        // Messages still arrive and are logged when the user has opted out; only the notification
        // is suppressed. The first call may trigger GCM registration through the opt-in lookup.
        if(_pushService.isUserOptedIn()) {
            sendNotification(message, data);
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     * @param data Data bundle of the message, passed on to the opened activity.
     */
    private void sendNotification(String message, Bundle data) {
        Intent intent = new Intent(this, CollectionActivity.class);
        // Brings an existing CollectionActivity to the top and finishes any activities above it
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Forward the push data to the opened activity.
        intent.putExtras(data);

        // Request code 0 and the same target mean every notification shares one PendingIntent
        // slot; FLAG_UPDATE_CURRENT gives it this message's extras, FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(getString(R.string.gcm_push_service_title))
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed id 0 makes each new message replace the previous notification rather than add
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
