package com.pelsania.xom.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<LocalSettingsReader>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the provided instances' {@literal @}{@code Inject} members
 * <li>Satisfying the {@literal @}{@code Provides} method
 * </ul>
 * <p>
 */
public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader> implements Provider<LocalSettingsReader> {
  private Binding<Context> context;

  public LocalSettingsReader$$InjectAdapter() {
    super("com.pelsania.xom.configuration.LocalSettingsReader", "members/com.pelsania.xom.configuration.LocalSettingsReader", true, LocalSettingsReader.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Context is the only dependency and is requested by its class name key.
    context = (Binding<Context>)linker.requestBinding("android.content.Context", LocalSettingsReader.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve bindings to types which {@code LocalSettingsReader} depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context goes in getBindings, not the members set, because it is a constructor argument
    // rather than a field.
    getBindings.add(context);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<LocalSettingsReader>}.
   */
  @Override
  public LocalSettingsReader get() {
    // The bound Context is passed straight to the constructor. There is no members injection step
    // because the class has no @Inject fields.
    LocalSettingsReader result = new LocalSettingsReader(context.get());
    return result;
  }

}
