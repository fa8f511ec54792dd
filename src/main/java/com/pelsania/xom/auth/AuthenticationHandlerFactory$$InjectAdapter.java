package com.pelsania.xom.auth;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AuthenticationHandlerFactory>} implementation which satisfies
 * Dagger's infrastructure requirements.
 */
public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory>
    implements MembersInjector<AuthenticationHandlerFactory>, Provider<AuthenticationHandlerFactory>
{
  /**
   * Adapter that injects the application ObjectGraph into the factory.
   */
  private Binding<ObjectGraph> _applicationGraph;

  public AuthenticationHandlerFactory$$InjectAdapter()
  {
    super("com.pelsania.xom.auth.AuthenticationHandlerFactory",
        "members/com.pelsania.xom.auth.AuthenticationHandlerFactory", true,
        com.pelsania.xom.auth.AuthenticationHandlerFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker)
  {
    // The graph itself is requested as a binding, keyed by its class name.
    _applicationGraph = (Binding<ObjectGraph>)linker.requestBinding("dagger.ObjectGraph",
        com.pelsania.xom.auth.AuthenticationHandlerFactory.class, getClass().getClassLoader());
  }

  /**
   * Used internally to provide modules at run time.
   * This method adds the provider's dependencies to the given set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // The graph is a field dependency of the factory.
    injectMembersBindings.add(_applicationGraph);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<AuthenticationHandlerFactory>}.
   */
  @Override
  public AuthenticationHandlerFactory get()
  {
    // Constructs, then injects; without the graph, createAuthenticationHandler would fail when it
    // injects.
    final AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any members not injected by the constructor, including fields
   * and methods and supertype members.
   */
  @Override
  public void injectMembers(AuthenticationHandlerFactory object)
  {
    object._applicationGraph = _applicationGraph.get();
  }
}
