/*
 * Lets the Dagger linker fill the fields of a CollectionUpdateCheckOperation. attach resolves the
 * helper binding and the members binding of EntityUpdateCheckOperation, and getDependencies
 * reports both. injectMembers sets the helper field, then hands the object to the supertype
 * binding so the inherited fields are filled as well. attach must run before injectMembers,
 * because the bindings stay null until then.
 */
package com.pelsania.xom.operation.update;

import com.pelsania.xom.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionUpdateCheckOperation$$InjectAdapter extends Binding<CollectionUpdateCheckOperation> implements MembersInjector<CollectionUpdateCheckOperation> {
  private Binding<CollectionDependencyHelper> _helper;
  private Binding<EntityUpdateCheckOperation> supertype;

  public CollectionUpdateCheckOperation$$InjectAdapter() {
    // A null first key means this binding only injects members and is looked up under the members/
    // key; false marks it as not a singleton.
    super(null, "members/com.pelsania.xom.operation.update.CollectionUpdateCheckOperation", false, CollectionUpdateCheckOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _helper = (Binding<CollectionDependencyHelper>)linker.requestBinding("com.pelsania.xom.operation.helpers.CollectionDependencyHelper", CollectionUpdateCheckOperation.class, getClass().getClassLoader());
    supertype = (Binding<EntityUpdateCheckOperation>)linker.requestBinding("members/com.pelsania.xom.operation.update.EntityUpdateCheckOperation", CollectionUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionUpdateCheckOperation object) {
    object._helper = _helper.get();
    supertype.injectMembers(object);
  }
}
