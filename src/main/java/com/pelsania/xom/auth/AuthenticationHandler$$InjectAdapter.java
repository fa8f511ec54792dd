package com.pelsania.xom.auth;

import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<AuthenticationHandler>} implementation which satisfies
 * Dagger's infrastructure requirements.
 */
public final class AuthenticationHandler$$InjectAdapter extends Binding<AuthenticationHandler>
    implements MembersInjector<AuthenticationHandler>
{
  /**
   * Adapter that only injects members: the null provider key and false singleton flag mean the
   * handler is built by its factory, not by the graph.
   */
  private Binding<ThreadUtils> _threadUtils;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<SettingsService> _settingsService;

  public AuthenticationHandler$$InjectAdapter()
  {
    super(null, "members/com.pelsania.xom.auth.AuthenticationHandler", false,
        com.pelsania.xom.auth.AuthenticationHandler.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker)
  {
    // Resolves the three field bindings in attach; each must be linked before injectMembers runs.
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding(
        "com.pelsania.xom.utils.concurrent.ThreadUtils",
        com.pelsania.xom.auth.AuthenticationHandler.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding(
        "com.pelsania.xom.auth.AuthenticationModel",
        com.pelsania.xom.auth.AuthenticationHandler.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding(
        "com.pelsania.xom.configuration.SettingsService",
        com.pelsania.xom.auth.AuthenticationHandler.class, getClass().getClassLoader());
  }

  /**
   * Used internally to provide modules at run time.
   * This method adds the provider's dependencies to the given set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // All three are field dependencies, so they go in the members set.
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_settingsService);
  }

  /**
   * Injects any members not injected by the constructor, including fields
   * and methods and supertype members.
   */
  @Override
  public void injectMembers(AuthenticationHandler object)
  {
    // Fills the handler's fields after it is constructed by AuthenticationHandlerFactory.
    object._threadUtils = _threadUtils.get();
    object._authenticationModel = _authenticationModel.get();
    object._settingsService = _settingsService.get();
  }
}
