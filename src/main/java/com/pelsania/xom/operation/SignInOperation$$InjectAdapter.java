/*
 * Dagger binding that injects the AuthenticationProvider field into an existing SignInOperation
 * and then hands the object to the Operation members binding. attach resolves both bindings,
 * getDependencies reports them for linking, and injectMembers uses them in that order. With a null
 * provide key the graph cannot create a SignInOperation, because its constructor needs
 * credentials; callers construct it and then inject it.
 */
package com.pelsania.xom.operation;

import com.pelsania.xom.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SignInOperation$$InjectAdapter extends Binding<SignInOperation>
        implements MembersInjector<SignInOperation> {
    private Binding<AuthenticationProvider> _authenticationProvider;
    private Binding<Operation> supertype;

    public SignInOperation$$InjectAdapter() {
        super(null, "members/com.pelsania.xom.operation.SignInOperation", false, SignInOperation.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.pelsania.xom.auth.AuthenticationProvider", SignInOperation.class, getClass().getClassLoader());
        // The Operation members binding is requested so that fields declared in the superclass are
        // injected as well.
        supertype = (Binding<Operation>) linker.requestBinding("members/com.pelsania.xom.operation.Operation", SignInOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_authenticationProvider);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(SignInOperation object) {
        object._authenticationProvider = _authenticationProvider.get();
        // The subclass field is assigned before the superclass members.
        supertype.injectMembers(object);
    }

}
