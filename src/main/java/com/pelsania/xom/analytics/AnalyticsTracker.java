package com.pelsania.xom.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.provider.Settings;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.articlemodel.parser.OverlayType;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.utils.AlertUtils;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.PreferencesService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Single entry point for analytics tracking. Collects event data and hands it over to the analytics library
 * through an {@link AnalyticsEventHandler}.
 */
@Singleton
public class AnalyticsTracker {
    /**
     * The opt-in/opt-out dialog shown to the user for Usage Tracking
     */
    private AlertDialog _alertDialog;
    /**
     * Listens for the events and processes them
     */
    private AnalyticsEventHandler _analyticsHandler;
    @Inject
    AlertUtils _alertUtils;
    private boolean _optInStatus = false;
    @Inject
    PreferencesService _preferencesService;
    @Inject
    SettingsService _settingsService;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    DeviceUtils _deviceUtils;

    private boolean _isHandlerInitialized = false;
    private final Object _handlerLock = new Object();

    @Inject
    public AnalyticsTracker() {

    }

    /**
     * Checks whether to display opt in dialog, based on requirements set by Usage Tracking and other terms
     *
     * @return a flag indicating whether to display opt in dialog or not
     */
    public boolean isOptInDialogRequired() {
        // Null from the setting counts as off, so the dialog is shown only when the setting is
        // explicitly true, the app is not in preview, and no opt-in choice has been saved yet.
        Boolean confStatus = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        return null != confStatus && confStatus && !_settingsService.isPreview() && (null
                == _preferencesService.getBoolean(R.string.pref_optin_status));
    }

