package com.pelsania.xom.collectionview.controller;

import com.pelsania.xom.content.ContentFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A (static) dagger 'binding' class for injecting collection controllers.
 */
public final class HtmlArticleContentViewController$$InjectAdapter extends Binding<HtmlArticleContentViewController> implements MembersInjector<HtmlArticleContentViewController> {

    private Binding<ContentFactory> _contentFactory;
    private Binding<ArticleViewUtils> _articleViewUtils;
    /**
     * This binding injects the members declared by AbstractArticleContentViewController.
     */
    private Binding<AbstractArticleContentViewController> supertype;

    /**
     * Default constructor.
     */
    public HtmlArticleContentViewController$$InjectAdapter() {
        // The null first key means this adapter only injects members into an instance created
        // elsewhere, and false makes the binding not a singleton.
        super(null, "members/com.pelsania.xom.collectionview.controller.HtmlArticleContentViewController", false, HtmlArticleContentViewController.class);
    }

    /**
     * Attach method for construction-param-injectable bindings.
     *
     * @param linker The linker that will create this binding and handle
     *               dependency resolution.
     */
    @Override
    public void attach(Linker linker) {
        this._contentFactory = (Binding<ContentFactory>) linker.requestBinding("com.pelsania.xom.content.ContentFactory", HtmlArticleContentViewController.class, getClass().getClassLoader());
        this._articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.pelsania.xom.collectionview.controller.ArticleViewUtils", HtmlArticleContentViewController.class, getClass().getClassLoader());
        // The "members/" key requests the superclass's members injector. The false flag allows
        // that superclass to have no injectable members.
        this.supertype = (Binding<AbstractArticleContentViewController>)linker.requestBinding("members/com.pelsania.xom.collectionview.controller.AbstractArticleContentViewController", HtmlArticleContentViewController.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Ask the linker for a binding's dependencies, using the
     * {@link dagger.internal.Linker#requestBinding} methods
     *
     * @param getBindings           Set of bindings that will provide this binding's dependencies
     * @param injectMembersBindings Set of bindings that will provide this binding's members injection
     *                              dependencies
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this._contentFactory);
        injectMembersBindings.add(this._articleViewUtils);
        // The supertype binding has to be listed so the linker links it before injectMembers
        // delegates to it.
        injectMembersBindings.add(this.supertype);
    }

    /**
     * Dagger MembersInjectors significantly reduce the amount of "groundwork"
     * that developers using dependency injection have to do such as creating or
     * looking up dependencies in order to inject fields and methods. Members
     * injectors help bridge the gap between the amount of control you need and
     * ease of use. Create members injectors by adding them as an injection
     * target.
     * <p/>
     * injectMembers(T instance) performs setter-based injection on {@code instance}. To perform
     * members injection the binding should override
     * {@link #getDependencies getDependencies(getBindings, injectMembersBindings)} and include
     * the bindings in {@code injectMembersBindings}
     * <p/>
     * For a concrete example, if you have a class MyActivity that extends Activity and has an
     * {@literal @}Inject-annotated field named activityField, here's how to build a MembersInjector
     * for it:
     * <pre><code>
     * public class MyActivity$$InjectAdapter extends Binding&lt;Activity&gt; {
     * <p/>
     *   private Binding&lt;ServiceProvider&gt; mServiceProvider;
     * <p/>
     *   public MyActivity$$InjectAdapter() {
     *     super(null, "members/yours.MyActivity", NOT_SINGLETON, MyActivity.class);
     *   } // see super class JavaDoc for info on nullKey
     * <p/>
     *   // Link other bindings when making this MembersInjector...
     *   {@literal @}Override
     *   public void attach(Linker linker) {
     *     activityField = linker.requestBinding("yours.ServiceProvider", getClass().getClassLoader());
     *   }
     * <p/>
     *   // Request them again when injecting members...
     *   {@literal @}Override
     *   public void getDependencies(Set{@literal <Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings}) {
     *     injectMembersBindings.add(mServiceProvider);
     *   }
     * <p/>
     *   {@literal @}Override public void injectMembers(MyActivity activity) {
     *     activity.serviceProvider = mServiceProvider.get();
     *   }
     * }
     * </code></pre>
     * <p/>
     * Members injections on {@code injectMembersBindings} will be performed as a depth-first
     * traversal of Object's type hierarchy, starting with Object and proceeding down to
     * {@code instance}'s most-derived type. Fields and methods will be injected in an
     * unspecified order.
     *
     * @param object The previously-created instance whose members should be injected.
     */
    @Override
    public void injectMembers(HtmlArticleContentViewController object) {
        // The fields are assigned directly, so they cannot be private in the controller.
        object._contentFactory = this._contentFactory.get();
        object._articleViewUtils = this._articleViewUtils.get();
        // The superclass members are injected after this class's own two fields.
        this.supertype.injectMembers(object);
    }
}
