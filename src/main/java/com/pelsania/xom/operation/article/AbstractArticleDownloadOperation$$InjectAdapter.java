/*
 * Dagger binding that injects the LoggingService field into instances of the abstract
 * AbstractArticleDownloadOperation and then delegates to the FileListDownloadOperation members
 * binding for the inherited fields. attach resolves both bindings, getDependencies reports them,
 * and injectMembers applies them. The provide key is null because an abstract class cannot be
 * instantiated; concrete subclasses reach this code through their own members injection.
 */
package com.pelsania.xom.operation.article;

import com.pelsania.xom.logging.LoggingService;
import com.pelsania.xom.operation.FileListDownloadOperation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractArticleDownloadOperation$$InjectAdapter extends Binding<AbstractArticleDownloadOperation>
        implements MembersInjector<AbstractArticleDownloadOperation> {
    private Binding<LoggingService> _loggingService;
    private Binding<FileListDownloadOperation> supertype;

    public AbstractArticleDownloadOperation$$InjectAdapter() {
        super(null, "members/com.pelsania.xom.operation.article.AbstractArticleDownloadOperation", false, AbstractArticleDownloadOperation.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _loggingService = (Binding<LoggingService>) linker.requestBinding("com.pelsania.xom.logging.LoggingService", AbstractArticleDownloadOperation.class, getClass().getClassLoader());
        // The superclass members binding is requested so that fields declared in
        // FileListDownloadOperation are injected too.
        supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/com.pelsania.xom.operation.FileListDownloadOperation", AbstractArticleDownloadOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_loggingService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(AbstractArticleDownloadOperation object) {
        object._loggingService = _loggingService.get();
        // The logging service is set before the superclass members are filled.
        supertype.injectMembers(object);
    }

}
