/*
 * Operation that passes the stored username, password and token to the injected
 * AuthenticationProvider's authenticate call and produces no result value.
 */
package com.pelsania.xom.operation;

import com.pelsania.xom.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignInOperation extends Operation<Void>
{
    @Inject
    AuthenticationProvider _authenticationProvider;

    private final String _username;
    private final String _password;
    private final String _token;

    /**
     * Protected, so only this package or subclasses can create it. The inherited _isCancelable
     * flag is set after the super call, so it takes precedence over anything the base constructor
     * set.
     */
    protected SignInOperation(String username, String password, String token)
    {
        super(true);

        _username = username;
        _password = password;
        _token = token;
        _isCancelable = true;
    }

    @Override
    protected void doWork() throws Throwable
    {
        _authenticationProvider.authenticate(_username, _password, _token);
    }
}
