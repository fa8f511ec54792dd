/*
 * Dagger members injector for DpsAbstractWebView; it fills injected fields but never constructs
 * instances. attach asks the Linker for five bindings by type key, naming DpsAbstractWebView as
 * the requester and using this adapter's class loader. getDependencies reports the same five as
 * member-injection dependencies. injectMembers copies each binding's value into the matching
 * protected field. attach must therefore run before either of the other two methods, since the
 * binding fields are null until then.
 */
package com.pelsania.xom.webview;

import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of com.pelsania.xom.webview.DpsAbstractWebView.  Note that this
 * binding cannot create instances.
 */
public final class DpsAbstractWebView$$InjectAdapter extends Binding<DpsAbstractWebView> implements MembersInjector<DpsAbstractWebView> {
  /**
   * These hold the linked bindings, not the values. Each value is fetched anew on every
   * injectMembers call.
   */
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<DpsCordovaWebViewFactory> _dpsCordovaWebViewFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ThreadUtils> _threadUtils;

  public DpsAbstractWebView$$InjectAdapter() {
    // A null provide key together with a members/ key means this binding only serves member
    // injection, which the DpsAbstractWebView constructor requests through the application graph.
    super(null, "members/com.pelsania.xom.webview.DpsAbstractWebView", NOT_SINGLETON, DpsAbstractWebView.class);
  }

  /**
   * Requests from the linker the bindings this adapter depends on.
   */
  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.pelsania.xom.signal.SignalFactory", DpsAbstractWebView.class, this.getClass().getClassLoader());
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.pelsania.xom.utils.concurrent.BackgroundExecutor", DpsAbstractWebView.class, this.getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.pelsania.xom.utils.NetworkUtils", DpsAbstractWebView.class, this.getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.pelsania.xom.utils.concurrent.ThreadUtils", DpsAbstractWebView.class, this.getClass().getClassLoader());
    _dpsCordovaWebViewFactory = (Binding<DpsCordovaWebViewFactory>) linker.requestBinding("com.pelsania.xom.webview.DpsCordovaWebViewFactory", DpsAbstractWebView.class, this.getClass().getClassLoader());
  }

  /**
   * Retrieves code parameters and members, and adds them the sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the member set is filled, because these values reach the object as fields rather than
    // constructor parameters; getBindings is left untouched.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_backgroundExecutor);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_dpsCordovaWebViewFactory);
  }

  /**
   * Injects the members of {@code object}.
   */
  @Override
  public void injectMembers(DpsAbstractWebView object) {
    // Each get() goes through a binding linked in attach. Direct assignment works because the
    // target fields are protected and this adapter shares their package.
    object._signalFactory = _signalFactory.get();
    object._backgroundExecutor = _backgroundExecutor.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
    object._dpsCordovaWebViewFactory = _dpsCordovaWebViewFactory.get();
  }

}
