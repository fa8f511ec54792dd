/*
 * Operation that logs out through the injected AuthenticationProvider. Its constructor takes no
 * arguments, so the injection graph can build it directly.
 */
package com.pelsania.xom.operation;

import com.pelsania.xom.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignOutOperation extends Operation<Void>
{
    @Inject
    AuthenticationProvider _authenticationProvider;

    protected SignOutOperation()
    {
        super(true);
    }

    @Override
    protected void doWork() throws Throwable
    {
        _authenticationProvider.logout();
    }
}
