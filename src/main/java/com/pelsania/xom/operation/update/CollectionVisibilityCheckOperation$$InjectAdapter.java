/*
 * Injects the EntitlementService into a CollectionVisibilityCheckOperation through Dagger. attach
 * looks up that service's binding and the members binding of EntityUpdateCheckOperation, and
 * getDependencies lists both as member-injection dependencies. injectMembers sets the service
 * field, then delegates so the inherited fields are filled too. attach has to be called first,
 * because the bindings stay null until it runs.
 */
package com.pelsania.xom.operation.update;

import com.pelsania.xom.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionVisibilityCheckOperation$$InjectAdapter extends Binding<CollectionVisibilityCheckOperation> implements MembersInjector<CollectionVisibilityCheckOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<EntityUpdateCheckOperation> supertype;

  public CollectionVisibilityCheckOperation$$InjectAdapter() {
    super(null, "members/com.pelsania.xom.operation.update.CollectionVisibilityCheckOperation", false, CollectionVisibilityCheckOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.pelsania.xom.entitlement.EntitlementService", CollectionVisibilityCheckOperation.class, getClass().getClassLoader());
    supertype = (Binding<EntityUpdateCheckOperation>)linker.requestBinding("members/com.pelsania.xom.operation.update.EntityUpdateCheckOperation", CollectionVisibilityCheckOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionVisibilityCheckOperation object) {
    object._entitlementService = _entitlementService.get();
    // Delegating to the supertype binding fills the base class fields, such as the entity factory
    // that doWork uses to create the latest entity.
    supertype.injectMembers(object);
  }
}
