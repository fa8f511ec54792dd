/*
 * Wires the five injected fields of AnalyticsTracker for the Dagger 1 runtime. attach looks up one
 * binding per field, getDependencies reports those bindings to the graph, and get or injectMembers
 * copies their values into a tracker. The linker has to call attach first, since the binding
 * fields stay null until it runs.
 */
package com.pelsania.xom.analytics;

import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.utils.AlertUtils;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger.
 *
 */
public final class AnalyticsTracker$$InjectAdapter extends Binding<AnalyticsTracker> implements MembersInjector<AnalyticsTracker>, Provider<AnalyticsTracker> {
  /**
   * Each field holds the binding for the same-named field of AnalyticsTracker and is set once, by
   * attach.
   */
  private Binding<AlertUtils> _alertUtils;
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<DeviceUtils> _deviceUtils;

  public AnalyticsTracker$$InjectAdapter() {
    // Registers both the plain key and the members/ key, so one adapter answers both provision and
    // member-injection requests; true matches the class's @Singleton scope.
    super("com.pelsania.xom.analytics.AnalyticsTracker", "members/com.pelsania.xom.analytics.AnalyticsTracker", true, AnalyticsTracker.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names, and the tracker class is passed as the requester.
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("com.pelsania.xom.utils.AlertUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.pelsania.xom.utils.PreferencesService", AnalyticsTracker.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.pelsania.xom.configuration.SettingsService", AnalyticsTracker.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.pelsania.xom.utils.NetworkUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.pelsania.xom.utils.DeviceUtils", AnalyticsTracker.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into injectMembersBindings and none into getBindings, because the no-argument
    // constructor needs nothing.
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_deviceUtils);
  }

  @Override
  public AnalyticsTracker get() {
    AnalyticsTracker result = new AnalyticsTracker();
    // The tracker is built first and its fields are filled afterwards, so the empty constructor
    // never sees injected values.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsTracker object) {
    object._alertUtils = _alertUtils.get();
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._networkUtils = _networkUtils.get();
    object._deviceUtils = _deviceUtils.get();
  }

}
