/*
 * Dagger members injector for ArticleAndOverlaysXmlParseOperation. It fills the operation's
 * injected logging service field, then hands the same object to the Operation superclass binding
 * so inherited fields are injected as well.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.logging.LoggingService;
import com.pelsania.xom.operation.Operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleAndOverlaysXmlParseOperation$$InjectAdapter extends Binding<ArticleAndOverlaysXmlParseOperation> implements MembersInjector<ArticleAndOverlaysXmlParseOperation> {
  private Binding<LoggingService> _loggingService;
  private Binding<Operation> supertype;

  public ArticleAndOverlaysXmlParseOperation$$InjectAdapter() {
    // The provide key is null because this binding only injects members into an object that
    // already exists; false marks it as not a singleton.
    super(null, "members/com.pelsania.xom.operation.article.ArticleAndOverlaysXmlParseOperation", false, ArticleAndOverlaysXmlParseOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.pelsania.xom.logging.LoggingService", ArticleAndOverlaysXmlParseOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.pelsania.xom.operation.Operation", ArticleAndOverlaysXmlParseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into injectMembersBindings because they feed injectMembers, not a constructor.
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleAndOverlaysXmlParseOperation object) {
    // Assigns the field directly, which is why _loggingService cannot be private; this class's
    // field is set before the superclass members.
    object._loggingService = _loggingService.get();
    supertype.injectMembers(object);
  }

}
