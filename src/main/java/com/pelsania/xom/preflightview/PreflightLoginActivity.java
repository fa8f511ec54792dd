/*
 * Runs the preflight sign-in screen on the Adobe Creative SDK. Sign-in goes straight to the drawer
 * screen when a user is already authenticated, or else starts the SDK login flow; its result
 * arrives in onActivityResult, passes to the session helper and ends in _statusCallback. That
 * callback unpins all collections when the signed-in account differs from the stored one, records
 * the account and opens the drawer; on logout it clears preflight accounts and the stored
 * publication. The session helper exists only in preflight mode, so each lifecycle method forwards
 * to it only when it is set.
 */
package com.pelsania.xom.preflightview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.collectionview.pinning.PinManager;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.utils.BackdoorUtils;
import com.pelsania.xom.utils.DpsActivity;
import com.pelsania.xom.utils.ExternalIntentHandler;
import com.pelsania.xom.utils.PreferencesService;

import javax.inject.Inject;

/**
 * Preflight implementation of a Login Activity.
 */
public class PreflightLoginActivity extends DpsActivity {
    /**
     * Shared SDK manager, fetched at construction; it reports whether a user is signed in and
     * starts the login flow.
     */
    private final AdobeUXAuthManager _uxAuthManager = AdobeUXAuthManager.getSharedAuthManager();
    /**
     * Stays null unless the app is in preflight mode; every lifecycle forwarder below checks for
     * null first.
     */
    public AdobeAuthSessionHelper _authSessionHelper = null;


    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject SettingsService _settingsService;
    @Inject BackdoorUtils _backdoorUtils;
    @Inject PreflightModel _preflightModel;
    @Inject PinManager _pinManager;
    @Inject PreferencesService _preferenceService;

    public PreflightLoginActivity() {
        MainApplication application = MainApplication.getApplication();
        // Injection must come first, since the environment check below reads _settingsService.
        application.getApplicationGraph().inject(this);

        if(MainApplication.isPreflight() && !_settingsService.isProduction()) {
            AdobeAuthIdentityManagementService authMgmtService = AdobeAuthIdentityManagementService.getSharedInstance();
            // For non-production preflight builds, authentication is pointed at the stage
            // environment before any login can start.
            authMgmtService.setEnvironment(AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing the flag as both value and mask turns on translucent status and leaves the other
        // window flags unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_preflight_login);

        View learnMoreButton = findViewById(R.id.webview_link);
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _externalIntentHandler.handleUri(Uri.parse(getResources().getString(R.string.learn_more_webview_url)));
            }
        });

        View signInButton = findViewById(R.id.signin_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPreflightSignInPressed();
            }
        });

        if(MainApplication.isPreflight()) {
            // _statusCallback is a field initializer, so it is already set here although it is
            // declared further down.
            _authSessionHelper = new AdobeAuthSessionHelper(_statusCallback);
            _authSessionHelper.onCreate(savedInstanceState);
        }
    }

    public void onPreflightSignInPressed() {
        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign in pressed");
        if (_uxAuthManager.isAuthenticated()) {
            // Already signed in: the SDK login is skipped.
            PreflightNavigator.goToDrawerActivity(PreflightLoginActivity.this);
        }
        else {
            // The request code tags the login result that later reaches onActivityResult.
            _uxAuthManager.login(new AdobeAuthSessionLauncher.Builder()
                    .withActivity(PreflightLoginActivity.this)
                    .withRequestCode(2002)
                    .build());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(_authSessionHelper != null) {
            _authSessionHelper.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(_authSessionHelper != null) {
            _authSessionHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(_authSessionHelper != null) {
            _authSessionHelper.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(_authSessionHelper != null) {
            _authSessionHelper.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(_authSessionHelper != null) {
            _authSessionHelper.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(_authSessionHelper != null) {
            // The helper receives the login result here and reports the new status through
            // _statusCallback.
            _authSessionHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public AdobeAuthSessionHelper.IAdobeAuthStatusCallback _statusCallback = new AdobeAuthSessionHelper.IAdobeAuthStatusCallback() {
        @Override
        public void call(AdobeAuthSessionHelper.AdobeAuthStatus status, AdobeAuthException e) {
            if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedIn) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoggedIn");

                String savedAccountID = _preferenceService.getString("PreflightAccountInfo");
                String currentAccountID = _uxAuthManager.getUserProfile().getAdobeID();
                // Example: a stored ID "a" with a new ID "b" unpins every collection, and so does
                // a null stored ID, such as when none has been saved yet.
                if(savedAccountID == null || !savedAccountID.equals(currentAccountID)) {
                    // User might have pinned files from another account -> unpin them
                    _pinManager.unpinAllCollections();
                }
                // Stored even when unchanged, so the next sign-in compares against this account.
                _preferenceService.setString("PreflightAccountInfo", currentAccountID);

                PreflightNavigator.goToDrawerActivity(PreflightLoginActivity.this);
            } else if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedOut) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoggedOut");

                _preflightModel.clearAccounts();
                // Clearing the publication keeps the drawer screen's resume from redirecting to
                // the collection screen.
                _preferenceService.setString("PreflightPublication", null);
            } else if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoginAttemptFailed) {
                // Failed login and logout attempts are only logged; the screen stays as it is.
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoginAttemptFailed");
            } else if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLogoutAttemptFailed) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLogoutAttemptFailed");
            }
        }
    };
}
