/*
 * Dagger binding that builds the singleton ApplicationDownloadManager. attach looks up bindings
 * for its three constructor dependencies, getDependencies reports them to the graph, and get
 * resolves each one and passes it to the constructor. attach must run before get, because the
 * three binding fields stay null until then.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.collectionview.pinning.PinManager;
import com.pelsania.xom.operation.prefetch.PrefetchManager;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationDownloadManager$$InjectAdapter extends Binding<ApplicationDownloadManager> implements Provider<ApplicationDownloadManager> {
  private Binding<ThreadUtils> threadUtils;
  private Binding<PinManager> pinManager;
  private Binding<PrefetchManager> prefetchManager;

  public ApplicationDownloadManager$$InjectAdapter() {
    // The first key is the provide key and the second the members key; true marks the binding as a
    // singleton, which matches the class's scope.
    super("com.pelsania.xom.operation.article.ApplicationDownloadManager", "members/com.pelsania.xom.operation.article.ApplicationDownloadManager", true, ApplicationDownloadManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each dependency is requested with its fully qualified class name as the key, and
    // ApplicationDownloadManager is recorded as the type that needs it.
    threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.pelsania.xom.utils.concurrent.ThreadUtils", ApplicationDownloadManager.class, getClass().getClassLoader());
    pinManager = (Binding<PinManager>) linker.requestBinding("com.pelsania.xom.collectionview.pinning.PinManager", ApplicationDownloadManager.class, getClass().getClassLoader());
    prefetchManager = (Binding<PrefetchManager>) linker.requestBinding("com.pelsania.xom.operation.prefetch.PrefetchManager", ApplicationDownloadManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into getBindings rather than injectMembersBindings, because they are used as
    // constructor arguments, not as injected fields.
    getBindings.add(threadUtils);
    getBindings.add(pinManager);
    getBindings.add(prefetchManager);
  }

  @Override
  public ApplicationDownloadManager get() {
    ApplicationDownloadManager result = new ApplicationDownloadManager(threadUtils.get(), pinManager.get(), prefetchManager.get());
    return result;
  }

}
