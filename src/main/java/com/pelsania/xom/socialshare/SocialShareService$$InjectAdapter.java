package com.pelsania.xom.socialshare;

import com.pelsania.xom.analytics.ArticleEvents;
import com.pelsania.xom.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<SocialShareService>} used to inject SocialShareService instances.
 *
 */
@SuppressWarnings({"ConstantConditions", "unchecked"})
public final class SocialShareService$$InjectAdapter extends Binding<SocialShareService> implements MembersInjector<SocialShareService>, Provider<SocialShareService> {
    // These are bindings for the two fields injected into SocialShareService after it is
    // constructed.
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<ArticleEvents> _articleEvents;

    public SocialShareService$$InjectAdapter() {
        // The binding is keyed by the class name, with a "members/" key for field injection. The
        // true argument marks it as a singleton.
        super("com.pelsania.xom.socialshare.SocialShareService", "members/com.pelsania.xom.socialshare.SocialShareService", true, SocialShareService.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependencies. This method is called only once.
     */
    @Override
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public void attach(Linker linker) {
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.pelsania.xom.utils.DeviceUtils", SocialShareService.class, getClass().getClassLoader());
        _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.pelsania.xom.analytics.ArticleEvents", SocialShareService.class, getClass().getClassLoader());
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection. This method is called only once.
     */
    @Override
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both dependencies are listed as member-injection bindings because the service receives
        // them into fields, not through its constructor.
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_articleEvents);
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
    public SocialShareService get() {
        // Construct first, then fill the injected fields. The fields stay null until injectMembers
        // has run.
        SocialShareService result = new SocialShareService();
        injectMembers(result);
        return result;
    }

    /**
     * Injects dependencies into the fields and methods on {@code object}.
     */
    @Override
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public void injectMembers(SocialShareService object) {
        // Each get() must come after attach() has resolved the bindings.
        object._deviceUtils = _deviceUtils.get();
        object._articleEvents = _articleEvents.get();
    }
}