    /**
     * Set Privacy status for Usage Tracking according to the below conditions
     *
     * @param userHasOptedIn a flag denoting whether the user has opted in or not, or null if unknown
     */
    public void setPrivacyStatus(Boolean userHasOptedIn) {
        if (userHasOptedIn == null) {
            /*
            No explicit choice given, so refer to the locally stored opt-in setting to get the state of user.
            If this is not present then check the preview flag to determine the state.
             */
            Boolean savedOptInStatus = _preferencesService.getBoolean(R.string.pref_optin_status);
            // With no saved choice, preview builds default to opted out and all other builds to
            // opted in.
            if (savedOptInStatus == null) {
                if (_settingsService.isPreview()) {
                    _optInStatus = false;
                } else {
                    _optInStatus = true;
                }
            } else {
                _optInStatus = savedOptInStatus;
            }
        } else {
            /*
            An explicit choice was given, so use its value.
             */
            if (userHasOptedIn) {
                _optInStatus = true;
            } else {
                _optInStatus = false;
            }
        }
        //Send the Event object to library
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PRIVACY);
        // The library is told the resolved status on every call, even when it did not change.
        event.configValue = _optInStatus;
        sendMessageToLibrary(event);
    }

    /**
     * Finds the status whether the user has opted in or not.
     * @return a flag denoting whether the user has opted in or not
     */
    public boolean isOptedIn(){
        // Reflects only the last setPrivacyStatus call; before the first call this is false.
        return _optInStatus;
    }

    /**
     * Creates an alert dialog with specified message for opt-in and opt-out
     * @param activity the activity in which the dialog needs to be displayed
     */
    public void showEnableUsageTrackerPrompt(final Activity activity) {

        // The dialog is built once and reused, so later calls only re-show it instead of stacking
        // new dialogs.
        if (_alertDialog == null) {
            final AlertDialog.Builder builder = _alertUtils.createAlertBuilder();
            builder.setTitle(activity.getResources().getString(R.string.usage_data_dialog_header));
            builder.setMessage(activity.getResources().getString(R.string.usage_data_dialog_content));
            builder.setPositiveButton(R.string.dialog_option_opt_in, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Save user selection to preferences
                    _preferencesService.setBoolean(R.string.pref_optin_status, true);
                    setPrivacyStatus(true);
                }
            });
            builder.setNegativeButton(R.string.dialog_option_opt_out, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Save user selection to preferences
                    _preferencesService.setBoolean(R.string.pref_optin_status, false);
                    setPrivacyStatus(false);
                }
            });

            // Not cancelable, so the user must pick opt-in or opt-out; back presses cannot dismiss
            // it without a choice.
            builder.setCancelable(false);
            _alertDialog = builder.show();
        } else {
            if (!_alertDialog.isShowing()) {
                _alertDialog.show();
            }
        }
    }

    /**
     * Returns the analytics tracking identifier, falling back to the Marketing Cloud id; may still
     * return null if both are null.
     */
    public static String getTrackingIdentifier() {
        String tracking = Analytics.getTrackingIdentifier();
        if (tracking == null) {
            tracking = Visitor.getMarketingCloudId();
        }
        return tracking;

    }

    /**
     * Preflight builds always use the Android ID; other builds prefer the tracking identifier and
     * fall back to the Android ID only when it is null.
     */
    public String getDeviceId() {
        String id;
        if (MainApplication.isPreflight()) {
            id = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            id = getTrackingIdentifier();
            if (id == null) {
                id = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        return id;

    }

    public void setPushIdentifier(String pushIdentifier) {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PUSH_IDENTIFIER);
        event.pushIdentifier = pushIdentifier;
        sendMessageToLibrary(event);
    }

    /**
     * Sends action call to library with the combined metrics details
     * @param eventName the action name to be tracked
     * @param metricsList a list of hashmaps  of metrics objects with custom info
     */
    public void trackAction(String eventName, Map<String, Object>... metricsList) {
        Map<String, Object> combinedMetricsList = combineMetrics(metricsList);
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.ACTION, eventName, combinedMetricsList);
        sendMessageToLibrary(event);
    }

    /**
     * Sends state related details to analytics library
     * @param stateName the state information to be tracked
     * @param pageName the page information to be tracked
     * @param metricsList a list of hashmaps  of metrics objects with custom info
     */
    public void trackState(String stateName, String pageName, Map<String, Object>... metricsList) {
        // combineMetrics never returns null for a varargs call, so the puts below are safe; the
        // state name is written as both dps.state and dps.event, overriding any caller values for
        // those keys.
        Map<String, Object> combinedMetricsList = combineMetrics(metricsList);
        combinedMetricsList.put("dps.state", stateName);
        combinedMetricsList.put("dps.event", stateName);
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.STATE, stateName, combinedMetricsList,
                pageName);
        sendMessageToLibrary(event);
    }

    /**
     * Sends media action call to library with the combined metrics
     * @param eventName the action name to be tracked
     * @param metricsList a list of hashmaps  of metrics objects with custom info
     */
    public void trackMedia(String eventName, Map<String, Object>... metricsList) {
        Map<String, Object> combinedMetricsList = combineMetrics(metricsList);
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.MEDIA, eventName, combinedMetricsList);
        sendMessageToLibrary(event);
    }

    /**
     * Sends the analytics event of Application launch to library with its context
     * @param context the context in which the application has been launched
     */
    public void trackApplicationLaunched(Context context) {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_LAUNCH);
        event.context = context;
        sendMessageToLibrary(event);
    }

    /**
     * Sends activity resume information to library via analytics event
     * @param activity the activity being resumed
     */
    public void onActivityResume(Activity activity) {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_RESUME);
        event.activity = activity;
        sendMessageToLibrary(event);
    }

    /**
     * Send application pause status to analytics library
     */
    public void onActivityPause() {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_PAUSE);
        sendMessageToLibrary(event);
    }

    /**
     * Sends "URLClick" action event to Tracker. Action to be performed when a URL is clicked.
     *
     * @param url the clicked URL
     * @param urlDestination where the URL is opened
     * @param metrics a list of hash maps with additional metrics to be added.
     */

    public void trackURLClick(String url, UrlDestination urlDestination, Map<String, Object>... metrics) {
        Map<String, Object> combinedMetrics = AnalyticsTracker.combineMetrics(metrics);

        // No metrics (a null array or none at all) get the default rich type.
        if (null == combinedMetrics || combinedMetrics.isEmpty()) {
            combinedMetrics = new ConcurrentHashMap<>();
            // Default type: APPLICATION
            combinedMetrics.put("dps.rich.type", OverlayType.APPLICATION);
        }

        // Put after combining, so these keys override any url or destination passed in the
        // metrics.
        combinedMetrics.put("dps.rich.url", url);
        combinedMetrics.put("dps.rich.destination", urlDestination);

        trackAction("URLClick", combinedMetrics);
    }

    /**
     * Every public tracking call funnels through here, so all events get network and orientation
     * data added.
     */
    private void sendMessageToLibrary(AnalyticsEvent event) {

        // The handler is created lazily on first send, under a lock so concurrent first calls
        // create only one.
        synchronized (_handlerLock) {
            if (!_isHandlerInitialized) {
                _analyticsHandler = new AnalyticsEventHandler();
                _isHandlerInitialized = true;
            }
        }

        event.addNetwork(_networkUtils.isOnline());
        event.addOrientation(_deviceUtils.getCurrentOrientation());
        if (event.eventData != null) {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s, data:%s",
                    event.type,
                    event.eventName,
                    event.eventData.toString());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s " +
                            "with No Data",
                    event.type, event.eventName);

        }

        Message msg = new Message();
        msg.what = 1;
        msg.obj = event;
        // Sent outside the lock; safe to read because the handler is only ever assigned once,
        // inside the lock.
        _analyticsHandler.sendMessage(msg);
    }

    /**
     * Types of Url Destinations
     */
    public enum UrlDestination {
        /**
         * toString returns these labels, so they are what gets stored when a destination is put
         * into metrics.
         */
        IN_APP_VIEWER("InAppViewer"),
        IN_DEVICE_BROWSER("InDeviceBrowser"),
        IN_WEB_VIEWER("InWebViewer");

        private String _destination;

        UrlDestination(String destination) {
            _destination = destination;
        }

        @Override
        public String toString() {
            return _destination;
        }
    }

    /**
     * Merges maps left to right, so later maps win on duplicate keys. Returns null only for a null
     * array; an empty call returns an empty map. ConcurrentHashMap rejects null keys and values,
     * so any input holding them throws.
     */
    public static Map<String, Object> combineMetrics(Map<String, Object>... metricsList) {
        Map<String, Object> combinedMetricsList = null;

        if (null != metricsList) {
            combinedMetricsList = new ConcurrentHashMap<String, Object>();
            for (Map<String, Object> metricsObject : metricsList) {
                // A null element in the array throws here.
                combinedMetricsList.putAll(metricsObject);
            }
        }
        return combinedMetricsList;
    }

}
