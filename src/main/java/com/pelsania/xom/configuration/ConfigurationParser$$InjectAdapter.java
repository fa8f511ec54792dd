package com.pelsania.xom.configuration;

import com.pelsania.xom.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<ConfigurationParser>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the provided instances' {@literal @}{@code Inject} members
 * <li>Satisfying the {@literal @}{@code Provides} method
 * </ul>
 * <p>
 */
public final class ConfigurationParser$$InjectAdapter extends Binding<ConfigurationParser> implements MembersInjector<ConfigurationParser>, Provider<ConfigurationParser> {
  private Binding<BaseXmlParser> supertype;

  public ConfigurationParser$$InjectAdapter() {
    super("com.pelsania.xom.configuration.ConfigurationParser", "members/com.pelsania.xom.configuration.ConfigurationParser", true, ConfigurationParser.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // ConfigurationParser declares no injected fields of its own, so the only members binding it
    // needs is the one for its superclass BaseXmlParser.
    supertype = (Binding<BaseXmlParser>)linker.requestBinding("members/com.pelsania.xom.utils.BaseXmlParser", ConfigurationParser.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve bindings to types which {@code ConfigurationParser} depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // This is a members dependency, not a constructor one, because the constructor takes no
    // arguments.
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<ConfigurationParser>}.
   */
  @Override
  public ConfigurationParser get() {
    ConfigurationParser result = new ConfigurationParser();
    // Superclass members are injected right after construction, so a caller of get() never
    // receives a parser whose base fields are still unset.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigurationParser object) {
    // Delegates entirely to the superclass binding. attach must have run first, or supertype is
    // still null.
    supertype.injectMembers(object);
  }

}
