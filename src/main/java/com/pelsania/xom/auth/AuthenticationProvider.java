package com.pelsania.xom.auth;

import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.Signal;

/**
 * Allows authentication against a custom authentication provider.
 * 
 * @see AuthenticationModel
 */
public interface AuthenticationProvider {
    /**
     * Signs in to the custom authentication provider.
     * 
     * @see AuthenticationProvider#isAuthenticated()
     * @param username Username used for authentication.
     * @param password Password used for authentication.
     * @param token Token used for authentication.
     * @return <code>true</code> if the authentication service validated the current user. <code>false</code> if not. 
     * @throws Exception The authenticator throws an exception upon failure to login successfully.
     * @see Exception
     */
    boolean authenticate(String username, String password, String token) throws Exception;  
    
    /**
     * Checks whether the user is authenticated against the current provider. This call
     * does not access the network.
     * 
     * @return <code>true</code> if the current user is authenticated.
     * @see AuthenticationProvider#authenticate(String, String, String)
     */
    boolean isAuthenticated();
    
    /**
     * True when sign-in happens through a web page instead of a native username and password form.
     */
    boolean isAuthenticationUsingWebView();
    
    /**
     * A change of this value is reported to AuthenticationModel listeners as hasAuthentication.
     */
    boolean isAuthenticationEnabled();
    
    /**
     * Signs out from the current authentication provider.
     * 
     * @see AuthenticationProvider#isAuthenticated()
     */
    void logout();    
    
    /**
     * Signal that dispatches authentication changes.
     * Handlers can subscribe to this signal to track authentication status.
     * 
     * @return Signal used to dispatch authentication changes.
     */
    Signal<PropertyChange<AuthenticationProvider>> getChangedSignal();
}
