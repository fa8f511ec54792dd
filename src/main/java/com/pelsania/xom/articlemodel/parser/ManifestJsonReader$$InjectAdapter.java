package com.pelsania.xom.articlemodel.parser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ManifestJsonReader>} implementation which satisfies
 * Dagger's infrastructure requirements.
 */
public final class ManifestJsonReader$$InjectAdapter extends Binding<ManifestJsonReader>
    implements MembersInjector<ManifestJsonReader>, Provider<ManifestJsonReader>
{
  /**
   * Adapter that builds the reader and injects its parser field.
   */
  private Binding<ManifestJsonParser> _manifestJsonParser;

  public ManifestJsonReader$$InjectAdapter()
  {
    super("com.pelsania.xom.articlemodel.parser.ManifestJsonReader",
        "members/com.pelsania.xom.articlemodel.parser.ManifestJsonReader", true,
        com.pelsania.xom.articlemodel.parser.ManifestJsonReader.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker)
  {
    // Requests the parser binding by its class-name key; this must happen in attach before any
    // instance is built.
    _manifestJsonParser = (Binding<ManifestJsonParser>)linker.requestBinding(
        "com.pelsania.xom.articlemodel.parser.ManifestJsonParser",
        com.pelsania.xom.articlemodel.parser.ManifestJsonReader.class, getClass().getClassLoader());
  }

  /**
   * Used internally to provide modules at run time.
   * This method adds the provider's dependencies to the given set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // The parser is a field dependency, so it is listed under members bindings.
    injectMembersBindings.add(_manifestJsonParser);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<ManifestJsonReader>}.
   */
  @Override
  public ManifestJsonReader get()
  {
    // Constructs, then injects. Without injectMembers, readManifestJson would hit a null parser.
    final ManifestJsonReader result = new ManifestJsonReader();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any members not injected by the constructor, including fields
   * and methods and supertype members.
   */
  @Override
  public void injectMembers(ManifestJsonReader object)
  {
    object._manifestJsonParser = _manifestJsonParser.get();
  }
}
