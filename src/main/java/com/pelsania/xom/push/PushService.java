package com.pelsania.xom.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.PreferencesService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Push Service
 */
@Singleton
public class PushService {

    @Inject SettingsService _settingsService;
    @Inject AnalyticsTracker _analyticsTracker;
    @Inject PreferencesService _preferencesService;
    @Inject NetworkUtils _networkUtils;
    private boolean _isReceiverRegistered = false;
    /**
     * Guards against starting RegistrationIntentService twice; reset to false on failure or
     * opt-out so registration can be retried.
     */
    private final AtomicBoolean _isInitialized  = new AtomicBoolean(false);
    /**
     * Null means Play Services has not been checked yet; after the first check the result is
     * cached for the life of this singleton.
     */
    AtomicBoolean _isPlayServiceAvailable = null;
    /**
     * Null until the preference has been read once; the opt-in setter uses null to detect the
     * first call.
     */
    private Boolean _isUserOptedIn = null;

    //region NETWORK CHANGED HANDLER

    /****************************
     * NETWORK CHANGED HANDLER
     ****************************/
    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> data) {

            NetworkInfo oldValue = (NetworkInfo) data.getOldValue();
            NetworkInfo newValue = (NetworkInfo) data.getNewValue();

            // Acts only on an offline-to-online transition, so repeated connected events do not
            // re-run opt-in logic.
            if ((oldValue == null || !oldValue.isConnected()) && newValue != null && newValue.isConnected()) {
                DpsLog.d(DpsLogCategory.PUSH, "We're back online. Attempt to register with GCM.");
                setUserPushOptIn(_preferencesService.getBoolean(R.string.preference_push_notification_type));
            }
        }
    };

    //endregion

    //region INITIALIZATION
    /*****************
     * INITIALIZATION
     ****************/
    @Inject
    public PushService() {

        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Preview builds and builds with push disabled never listen for registration results or
        // network changes.
        if (!_settingsService.isPreview() && _settingsService.isPushEnabled()) {

            registerReceiver();

            _networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
        }
    }

    private void registerAppWithGcm() {

        // Only the caller that flips false to true starts registration, so concurrent callers do
        // not launch it twice.
        if(_isInitialized.compareAndSet(false, true)) {
            if (isPlayServicesAvailable()) {
                // Start IntentService to register this application with GCM.
                Intent intent = new Intent(MainApplication.getAppContext(), RegistrationIntentService.class);
                MainApplication.getAppContext().startService(intent);
            } else {
                // Resets the flag so a later call can check again, though the cached negative
                // result keeps it failing.
                _isInitialized.set(false);
            }
        }
    }

    //endregion INITIALIZATION

    //region REGISTER RECEIVER
    /**********************************************************
     * BroadcastReceiver to handle completion of the push registration.
     *********************************************************/
    private final BroadcastReceiver _registrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean sentToken = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean("pushTokenSentToServer", false);
            if (sentToken) {
                DpsLog.d(DpsLogCategory.PUSH, "Token retrieved and sent to server! You can now use gcm...");
                // Once the token reaches the server, reconnects no longer need to retry
                // registration.
                _networkUtils.getNetworkChangedSignal().remove(_networkChangedHandler);
            } else {
                // Allows the next reconnect or opt-in call to start registration again.
                _isInitialized.set(false);
                DpsLog.w(DpsLogCategory.PUSH, "An error occurred while either fetching the InstanceID token, sending the fetched token to the server or subscribing to the PubSub topic.");
            }
        }
    };

    private void registerReceiver(){
        // The receiver must be registered only once, since a second registration would deliver
        // each broadcast twice.
        if(!_isReceiverRegistered) {
            LocalBroadcastManager.getInstance(MainApplication.getAppContext()).registerReceiver(_registrationBroadcastReceiver,
                new IntentFilter("PushRegistrationComplete"));
            _isReceiverRegistered = true;
        }
    }

    //endregion

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public boolean isPlayServicesAvailable() {

        // The check and any dialog run only once; a later install or update of Play Services is
        // not seen until restart.
        if (_isPlayServiceAvailable == null) {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(MainApplication.getAppContext());
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    Activity currentActivity = MainApplication.getCurrentActivity();
                    if(currentActivity != null) {
                        // 9000 is the request code passed to the error dialog; without a
                        // foreground activity no dialog is shown, but the result is still cached
                        // as unavailable.
                        apiAvailability.getErrorDialog(currentActivity, resultCode, 9000).show();
                    }
                } else {
                    DpsLog.e(DpsLogCategory.PUSH, "This device is not supported.");
                }

                _isPlayServiceAvailable = new AtomicBoolean(false);

            } else {
                _isPlayServiceAvailable = new AtomicBoolean(true);
            }
        }

        return _isPlayServiceAvailable.get();
    }

    /**
     * Gets whether the user should receive push notifications.
     * If we have no user preference stored we get the preferred default from the {SettingsService}
     *
     * @return returns true if the user should receive push notifications, otherwise false.
     */
    public synchronized boolean isUserOptedIn() {

        if(_isUserOptedIn == null) {
            // A null stored preference falls back to the build default in setUserPushOptIn.
            setUserPushOptIn(_preferencesService.getBoolean(R.string.preference_push_notification_type));
        }

        return _isUserOptedIn;
    }

    /**
     * Sets whether the user should receive push notifications and registers the device with gcm if they do.
     *
     * @param userOptIn true to opt the user in otherwise false to opt the user out.
     */
    public synchronized void setUserPushOptIn(Boolean userOptIn) {

        // Null means no user choice is stored, so the result follows the build: true only when
        // push is enabled and this is not a preview.
        boolean newValue  = userOptIn == null
            ? !_settingsService.isPreview() && _settingsService.isPushEnabled()
            : userOptIn;

        // Only register if opting in or already registered but this app hasn't been setup yet.
        if(_isUserOptedIn != null && _isUserOptedIn == newValue) {
            // With an unchanged opt-in, registration is retried only when the user is in and no
            // registration is running or done.
            if (_isUserOptedIn && !_isInitialized.get()) {
                registerAppWithGcm();
            }
        }
        else {
            // A changed value opts out immediately, or starts registration when opting in.
            _isUserOptedIn = newValue;
            if (!_isUserOptedIn) {
                userOptedOut();
            }
            else {
                registerAppWithGcm();
            }
        }
    }

    /**
     * Passes the GCM token on to the analytics tracker as push identifier.
     *
     * @param token the GCM token, or null to clear it
     */
    public void setGcmToken(String token) {
        _analyticsTracker.setPushIdentifier(token);
    }

    /**
     * Stops the registration service and clears the push identifier.
     */
    private void userOptedOut() {
        Intent intent = new Intent(MainApplication.getAppContext(), RegistrationIntentService.class);
        MainApplication.getAppContext().stopService(intent);
        setGcmToken(null);

        _isInitialized.set(false);
    }
}
