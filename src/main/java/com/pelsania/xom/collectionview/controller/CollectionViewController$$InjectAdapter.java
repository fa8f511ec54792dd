package com.pelsania.xom.collectionview.controller;

import com.pelsania.xom.auth.AuthenticationModel;
import com.pelsania.xom.content.MediaPlaybackManager;
import com.pelsania.xom.content.MemoryManager;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.operation.article.ApplicationDownloadManager;
import com.pelsania.xom.placeholder.peekaboo.PeekabooManager;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.pelsania.xom.utils.factories.ViewFactory;
import com.pelsania.xom.webview.DpsCordovaWebViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A (static) dagger 'binding' class for injecting collection controllers.
 */
public final class CollectionViewController$$InjectAdapter extends Binding<CollectionViewController> implements MembersInjector<CollectionViewController> {
    /**
     * These bindings are null until attach runs. Calling injectMembers before the linker has
     * attached this adapter fails with a NullPointerException.
     */
    private Binding<BackgroundExecutor> _executor;
    private Binding<EntityFactory> _entityFactory;
    private Binding<ViewFactory> _viewFactory;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<MemoryManager> _memoryManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<PeekabooManager> _peekabooManager;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<EntitlementService> _entitlementService;
    private Binding<CollectionViewUtils> _collectionViewUtils;
    private Binding<ApplicationDownloadManager> _applicationDownloadManager;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<DpsCordovaWebViewFactory> _webViewFactory;

    /**
     * Default constructor.
     */
    public CollectionViewController$$InjectAdapter() {
        // The null first key means this adapter cannot construct a CollectionViewController. The
        // instance must be created elsewhere and passed to injectMembers. The "members/" key names
        // the members injection, and false makes the binding not a singleton.
        super(null, "members/com.pelsania.xom.collectionview.controller.CollectionViewController", false, CollectionViewController.class);
    }

    /**
     * Attach method for construction-param-injectable bindings.
     *
     * @param linker The linker that will create this binding and handle
     *               dependency resolution.
     */
    @Override
    public void attach(Linker linker) {
        // Each key is a fully qualified type name that must match the key a module provides,
        // character for character. Moving or renaming one of these types needs the matching string
        // updated here, or linking fails. CollectionViewController.class is passed as the
        // requester so link errors can name it.
        this._executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.pelsania.xom.utils.concurrent.BackgroundExecutor", CollectionViewController.class, getClass().getClassLoader());
        this._entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.pelsania.xom.model.factory.EntityFactory", CollectionViewController.class, getClass().getClassLoader());
        this._viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.pelsania.xom.utils.factories.ViewFactory", CollectionViewController.class, getClass().getClassLoader());
        this._controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.pelsania.xom.collectionview.controller.ViewControllerFactory", CollectionViewController.class, getClass().getClassLoader());
        this._memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.pelsania.xom.content.MemoryManager", CollectionViewController.class, getClass().getClassLoader());
        this._threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.pelsania.xom.utils.concurrent.ThreadUtils", CollectionViewController.class, getClass().getClassLoader());
        this._mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.pelsania.xom.content.MediaPlaybackManager", CollectionViewController.class, getClass().getClassLoader());
        this._peekabooManager = (Binding<PeekabooManager>) linker.requestBinding("com.pelsania.xom.placeholder.peekaboo.PeekabooManager", CollectionViewController.class, getClass().getClassLoader());
        this._networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.pelsania.xom.utils.NetworkUtils", CollectionViewController.class, getClass().getClassLoader());
        this._entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.pelsania.xom.entitlement.EntitlementService", CollectionViewController.class, getClass().getClassLoader());
        this._collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("com.pelsania.xom.collectionview.controller.CollectionViewUtils", CollectionViewController.class, getClass().getClassLoader());
        this._applicationDownloadManager = (Binding<ApplicationDownloadManager>) linker.requestBinding("com.pelsania.xom.operation.article.ApplicationDownloadManager", CollectionViewController.class, getClass().getClassLoader());
        this._authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.pelsania.xom.auth.AuthenticationModel", CollectionViewController.class, getClass().getClassLoader());
        this._webViewFactory = (Binding<DpsCordovaWebViewFactory>) linker.requestBinding("com.pelsania.xom.webview.DpsCordovaWebViewFactory", CollectionViewController.class, getClass().getClassLoader());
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
        // Every binding requested in attach is listed here so the linker links it before
        // injection. A binding added in attach but left out here may be unlinked when get() is
        // called. getBindings stays empty because this adapter does no constructor injection.
        injectMembersBindings.add(this._executor);
        injectMembersBindings.add(this._entityFactory);
        injectMembersBindings.add(this._viewFactory);
        injectMembersBindings.add(this._controllerFactory);
        injectMembersBindings.add(this._memoryManager);
        injectMembersBindings.add(this._threadUtils);
        injectMembersBindings.add(this._mediaManager);
        injectMembersBindings.add(this._peekabooManager);
        injectMembersBindings.add(this._networkUtils);
        injectMembersBindings.add(this._entitlementService);
        injectMembersBindings.add(this._collectionViewUtils);
        injectMembersBindings.add(this._applicationDownloadManager);
        injectMembersBindings.add(this._authenticationModel);
        injectMembersBindings.add(this._webViewFactory);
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
    public void injectMembers(CollectionViewController object) {
        // The assignments write the fields directly, so these fields in CollectionViewController
        // cannot be private. This adapter injects only these fourteen fields and calls no
        // supertype binding, so superclass members are not injected here. Whether get() returns a
        // shared or a new instance depends on each provided binding.
        object._executor = this._executor.get();
        object._entityFactory = this._entityFactory.get();
        object._viewFactory = this._viewFactory.get();
        object._controllerFactory = this._controllerFactory.get();
        object._memoryManager = this._memoryManager.get();
        object._threadUtils = this._threadUtils.get();
        object._mediaManager = this._mediaManager.get();
        object._peekabooManager = this._peekabooManager.get();
        object._networkUtils = this._networkUtils.get();
        object._entitlementService = this._entitlementService.get();
        object._collectionViewUtils = this._collectionViewUtils.get();
        object._applicationDownloadManager = this._applicationDownloadManager.get();
        object._authenticationModel = this._authenticationModel.get();
        object._webViewFactory = this._webViewFactory.get();
    }
}
