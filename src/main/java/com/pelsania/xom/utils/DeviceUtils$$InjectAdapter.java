package com.pelsania.xom.utils;

import android.content.res.Resources;

import com.pelsania.xom.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This class provides and injects DeviceUtils instances.
 */
public final class DeviceUtils$$InjectAdapter extends Binding<DeviceUtils> implements MembersInjector<DeviceUtils>, Provider<DeviceUtils> {
  private Binding<Resources> _resources;
  private Binding<SettingsService> _settingsService;
  private Binding<PreferencesService> _preferencesService;

  public DeviceUtils$$InjectAdapter() {
    // The third argument true marks the binding as a singleton, matching the class annotation.
    super("com.pelsania.xom.utils.DeviceUtils", "members/com.pelsania.xom.utils.DeviceUtils", true, DeviceUtils.class);
  }

  /**
   * This method attaches the resources needed by the adapter and their requested bindings.
   */
  @Override public void attach(Linker linker) {
    // Bindings are requested by fully qualified key, so renaming or moving an injected type must
    // change these strings.
    _resources = (Binding<Resources>)linker.requestBinding("android.content.res.Resources", DeviceUtils.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.pelsania.xom.configuration.SettingsService", DeviceUtils.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.pelsania.xom.utils.PreferencesService", DeviceUtils.class, getClass().getClassLoader());
  }

  /**
   * This method gets the dependencies for the modules.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These are member-injection dependencies only, since the constructor takes no arguments.
    injectMembersBindings.add(_resources);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_preferencesService);
  }

  /**
   * This method constructs a new DeviceUtils and injects its members.
   */
  @Override public DeviceUtils get() {
    // Members are injected right after construction, so the fields are set before any caller sees
    // the instance.
    DeviceUtils result = new DeviceUtils();
    injectMembers(result);
    return result;
  }

  /**
   * This method injects the members of the given DeviceUtils.
   */
  @Override public void injectMembers(DeviceUtils object) {
    object._resources = _resources.get();
    object._settingsService = _settingsService.get();
    object._preferencesService = _preferencesService.get();
  }
}
