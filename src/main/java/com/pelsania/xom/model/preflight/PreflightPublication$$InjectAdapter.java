/*
 * Lets the object graph fill PreflightPublication's three injected fields. attach resolves the
 * EntityFactory, NetworkExecutor and SettingsService bindings, and getDependencies reports them as
 * members-injection dependencies. injectMembers copies their instances into the object. The
 * adapter does not implement Provider, so the graph never constructs a publication itself.
 * Instead, the publication's init asks the graph to inject it, and only then can its constructor
 * read the settings service.
 */
package com.pelsania.xom.model.preflight;

import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.utils.concurrent.NetworkExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PreflightPublication$$InjectAdapter extends Binding<PreflightPublication> implements MembersInjector<PreflightPublication> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<NetworkExecutor> _netExecutor;
  private Binding<SettingsService> _settingsService;

  public PreflightPublication$$InjectAdapter() {
    // The null provides key means this binding only serves members injection, looked up under the
    // "members/" key.
    super(null, "members/com.pelsania.xom.model.preflight.PreflightPublication", false, PreflightPublication.class);
  }

  @Override
  public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.pelsania.xom.model.factory.EntityFactory", PreflightPublication.class, getClass().getClassLoader());
    _netExecutor = (Binding<NetworkExecutor>) linker.requestBinding("com.pelsania.xom.utils.concurrent.NetworkExecutor", PreflightPublication.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.pelsania.xom.configuration.SettingsService", PreflightPublication.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_netExecutor);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public void injectMembers(PreflightPublication object) {
    // Each call reads the bindings' current instances, so attach must have run before any
    // publication is injected.
    object._entityFactory = _entityFactory.get();
    object._netExecutor = _netExecutor.get();
    object._settingsService = _settingsService.get();
  }

}
