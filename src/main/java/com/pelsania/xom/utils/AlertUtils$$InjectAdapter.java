package com.pelsania.xom.utils;

import com.pelsania.xom.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<AlertUtils>} used to inject AlertUtils instances.
 *
 */
@SuppressWarnings({"ConstantConditions", "unchecked"})
public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils> implements MembersInjector<AlertUtils>, Provider<AlertUtils> {
    // These are bindings for the three fields injected into AlertUtils.
    private Binding<PreferencesService> _preferencesService;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<ThreadUtils> _threadUtils;

    public AlertUtils$$InjectAdapter() {
        // The true argument marks the binding as a singleton. The "members/" key identifies field
        // injection for AlertUtils.
        super("com.pelsania.xom.utils.AlertUtils", "members/com.pelsania.xom.utils.AlertUtils", true, AlertUtils.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependencies. This method is called only once.
     */
    @Override
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public void attach(Linker linker) {
        // The binding keys are fully qualified class names. Renaming or moving PreferencesService,
        // NetworkUtils or ThreadUtils requires updating these strings.
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.pelsania.xom.utils.PreferencesService", AlertUtils.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.pelsania.xom.utils.NetworkUtils", AlertUtils.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.pelsania.xom.utils.concurrent.ThreadUtils", AlertUtils.class, getClass().getClassLoader());
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection. This method is called only once.
     */
    @Override
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are field dependencies, so they are listed as member-injection bindings and
        // used for cycle detection.
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_threadUtils);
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
    public AlertUtils get() {
        // Construct with no arguments, then inject. The fields are null until injectMembers has
        // run.
        AlertUtils result = new AlertUtils();
        injectMembers(result);
        return result;
    }

    /**
     * Injects dependencies into the fields and methods on {@code object}.
     */
    @Override
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public void injectMembers(AlertUtils object) {
        // Each get() must come after attach() has resolved the bindings.
        object._preferencesService = _preferencesService.get();
        object._networkUtils = _networkUtils.get();
        object._threadUtils = _threadUtils.get();
    }
}
