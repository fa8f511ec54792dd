package com.pelsania.xom.configuration;

import com.pelsania.xom.utils.HttpUtils;
import com.pelsania.xom.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<ConfigurationService>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the provided instances' {@literal @}{@code Inject} members
 * <li>Satisfying the {@literal @}{@code Provides} method
 * </ul>
 * <p>
 */
public final class ConfigurationService$$InjectAdapter extends Binding<ConfigurationService> implements MembersInjector<ConfigurationService>, Provider<ConfigurationService> {
  private Binding<ConfigurationParser> _configParser;
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
  private Binding<HttpUtils> _httpUtils;

  public ConfigurationService$$InjectAdapter() {
    super("com.pelsania.xom.configuration.ConfigurationService", "members/com.pelsania.xom.configuration.ConfigurationService", true, ConfigurationService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names, so renaming any of these classes must be mirrored in
    // these strings.
    _configParser = (Binding<ConfigurationParser>)linker.requestBinding("com.pelsania.xom.configuration.ConfigurationParser", ConfigurationService.class, getClass().getClassLoader());
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("com.pelsania.xom.utils.SharedPreferencesFactory", ConfigurationService.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.pelsania.xom.utils.HttpUtils", ConfigurationService.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve bindings to types which {@code ConfigurationService} depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are field dependencies, so they go in the members set. The no-argument constructor
    // needs nothing.
    injectMembersBindings.add(_configParser);
    injectMembersBindings.add(_sharedPreferencesFactory);
    injectMembersBindings.add(_httpUtils);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<ConfigurationService>}.
   */
  @Override
  public ConfigurationService get() {
    // Fields are assigned only after construction, so the ConfigurationService constructor must
    // not use them.
    ConfigurationService result = new ConfigurationService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigurationService object) {
    object._configParser = _configParser.get();
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
    object._httpUtils = _httpUtils.get();
  }

}
