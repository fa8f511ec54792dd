/*
 * Drives one sign-in attempt for an AuthenticationFragment. handleAuthentication clears the error
 * and, if the fragment is ready, shows progress, subscribes to the model's change signal and
 * starts sign-in with the fragment's id, password and token. Completion reaches _signInDoneHandler
 * either from the returned operation or, through _changeHandler, from whichever SignInOperation
 * becomes the model's current state-changing operation. respondToAuthentication then runs on the
 * UI thread: it closes the dialog on success or shows an error, and detaches both handlers.
 */
package com.pelsania.xom.auth;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ViewerException;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.SignInOperation;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * The AuthenticationHandler provides a complete implementation of callbacks for authentication actions
 * in a sign-in dialog.
 */
public class AuthenticationHandler {
    @Inject
    AuthenticationModel _authenticationModel;

    @Inject
    SettingsService _settingsService;

    @Inject
    ThreadUtils _threadUtils;

    private final AuthenticationFragment _authFragment;

    /**
     * The injected fields stay null until an object graph injects this instance, so
     * handleAuthentication must not run before that.
     */
    protected AuthenticationHandler(AuthenticationFragment authFragment) {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");
        if (authFragment == null) {
            throw new IllegalArgumentException("AuthenticationHandler must be created with a non-null AuthenticationFragment");
        }

        this._authFragment = authFragment;
    }

    public void handleAuthentication() {
        this._authFragment.clearError();

        if (this._authFragment.isReadyToStartAuthentication()) {
            this._authFragment.showProgressDialog();

            this.attach();

            final SignInOperation signInOp = this._authenticationModel.signIn(this._authFragment.getAuthId(), this._authFragment.getPassword(), this._authFragment.getToken());

            // When no operation is returned, completion can still arrive through _changeHandler
            // once the model reports a new current operation.
            if (signInOp != null)
                signInOp.getWorkDoneSignal().add(_signInDoneHandler);
        }
    }

    /**
     * signIn *must* be called immediately after this, and *must* be called on the UI thread. If it isn't, there is
     * a potential for the handler to remain attached.
     */
    public void attach() {
        this._authenticationModel.getChangedSignal().add(this._changeHandler);
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
    }

    public void detach() {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");
        this._authenticationModel.getChangedSignal().remove(this._changeHandler);

        // Also unhooks the done handler from the current SignInOperation, whether it was added in
        // handleAuthentication or by _changeHandler.
        final Operation<?> oldOp = _authenticationModel.getCurrentStateChangingOperation();
        if (oldOp instanceof SignInOperation)
            ((SignInOperation) oldOp).getWorkDoneSignal().remove(_signInDoneHandler);
    }

    public void respondToAuthentication(Throwable throwable) {
        this._authFragment.dismissProgressDialog();

        // Success is read from the model, not from throwable. A ViewerException marked temporary
        // gets the temporary-error text, and anything else, null included, gets the general one.
        if (this._authenticationModel.isSignedIn()) {
            this._authFragment.dismissDialogAllowingStateLoss();
        } else if (throwable instanceof ViewerException && ((ViewerException) throwable).temporary)
            this._authFragment.showTransientError(MainApplication.getResourceString(R.string.auth_signin_error_temporary));
        else
            this._authFragment.showTransientError(MainApplication.getResourceString(R.string.auth_signin_error));

        // Detaching last stops later model changes from re-arming the done handler once the result
        // has been shown.
        this.detach();
    }

    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
            for (final PropertyChange<AuthenticationModel> change : data) {
                // Only changes to currentStateChangingOperation matter, and addOnce subscribes the
                // done handler for a single dispatch.
                if (change.getPropertyName().equals("currentStateChangingOperation")) {
                    final Operation<?> currentOp = _authenticationModel.getCurrentStateChangingOperation();

                    if (currentOp instanceof SignInOperation)
                        ((SignInOperation) currentOp).getWorkDoneSignal().addOnce(_signInDoneHandler);
                }
            }
        }
    };

    private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(final Operation<Void> operation) {
            // The throwable is read on the dispatching thread and captured, then the response is
            // posted to the UI thread through ThreadUtils.
            final Throwable throwable = operation.getThrowable();
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    respondToAuthentication(throwable);
                }
            });
        }
    };
}
