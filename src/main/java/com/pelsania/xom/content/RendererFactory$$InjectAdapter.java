package com.pelsania.xom.content;

import com.pelsania.xom.image.BitmapFactory;
import com.pelsania.xom.pdf.PdfManager;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link RendererFactory} that performs constructor injection
 * and field injection.
 */
public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory>
implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
private Binding<BackgroundExecutor> executorBinding;
private Binding<PdfManager> pdfManagerBinding;
private Binding<BitmapFactory> bitmapFactoryBinding;
private Binding<ThreadUtils> threadUtilsBinding;
private Binding<FileUtils> fileUtilsBinding;

public RendererFactory$$InjectAdapter() {
// Registers the key for the type and its members, and marks it singleton (the true argument),
// matching @Singleton on the class.
super("com.pelsania.xom.content.RendererFactory", "members/com.pelsania.xom.content.RendererFactory", IS_SINGLETON, RendererFactory.class);
}

/**
 * Used internally to link bindings/providers together at run time
 * according to their dependency graph.
 */
@SuppressWarnings("unchecked") 
@Override public void attach(Linker linker) {
// All bindings are looked up by fully qualified type name. Renaming or moving a dependency class
// requires updating these strings.
executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.pelsania.xom.utils.concurrent.BackgroundExecutor", RendererFactory.class, getClass().getClassLoader());
pdfManagerBinding = (Binding<PdfManager>) linker.requestBinding("com.pelsania.xom.pdf.PdfManager", RendererFactory.class, getClass().getClassLoader());
bitmapFactoryBinding = (Binding<BitmapFactory>) linker.requestBinding("com.pelsania.xom.image.BitmapFactory", RendererFactory.class, getClass().getClassLoader());
threadUtilsBinding = (Binding<ThreadUtils>) linker.requestBinding("com.pelsania.xom.utils.concurrent.ThreadUtils", RendererFactory.class, getClass().getClassLoader());
fileUtilsBinding = (Binding<FileUtils>) linker.requestBinding("com.pelsania.xom.utils.FileUtils", RendererFactory.class, getClass().getClassLoader());
}

/**
 * Used internally obtain dependency information, such as for cyclical
 * graph detection.
 */
@Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
// Only the executor is a constructor dependency. The other four are field injections, so they are
// set after the constructor has run.
getBindings.add(executorBinding);
injectMembersBindings.add(pdfManagerBinding);
injectMembersBindings.add(bitmapFactoryBinding);
injectMembersBindings.add(threadUtilsBinding);
injectMembersBindings.add(fileUtilsBinding);
}

/**
 * Used internally to create instances. Returns a <em>new</em> instance 
 * of, {@link RendererFactory}, with its dependencies injected.
 *
 * Both {@code @Inject} and {@code @Provides} methods can inject values 
 * into fields and methods. For {@code @Inject}, the type's constructor is also used
 * to inject values.
 */
@Override public RendererFactory get() {
// The constructor gets only the executor. The fields stay null until injectMembers runs, so the
// constructor must not use them.
RendererFactory result = new RendererFactory(executorBinding.get());
injectMembers(result);
return result;
}

/**
 * Injects dependencies into the fields and methods of {@code instance}.
 * Ignores the presence or absence of an injectable constructor.
 */
@Override public void injectMembers(RendererFactory object) {
object._pdfManager = pdfManagerBinding.get();
object._bitmapFactory = bitmapFactoryBinding.get();
object._threadUtils = threadUtilsBinding.get();
object._fileUtils = fileUtilsBinding.get();
}

}
