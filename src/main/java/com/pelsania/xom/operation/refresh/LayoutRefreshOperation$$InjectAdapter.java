/*
 * Injects the entity factory and background executor that LayoutRefreshOperation uses to create
 * card templates and run their refreshes, then forwards the object to the EntityRefreshOperation
 * injector for the inherited fields. Those inherited fields include a separate _entityFactory
 * declared in EntityRefreshOperation. The subclass field hides that one, so each is assigned by
 * its own adapter.
 */
package com.pelsania.xom.operation.refresh;

import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for {@link LayoutRefreshOperation}.
 *
 */
public final class LayoutRefreshOperation$$InjectAdapter extends Binding<LayoutRefreshOperation> implements MembersInjector<LayoutRefreshOperation> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityRefreshOperation> supertype;

  public LayoutRefreshOperation$$InjectAdapter() {
    super(null, "members/com.pelsania.xom.operation.refresh.LayoutRefreshOperation", false, LayoutRefreshOperation.class);
  }

  @Override
    public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.pelsania.xom.model.factory.EntityFactory", LayoutRefreshOperation.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.pelsania.xom.utils.concurrent.BackgroundExecutor", LayoutRefreshOperation.class, getClass().getClassLoader());
    // Requesting the parent's members binding here chains injection up through
    // EntityRefreshOperation to Operation.
    supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/com.pelsania.xom.operation.refresh.EntityRefreshOperation", LayoutRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These are reported as members-injection dependencies, so the linker can check and attach
    // them together with this binding.
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override
    public void injectMembers(LayoutRefreshOperation object) {
    object._entityFactory = _entityFactory.get();
    object._executor = _executor.get();
    supertype.injectMembers(object);
  }

}
