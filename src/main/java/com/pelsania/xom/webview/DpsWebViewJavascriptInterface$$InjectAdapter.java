package com.pelsania.xom.webview;

import com.pelsania.xom.utils.ExternalIntentHandler;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<DpsWebViewJavascriptInterface>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated constructors and methods of DpsWebViewJavascriptInterface
 * <li>Copying value with annotated fields of DpsWebViewJavascriptInterface
 * </ul>
 * Generally, this will be used by the the Dagger framework only.
 */
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface>
  implements MembersInjector<DpsWebViewJavascriptInterface> {
  /**
   * Bindings resolved by attach; they stay null until the linker has run.
   */
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<ThreadUtils> _threadUtils;

  /**
   * A null provide key means this adapter only injects members and cannot construct the class,
   * which needs constructor arguments.
   */
  public DpsWebViewJavascriptInterface$$InjectAdapter() {
    super(null, "members/com.pelsania.xom.webview.DpsWebViewJavascriptInterface", NOT_SINGLETON, DpsWebViewJavascriptInterface.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified class names and must match the keys the application graph binds.
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.pelsania.xom.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.pelsania.xom.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding for the injectable dependencies of the given type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are field injections, so they go in the members set and the constructor set stays
    // empty.
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_threadUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance, 
   * satisfying their dependencies.
   */
  @Override
  public void injectMembers(DpsWebViewJavascriptInterface object) {
    // Overwrites the @Inject fields on each call; a non-singleton binding may hand out a new
    // instance each time.
    object._externalIntentHandler = _externalIntentHandler.get();
    object._threadUtils = _threadUtils.get();
  }

}
