package com.pelsania.xom.articlemodel.parser;

import com.fasterxml.jackson.core.JsonFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ManifestJsonParser>} implementation which satisfies
 * Dagger's infrastructure requirements.
 */
public final class ManifestJsonParser$$InjectAdapter extends Binding<ManifestJsonParser>
    implements MembersInjector<ManifestJsonParser>, Provider<ManifestJsonParser>
{
  /**
   * Adapter that builds the parser and fills its injected JsonFactory field.
   */
  private Binding<JsonFactory> _jsonFactory;

  public ManifestJsonParser$$InjectAdapter()
  {
    super("com.pelsania.xom.articlemodel.parser.ManifestJsonParser",
        "members/com.pelsania.xom.articlemodel.parser.ManifestJsonParser", true,
        com.pelsania.xom.articlemodel.parser.ManifestJsonParser.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker)
  {
    // Resolves the JsonFactory binding by its class-name key. attach must run before get or
    // injectMembers, or the binding is still null.
    _jsonFactory = (Binding<JsonFactory>)linker.requestBinding(
        "com.fasterxml.jackson.core.JsonFactory", com.pelsania.xom.articlemodel.parser.ManifestJsonParser.class,
        getClass().getClassLoader());
  }

  /**
   * Used internally to provide modules at run time.
   * This method adds the provider's dependencies to the given set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // The factory is a field dependency, not a constructor argument, so it goes in the members
    // set.
    injectMembersBindings.add(_jsonFactory);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<ManifestJsonParser>}.
   */
  @Override
  public ManifestJsonParser get()
  {
    // Uses the no-argument constructor first, then fills the fields; a parser used before
    // injection has a null factory.
    final ManifestJsonParser result = new ManifestJsonParser();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any members not injected by the constructor, including fields
   * and methods and supertype members.
   */
  @Override
  public void injectMembers(ManifestJsonParser object)
  {
    object._jsonFactory = _jsonFactory.get();
  }
}
