/*
 * Dagger binding that fills the @Inject fields of an existing RefreshOffersOperation. attach looks
 * up the EntitlementService binding and the members binding of Operation, and getDependencies
 * reports both so the graph can link them. injectMembers then sets the field and passes the object
 * to the Operation binding. It has no provide key, so the graph cannot construct the operation;
 * callers create it with new and then inject it.
 */
package com.pelsania.xom.operation;

import com.pelsania.xom.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RefreshOffersOperation$$InjectAdapter extends Binding<RefreshOffersOperation>
        implements MembersInjector<RefreshOffersOperation> {
    private Binding<EntitlementService> _entitlementService;
    private Binding<Operation> supertype;

    public RefreshOffersOperation$$InjectAdapter() {
        // A null provide key with only a "members/" key means this binding can inject into
        // instances but not supply them; false marks it as not a singleton.
        super(null, "members/com.pelsania.xom.operation.RefreshOffersOperation", false, RefreshOffersOperation.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.pelsania.xom.entitlement.EntitlementService", RefreshOffersOperation.class, getClass().getClassLoader());
        supertype = (Binding<Operation>) linker.requestBinding("members/com.pelsania.xom.operation.Operation", RefreshOffersOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(RefreshOffersOperation object) {
        object._entitlementService = _entitlementService.get();
        // The subclass field is set first, and then the Operation binding fills any members
        // declared higher in the hierarchy.
        supertype.injectMembers(object);
    }

}
