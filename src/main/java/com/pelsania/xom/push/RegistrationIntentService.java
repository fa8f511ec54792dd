/*
 * Registers the app for GCM push on the IntentService worker thread. When push is enabled, it
 * fetches an InstanceID token for the configured sender, passes the token to PushService, and
 * subscribes it to every topic in TOPICS. It then stores the outcome under "pushTokenSentToServer"
 * and sends a local "PushRegistrationComplete" broadcast, which PushService's receiver answers by
 * reading that flag.
 */
package com.pelsania.xom.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import javax.inject.Inject;

public class RegistrationIntentService extends IntentService {

    /**
     * Each entry becomes a topic path: for example, "global" subscribes to "/topics/global".
     */
    private static final String[] TOPICS = {"global"};
    @Inject PushService _pushService;
    @Inject SettingsService _settingsService;

    public RegistrationIntentService()
    {
        super("RegIntentService");

        // Fields are injected from the application graph, so MainApplication must already hold its
        // graph when the system creates this service.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // With push disabled, nothing is fetched, stored or broadcast.
        if (_settingsService.isPushEnabled()) {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                DpsLog.d(DpsLogCategory.PUSH, "GCM Registration Token received");

                sendRegistrationToServer(token);

                subscribeTopics(token);
                // Reached only after the token went to PushService and every subscription
                // returned. apply updates the in-memory preferences at once, so a receiver reading
                // the flag after the broadcast sees the new value.
                sharedPreferences.edit().putBoolean("pushTokenSentToServer", true).apply();
            } catch (Exception e) {
                DpsLog.d(DpsLogCategory.PUSH, e, "Failed to complete token refresh");

                // Any exception stores false, even when setGcmToken already ran before
                // subscribeTopics threw.
                sharedPreferences.edit().putBoolean("pushTokenSentToServer", false).apply();
            }

            // The broadcast is sent on both paths, so the receiver learns the outcome only from
            // the stored flag.
            Intent registrationComplete = new Intent("PushRegistrationComplete");
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }

    /**
     * Persist registration to third-party services.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        _pushService.setGcmToken(token);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {

        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
