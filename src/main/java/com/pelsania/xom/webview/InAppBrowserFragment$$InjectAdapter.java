package com.pelsania.xom.webview;

import com.pelsania.xom.utils.ExternalIntentHandler;
import com.pelsania.xom.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<InAppBrowserFragment>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated constructors and methods of InAppBrowserFragment
 * <li>Copying value with annotated fields of InAppBrowserFragment
 * </ul>
 * Generally, this will be used by the the Dagger framework only.
 */
public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment>
  implements MembersInjector<InAppBrowserFragment>, Provider<InAppBrowserFragment> {
  /**
   * These bindings are filled by attach and read in injectMembers.
   */
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<WebViewClientFactory> _webViewClientFactory;

  public InAppBrowserFragment$$InjectAdapter() {
    // The first key lets this adapter also provide new instances, unlike the members-only
    // adapters.
    super("com.pelsania.xom.webview.InAppBrowserFragment", "members/com.pelsania.xom.webview.InAppBrowserFragment", NOT_SINGLETON, InAppBrowserFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key must exactly match a class name bound in the application graph.
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.pelsania.xom.web.WebViewUtils", InAppBrowserFragment.class, getClass().getClassLoader());
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.pelsania.xom.utils.ExternalIntentHandler", InAppBrowserFragment.class, getClass().getClassLoader());
    _webViewClientFactory = (Binding<WebViewClientFactory>) linker.requestBinding("com.pelsania.xom.webview.WebViewClientFactory", InAppBrowserFragment.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding for the injectable dependencies of the given type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are field injections, so none go in the constructor-dependency set.
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_webViewClientFactory);
  }

  /**
   * Returns a fully injected instance of InAppBrowserFragment.
   */
  @Override
  public InAppBrowserFragment get() {
    // The constructor already injects the fields itself, so the fields end up assigned twice.
    InAppBrowserFragment result = new InAppBrowserFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance, 
   * satisfying their dependencies.
   */
  @Override
  public void injectMembers(InAppBrowserFragment object) {
    // Replaces whatever the constructor's own injection set.
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._webViewClientFactory = _webViewClientFactory.get();
  }

}
