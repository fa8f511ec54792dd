/*
 * Builds DownloadAndParseArticlesJsonOperation objects for Dagger and fills their three injected
 * fields. The linker must call attach first, because get and injectMembers read the bindings that
 * attach stores. getDependencies reports those same bindings, so they are linked before use. get()
 * creates the object through its no-argument constructor and then hands it to injectMembers.
 */
package com.pelsania.xom.utils;

import com.pelsania.xom.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This class provides DownloadAndParseArticlesJsonOperation instances and injects their dependencies.
 */
public final class DownloadAndParseArticlesJsonOperation$$InjectAdapter extends Binding<DownloadAndParseArticlesJsonOperation> implements MembersInjector<DownloadAndParseArticlesJsonOperation>, Provider<DownloadAndParseArticlesJsonOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<ArticlesJsonParser> _articlesJsonParser;
  private Binding<BackgroundExecutor> _executor;

  public DownloadAndParseArticlesJsonOperation$$InjectAdapter() {
    // The false singleton flag means each get() builds a new operation, unlike the DeviceUtils
    // adapter, which passes true.
    super("com.pelsania.xom.utils.DownloadAndParseArticlesJsonOperation", "members/com.pelsania.xom.utils.DownloadAndParseArticlesJsonOperation", false, DownloadAndParseArticlesJsonOperation.class);
  }

  /**
   * This method attaches the components needed by this adapter and their bindings.
   */
  @Override public void attach(Linker linker) {
    // Each binding is requested by its fully qualified type name. It may still be unlinked here,
    // so these fields are only read once linking has finished.
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.pelsania.xom.utils.HttpUtils", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
    _articlesJsonParser = (Binding<ArticlesJsonParser>)linker.requestBinding("com.pelsania.xom.utils.ArticlesJsonParser", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.pelsania.xom.utils.concurrent.BackgroundExecutor", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
  }

  /**
   * This method gets the dependencies for the modules.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set and none into getBindings, because the constructor takes
    // no arguments and only field injection needs them.
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_articlesJsonParser);
    injectMembersBindings.add(_executor);
  }

  /**
   * This method constructs a new DownloadAndParseArticlesJsonOperation and injects its members.
   */
  @Override public DownloadAndParseArticlesJsonOperation get() {
    DownloadAndParseArticlesJsonOperation result = new DownloadAndParseArticlesJsonOperation();
    injectMembers(result);
    return result;
  }

  /**
   * This method injects the members of the given DownloadAndParseArticlesJsonOperation.
   */
  @Override public void injectMembers(DownloadAndParseArticlesJsonOperation object) {
    // Each field is assigned from its binding's get(). A field bound as a singleton is shared
    // across operations; otherwise each one gets a new instance.
    object._httpUtils = _httpUtils.get();
    object._articlesJsonParser = _articlesJsonParser.get();
    object._executor = _executor.get();
  }
}
