/*
 * Builds an AuthenticationHandler for a fragment and fills its injected model, settings and thread
 * fields from the application object graph, which the handler's constructor does not do.
 */
package com.pelsania.xom.auth;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthenticationHandlerFactory {
    @Inject
    ObjectGraph _applicationGraph;

    @Inject
    public AuthenticationHandlerFactory() {
    }

    public AuthenticationHandler createAuthenticationHandler(AuthenticationFragment authFragment) {
        final AuthenticationHandler authHandler = new AuthenticationHandler(authFragment);

        _applicationGraph.inject(authHandler);

        return authHandler;
    }
}
