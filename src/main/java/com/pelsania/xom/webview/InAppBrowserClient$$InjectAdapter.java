package com.pelsania.xom.webview;

import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<InAppBrowserClient>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated constructors and methods of InAppBrowserClient
 * <li>Copying value with annotated fields of InAppBrowserClient
 * </ul>
 * Generally, this will be used by the the Dagger framework only.
 */
public final class InAppBrowserClient$$InjectAdapter extends Binding<InAppBrowserClient>
  implements MembersInjector<InAppBrowserClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public InAppBrowserClient$$InjectAdapter() {
    super(null, "members/com.pelsania.xom.webview.InAppBrowserClient", NOT_SINGLETON, InAppBrowserClient.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.pelsania.xom.utils.NetworkUtils", InAppBrowserClient.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.pelsania.xom.utils.SharedResourceUtils", InAppBrowserClient.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding for the injectable dependencies of the given type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance, 
   * satisfying their dependencies.
   */
  @Override
  public void injectMembers(InAppBrowserClient object) {
    object._networkUtils = _networkUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }

}
