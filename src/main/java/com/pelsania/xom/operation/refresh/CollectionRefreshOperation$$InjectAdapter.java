/*
 * Fills the injected helper field of a CollectionRefreshOperation that was constructed elsewhere,
 * then hands the same object to the EntityRefreshOperation injector so the inherited fields are
 * filled too. The linker calls attach first to resolve both bindings. injectMembers reads from
 * those bindings afterwards, so calling it before attach would hit null fields and throw a
 * NullPointerException.
 */
package com.pelsania.xom.operation.refresh;

import com.pelsania.xom.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for {@link CollectionRefreshOperation}.
 *
 */
public final class CollectionRefreshOperation$$InjectAdapter extends Binding<CollectionRefreshOperation> implements MembersInjector<CollectionRefreshOperation> {
  private Binding<CollectionDependencyHelper> _helper;
  private Binding<EntityRefreshOperation> supertype;

  public CollectionRefreshOperation$$InjectAdapter() {
    super(null, "members/com.pelsania.xom.operation.refresh.CollectionRefreshOperation", false, CollectionRefreshOperation.class);
  }

  @Override
    public void attach(Linker linker) {
    _helper = (Binding<CollectionDependencyHelper>) linker.requestBinding("com.pelsania.xom.operation.helpers.CollectionDependencyHelper", CollectionRefreshOperation.class, getClass().getClassLoader());
    // The members/ key requests the parent class's field injector rather than a provider of an
    // EntityRefreshOperation instance.
    supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/com.pelsania.xom.operation.refresh.EntityRefreshOperation", CollectionRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(supertype);
  }

  @Override
    public void injectMembers(CollectionRefreshOperation object) {
    object._helper = _helper.get();
    // Parent fields are filled only after the subclass field has been set.
    supertype.injectMembers(object);
  }

}
