/*
 * Creates ContentFactory instances for Dagger and fills their two injected fields. attach asks the
 * linker for the RendererFactory and SignalFactory bindings. getDependencies reports both as
 * member-injection dependencies. get builds the object with the no-argument constructor and then
 * runs injectMembers. attach must run before get or injectMembers, because both binding fields
 * stay null until then.
 */
package com.pelsania.xom.content;

import com.pelsania.xom.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <code>ContentFactory</code> binding.
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements Provider<ContentFactory>, MembersInjector<ContentFactory> {
	private Binding<RendererFactory> _rendererFactory;
	private Binding<SignalFactory> _signalFactory;

	public ContentFactory$$InjectAdapter() {
		// The binding is registered under both the provider key and the members key, and
		// IS_SINGLETON marks it as a singleton.
		super("com.pelsania.xom.content.ContentFactory", "members/com.pelsania.xom.content.ContentFactory", IS_SINGLETON, ContentFactory.class);
	}

	/**
	 * Links and dependencies are initialized here.
	 *
	 * @param linker
	 */
	@Override
	public void attach(Linker linker) {
		_rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.pelsania.xom.content.RendererFactory", ContentFactory.class, getClass().getClassLoader());
		_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.pelsania.xom.signal.SignalFactory", ContentFactory.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Both bindings go only into the members set because ContentFactory's constructor takes no
		// arguments, so they are needed only for field injection.
		injectMembersBindings.add(_rendererFactory);
		injectMembersBindings.add(_signalFactory);
	}

	/**
	 * Correctly injects all members of the given <code>Object</code>.
	 *
	 * @param object
	 */
	@Override
	public void injectMembers(ContentFactory object) {
		// ContentFactory's fields have no access modifier, so this adapter, which is in the same
		// package, can assign them directly.
		object._rendererFactory = _rendererFactory.get();
		object._signalFactory = _signalFactory.get();
	}

	@Override
	public ContentFactory get() {
		ContentFactory result = new ContentFactory();
		injectMembers(result);
		return result;
	}
}
