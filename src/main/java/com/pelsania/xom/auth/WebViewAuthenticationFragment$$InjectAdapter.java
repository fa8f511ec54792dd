/*
 * Supplies and member-injects the web sign-in dialog fragment for a Dagger 1 object graph. attach
 * asks the linker for a binding for each of seven dependency keys and keeps it in a field, and
 * getDependencies reports those bindings so the graph can link them. get builds a fragment and
 * passes it to injectMembers, which copies each binding's current value into the fragment's
 * matching field. attach must run before getDependencies, get or injectMembers, because until then
 * every binding field is null.
 */
package com.pelsania.xom.auth;

import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.HttpUtils;
import com.pelsania.xom.utils.NetworkUtils;
import com.pelsania.xom.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** Injection adapter. **/
public final class WebViewAuthenticationFragment$$InjectAdapter extends Binding<WebViewAuthenticationFragment> implements
            MembersInjector<WebViewAuthenticationFragment>, Provider<WebViewAuthenticationFragment> {
        /**
         * One field per injected dependency of the fragment; each is null until attach stores the
         * binding the linker returns for that key.
         */
        private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
        private Binding<EntitlementService> _entitlementService;
        private Binding<HttpUtils> _httpUtils;
        private Binding<DeviceUtils> _deviceUtils;
        private Binding<AnalyticsTracker> _analyticsTracker;
        private Binding<WebViewUtils> _webViewUtils;
        private Binding<NetworkUtils> _networkUtils;

        public WebViewAuthenticationFragment$$InjectAdapter() {
            // The first key is the one the fragment is provided under and the "members/" key is
            // the one its fields are injected under; false marks the binding as not a singleton,
            // so each get builds a new fragment, and the fragment class is passed as the object
            // that requires this binding.
            super("com.pelsania.xom.auth.WebViewAuthenticationFragment", "members/com.pelsania.xom.auth.WebViewAuthenticationFragment", false,
                    WebViewAuthenticationFragment.class);
        }

        @SuppressWarnings("unchecked")
        /** {@inheritDoc} **/
        @Override
        public void attach(Linker linker) {
            // Each key is the fully qualified name of the dependency type; the fragment class is
            // named as the requester, and this adapter's class loader is used to look the key up.
            _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding("com.pelsania.xom.auth.AuthenticationHandlerFactory",
                    WebViewAuthenticationFragment.class, getClass().getClassLoader());
            _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.pelsania.xom.entitlement.EntitlementService",
                    WebViewAuthenticationFragment.class, getClass().getClassLoader());
            _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.pelsania.xom.utils.HttpUtils",
                    WebViewAuthenticationFragment.class, getClass().getClassLoader());
            _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.pelsania.xom.utils.DeviceUtils",
                    WebViewAuthenticationFragment.class, getClass().getClassLoader());
            _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.pelsania.xom.analytics.AnalyticsTracker",
                    WebViewAuthenticationFragment.class, getClass().getClassLoader());
            _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.pelsania.xom.web.WebViewUtils",
                    WebViewAuthenticationFragment.class, getClass().getClassLoader());
            _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.pelsania.xom.utils.NetworkUtils",
                    WebViewAuthenticationFragment.class, getClass().getClassLoader());
        }

        /** {@inheritDoc} **/
        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // All seven bindings go into the members-injection set and none into getBindings,
            // because the fragment receives them through fields, not through constructor
            // arguments.
            injectMembersBindings.add(_authenticationHandlerFactory);
            injectMembersBindings.add(_entitlementService);
            injectMembersBindings.add(_httpUtils);
            injectMembersBindings.add(_deviceUtils);
            injectMembersBindings.add(_analyticsTracker);
            injectMembersBindings.add(_webViewUtils);
            injectMembersBindings.add(_networkUtils);
        }

        /** {@inheritDoc} **/
        @Override
        public WebViewAuthenticationFragment get() {
            // The no-argument constructor is used, and the injected fields are assigned only after
            // construction, in injectMembers.
            WebViewAuthenticationFragment result = new WebViewAuthenticationFragment();
            injectMembers(result);
            return result;
        }

        /** {@inheritDoc} **/
        @Override
        public void injectMembers(WebViewAuthenticationFragment object) {
            // The fields are package-private in the fragment, so this adapter, declared in the
            // same package, can assign them directly; each get() relies on attach having already
            // run.
            object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
            object._entitlementService = _entitlementService.get();
            object._httpUtils = _httpUtils.get();
            object._deviceUtils = _deviceUtils.get();
            object._analyticsTracker = _analyticsTracker.get();
            
            object._webViewUtils = _webViewUtils.get();
            object._networkUtils = _networkUtils.get();
        }
    }
