/*
 * Dagger binding that builds PreferencesService: attach resolves the SharedPreferencesFactory
 * binding through the linker, getDependencies reports it as a construction dependency, and get
 * constructs a new service from that factory's instance. attach has to run before get, since the
 * field stays null until then.
 */
package com.pelsania.xom.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreferencesService$$InjectAdapter extends Binding<PreferencesService> implements Provider<PreferencesService> {
  private Binding<SharedPreferencesFactory> sharedPreferencesFactory;

  public PreferencesService$$InjectAdapter() {
    // The true flag marks the binding as singleton under both the provider and members keys.
    super("com.pelsania.xom.utils.PreferencesService", "members/com.pelsania.xom.utils.PreferencesService", true, PreferencesService.class);
  }

  @Override
  public void attach(Linker linker) {
    sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.pelsania.xom.utils.SharedPreferencesFactory", PreferencesService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(sharedPreferencesFactory);
  }

  @Override
  public PreferencesService get() {
    PreferencesService result = new PreferencesService(sharedPreferencesFactory.get());
    return result;
  }
}
