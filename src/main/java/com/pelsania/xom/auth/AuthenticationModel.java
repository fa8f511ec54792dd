package com.pelsania.xom.auth;

import android.content.Intent;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.collectionview.controller.LoadAt;
import com.pelsania.xom.collectionview.pinning.PinManager;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.Publication;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationOwner;
import com.pelsania.xom.operation.OperationOwnerDelegate;
import com.pelsania.xom.operation.SignInOperation;
import com.pelsania.xom.operation.SignOutOperation;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.DatabaseUtils;
import com.pelsania.xom.utils.ModificationKey;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Used to authenticate the user against a configured authentication service.
 * 
 * When signing out, collections the user is no longer entitled to are unpinned and the
 * application returns to the publication's top-level content.
 * 
 * @see AuthenticationProvider
 * @see DatabaseUtils
 */
@Singleton
public class AuthenticationModel implements OperationOwner {
    /**
     * Field-injected after the constructor returns, so none of these members may be used from the
     * constructor or from a provider signal dispatched during construction.
     */
    @Inject BackgroundExecutor _executor;
    @Inject OperationFactory _operationFactory;
    @Inject PinManager _pinManager;
    @Inject DatabaseUtils _databaseUtils;
    @Inject SettingsService _settingsService;
    
    /**
     * Tracks the single state-changing operation; signIn and signOut refuse to start while one is
     * registered.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null) {
        protected void onStateChangingOperationChange(Operation oldOperation, Operation newOperation) {
            // Forwards the delegate's change to listeners of this model as a one-element change
            // list.
            _changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "currentStateChangingOperation", oldOperation, newOperation));
        }
    };

    private final Signal.Handler<PropertyChange<AuthenticationProvider>> _authenticationChangedHandler = new Signal.Handler<PropertyChange<AuthenticationProvider>>() {
        @Override
        public void onDispatch(PropertyChange<AuthenticationProvider> value) {
            // Maps the provider's property names onto this model's own: isAuthenticated becomes
            // isSignedIn and isAuthenticationEnabled becomes hasAuthentication; other names are
            // ignored.
            if (value.getPropertyName().equals("isAuthenticated")) {
                // In preview mode restricted-content flags are left untouched, but listeners are
                // still notified and sign-out navigation still happens.
                if (!_settingsService.isPreview()) {
                    // The new value is unboxed directly, so a provider dispatching null here would
                    // throw.
                    if ((Boolean) value.getNewValue()) {
                        markRestrictedContentToTryAutoVisibilityUpdateAndTryAutoUpdate();
                    } else {
                        markRestrictedContentToForceAutoUpdate();
                    }
                }
                
                // Dispatched after the content flags are set, so listeners reacting to isSignedIn
                // see the updated references.
                _changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "isSignedIn", value.getOldValue(), value.getNewValue()));
                
                if (!(Boolean) value.getNewValue()) {
                    // Unpinning happens before navigation so the restarted collection screen does
                    // not show collections the user lost access to.
                    _pinManager.unpinNonEntitledCollections();
                    
                    //Perform global navigation to first screen.
                    Publication currentPublication = MainApplication.getPublication().getCurrent();
                    // Assumes a current publication with top-level content; either being null
                    // would throw here.
                    CollectionElement currentPublicationTopLevelContent = currentPublication.getTopLevelContent();
                    LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, currentPublicationTopLevelContent.getId());
                    Intent collectionActivityIntent =
                            new Intent(MainApplication.getAppContext(), CollectionActivity.class);  
                    collectionActivityIntent.putExtra("load_at", loadAt);
                    // NEW_TASK is needed when starting from the application context, and
                    // CLEAR_TASK drops the existing back stack so no screen with signed-in content
                    // remains reachable.
                    collectionActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    MainApplication.getAppContext().startActivity(collectionActivityIntent);
                }
            } else if (value.getPropertyName().equals("isAuthenticationEnabled")) {
                _changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "hasAuthentication", value.getOldValue(), value.getNewValue()));
            }
        }
    };
    
    private final AuthenticationProvider _authenticationProvider;
    private final SignalFactory.SignalImpl<List<PropertyChange<AuthenticationModel>>> _changedSignal;
    
    @Inject
    public AuthenticationModel(SignalFactory signalFactory, AuthenticationProvider authenticationProvider) {
        _changedSignal = signalFactory.createSignal();
        _authenticationProvider = authenticationProvider;
        // Subscribes for the lifetime of this singleton; the handler is never removed.
        _authenticationProvider.getChangedSignal().add(_authenticationChangedHandler);
    }
    
    // OperationOwner interface:
    
    /**
     * Implementation of {@link OperationOwner#getCurrentStateChangingOperation()}
     * 
     * {@inheritDoc}
     * 
     * @see OperationOwner#getCurrentStateChangingOperation()
     * @return The current {@link Operation}
     */
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }
    
    /**
     * Implementation of {@link OperationOwner#registerOperation(Operation)}
     * 
     * {@inheritDoc}
     * 
     * @see OperationOwner#registerOperation(Operation)
     */
    public void registerOperation(Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }
    
    /**
     * Implementation of {@link OperationOwner#operationComplete(Operation)}
     * 
     * {@inheritDoc}
     * 
     * @see OperationOwner#operationComplete(Operation)
     */
    public void operationComplete(Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }
    
    /**
     * Implementation of {@link OperationOwner#validateKey(ModificationKey)}
     * 
     * {@inheritDoc}
     * 
     * @see OperationOwner#validateKey(ModificationKey)
     */
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }

    /**
     * Signal that dispatches changes in the model.
     * Handlers can subscribe to this notification in order to track model changes.
     * 
     * @return Model changed notification handler with a list of one or more model changes.
     */
    public Signal<List<PropertyChange<AuthenticationModel>>> getChangedSignal() {
        return _changedSignal;
    }
    
    /**
     * Signs in with the supplied username and password.
     * 
     * @param username Username to sign in with.
     * @param password Password to sign in with.
     * @param token Token to sign in with.
     * @return The asynchronous {@link SignInOperation} object that authenticates the user through the
     * selected identity provider.
     */
    public SignInOperation signIn(String username, String password, String token) {
        // Only one state-changing operation at a time; a call made while another is running
        // returns null instead of queuing.
        if (getCurrentStateChangingOperation() == null) {
            SignInOperation operation = _operationFactory.createSignIn(this, username, password, token);
            try {
                // A fresh operation from the factory is not expected to be started twice; if it
                // is, the failure is logged and null is returned.
                operation.start(_executor);
                return operation;
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        // Callers must handle null, meaning nothing was started.
        return null;
    }

    /**
     * Signs out the current user logged into the authentication provider.
     * 
     * @return THe asynchronous {@link SignOutOperation} object that signs out the user.
     */
    public SignOutOperation signOut() {
        // Same single-operation rule as signIn: returns null while another state-changing
        // operation is current.
        if (getCurrentStateChangingOperation() == null) {
            SignOutOperation operation = _operationFactory.createSignOut(this);
            try {
                operation.start(_executor);
                return operation;
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return null;
    }
    
    /**
     * Checks whether the current user is signed in.
     * 
     * @return <code>true</code> if the user is currently signed in. <code>false</code> if not.
     */
    public boolean isSignedIn() {
        return _authenticationProvider.isAuthenticated();
    }
    
    /**
     * Checks whether the current authentication provider uses a web page to sign in.
     * 
     * @return <code>true</code> if the authentication provider uses a web page to sign in.
     * <code>false</code> if not.
     */
    public boolean isAuthenticationUsingWebView() {
    	return _authenticationProvider.isAuthenticationUsingWebView();
    }

    /**
     * Checks whether the application has enabled authentication.
     * 
     * @return <code>true</code> if authentication is enabled. <code>false</code> if not. 
     */
    public boolean hasAuthentication() {
        return _authenticationProvider.isAuthenticationEnabled();
    }
    
    /**
     * Called after sign-out so every unversioned collection reference with a hash is flagged for a
     * forced update; with no such references this does nothing.
     */
    public void markRestrictedContentToForceAutoUpdate() {
        List<UnversionedReference> remainingUVRs = _databaseUtils.getAllUnversionedReferenceCollectionWithHash();
        
        // The raw list is iterated as typed references, so it must contain only collection
        // references.
        for (UnversionedReference<FilteredCollection> uvr : remainingUVRs) {
            uvr.setForceAutoUpdate(true);
            // Each reference is persisted separately in the background, so the flags may not be
            // stored yet when this method returns.
            uvr.backgroundPersist();
        }
    }
    
    /**
     * Called after sign-in so restricted references retry both visibility and content updates.
     */
    public void markRestrictedContentToTryAutoVisibilityUpdateAndTryAutoUpdate() {
        List<UnversionedReference> remainingUVRs = _databaseUtils.getAllUnversionedReferenceCollectionWithHash();
        
        for (UnversionedReference<FilteredCollection> uvr : remainingUVRs) {
            uvr.setTryAutoVisibilityUpdate(true);
            uvr.setTryAutoUpdate(true);
            uvr.backgroundPersist();
        }
    }
}
