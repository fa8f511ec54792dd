package com.pelsania.xom.utils;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<ActivityLifecycleService>} used to inject ActivityLifecycleService instances.
 *
 */
@SuppressWarnings({"ConstantConditions", "unchecked"})
public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService> implements Provider<ActivityLifecycleService> {
    // These are constructor dependencies. This adapter has no members injector because
    // ActivityLifecycleService has no injected fields.
    private Binding<MainApplication> app;
    private Binding<SignalFactory> signalFactory;

    public ActivityLifecycleService$$InjectAdapter() {
        // The true argument makes the binding a singleton, so the lifecycle callbacks are
        // registered only once.
        super("com.pelsania.xom.utils.ActivityLifecycleService", "members/com.pelsania.xom.utils.ActivityLifecycleService", true, ActivityLifecycleService.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependencies. This method is called only once.
     */
    @Override
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public void attach(Linker linker) {
        app = (Binding<MainApplication>) linker.requestBinding("com.pelsania.xom.MainApplication", ActivityLifecycleService.class, getClass().getClassLoader());
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.pelsania.xom.signal.SignalFactory", ActivityLifecycleService.class, getClass().getClassLoader());
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection. This method is called only once.
     */
    @Override
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed in getBindings because they are needed to construct the object, not to inject
        // fields into it.
        getBindings.add(app);
        getBindings.add(signalFactory);
    }

    /**
     * Returns the fully provisioned instance satisfying this binding. This method
     * will only be called if the object graph has not been cycled; for example,
     * this method will not be called if a providesFooForBar() method is called by
     * the barForFoo() method in the following code:
     *
     * <pre>
     * @literal @Provides
     * @literal Foo provideFooForBar() {
     * @literal   return new Foo(getBar());
     * @literal }
     *
     * @literal @Provides
     * @literal Bar provideBarForFoo() {
     * @literal   return new Bar(getFoo());
     * @literal }
     * </pre>
     */
    @Override
    public ActivityLifecycleService get() {
        // Each call to get() constructs a new instance and registers another lifecycle listener.
        // The singleton binding is what limits this to one call.
        ActivityLifecycleService result = new ActivityLifecycleService(app.get(), signalFactory.get());
        return result;
    }
}
