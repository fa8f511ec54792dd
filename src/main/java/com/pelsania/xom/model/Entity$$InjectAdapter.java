/*
 * Injects an entity's operation factory, signal factory, background executor and entity factory
 * through dagger's linker: attach requests each binding by its type's name, getDependencies
 * reports all four as members-injection dependencies, and injectMembers writes each binding's
 * current instance into the matching field. attach must run before injectMembers, since the
 * binding fields stay null until then.
 */
package com.pelsania.xom.model;

import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A members binding for {@code Entity}; Entity is abstract, so this never constructs it.
 */
public final class Entity$$InjectAdapter extends Binding<Entity> implements MembersInjector<Entity> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityFactory> _entityFactory;

  public Entity$$InjectAdapter() {
    // No provide key, only the members key, so this binding serves members injection alone; false
    // marks it as not a singleton.
    super(null, "members/com.pelsania.xom.model.Entity", false, Entity.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.pelsania.xom.operation.OperationFactory", Entity.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.pelsania.xom.signal.SignalFactory", Entity.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.pelsania.xom.utils.concurrent.BackgroundExecutor", Entity.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.pelsania.xom.model.factory.EntityFactory", Entity.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entityFactory);
  }

  @Override
  public void injectMembers(Entity object) {
    // These direct writes need the adapter to stay in Entity's package, as the injected fields are
    // package-private.
    object._operationFactory = _operationFactory.get();
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._entityFactory = _entityFactory.get();
  }
}
