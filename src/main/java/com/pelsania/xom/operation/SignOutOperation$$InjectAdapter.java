/*
 * Dagger binding for SignOutOperation that can both create instances and inject existing ones.
 * attach resolves the AuthenticationProvider binding and the Operation members binding, and
 * getDependencies reports them for linking. get() builds a new operation with the no-argument
 * constructor and runs injectMembers on it, which sets the provider field and then lets the
 * Operation binding fill the inherited members.
 */
package com.pelsania.xom.operation;

import com.pelsania.xom.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SignOutOperation$$InjectAdapter extends Binding<SignOutOperation>
        implements MembersInjector<SignOutOperation>, Provider<SignOutOperation> {
    private Binding<AuthenticationProvider> _authenticationProvider;
    private Binding<Operation> supertype;

    public SignOutOperation$$InjectAdapter() {
        // A non-null provide key lets the graph hand out SignOutOperation instances on request;
        // false means it is not a singleton.
        super("com.pelsania.xom.operation.SignOutOperation", "members/com.pelsania.xom.operation.SignOutOperation", false, SignOutOperation.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.pelsania.xom.auth.AuthenticationProvider", SignOutOperation.class, getClass().getClassLoader());
        supertype = (Binding<Operation>) linker.requestBinding("members/com.pelsania.xom.operation.Operation", SignOutOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_authenticationProvider);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SignOutOperation get() {
        // A fresh operation is created on every get() call, and it is fully injected before it is
        // returned.
        SignOutOperation result = new SignOutOperation();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SignOutOperation object) {
        object._authenticationProvider = _authenticationProvider.get();
        supertype.injectMembers(object);
    }

}
