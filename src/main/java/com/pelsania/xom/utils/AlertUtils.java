/*
 * Builds alert dialog builders tied to the activity the application reports as current, and logs
 * an error instead when there is none.
 */
package com.pelsania.xom.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils {

    @Inject public AlertUtils() {
    }

    @Inject PreferencesService _preferencesService;
    @Inject NetworkUtils _networkUtils;
    @Inject ThreadUtils _threadUtils;

    /**
     * Returns null when there is no current activity, so callers must check the result before
     * calling show or any other builder method.
     */
    public AlertDialog.Builder createAlertBuilder() {
        Activity currentActivity = MainApplication.getCurrentActivity();

        AlertDialog.Builder builder = null;

        if (currentActivity != null) {
            builder = new AlertDialog.Builder(MainApplication.getCurrentActivity());
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
        }

        return builder;
    }
}
