/*
 * Injects the PurgeManager and PinUtils fields that UnpinCollectionOperation marks with @Inject,
 * then delegates to the Operation members binding so inherited fields are injected as well. attach
 * resolves every binding and must run before injectMembers, whose get() calls would otherwise hit
 * null fields.
 */
package com.pelsania.xom.operation.pinning;

import com.pelsania.xom.collectionview.pinning.PinUtils;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for UnpinCollectionOperation; injects its @Inject fields and those of Operation.
 */
public final class UnpinCollectionOperation$$InjectAdapter extends Binding<UnpinCollectionOperation> implements MembersInjector<UnpinCollectionOperation>
{
	private Binding<PinUtils> _pinUtils;
	private Binding<PurgeManager> _purgeManager;

	private Binding<Operation> supertype;

	public UnpinCollectionOperation$$InjectAdapter() {
		// With no provide key this binding can fill an existing instance but cannot create one.
		super(null, "members/com.pelsania.xom.operation.pinning.UnpinCollectionOperation", false, UnpinCollectionOperation.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.pelsania.xom.operation.purge.PurgeManager", UnpinCollectionOperation.class, getClass().getClassLoader());
		_pinUtils = (Binding<PinUtils>) linker.requestBinding("com.pelsania.xom.collectionview.pinning.PinUtils", UnpinCollectionOperation.class, getClass().getClassLoader());

		// The members/ key selects injection into an existing Operation, not a provided Operation
		// instance.
		supertype = (Binding<Operation>) linker.requestBinding("members/com.pelsania.xom.operation.Operation", UnpinCollectionOperation.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// Listing all three bindings lets the graph check them while linking, before any instance
		// is injected.
		injectMembersBindings.add(_purgeManager);
		injectMembersBindings.add(_pinUtils);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(UnpinCollectionOperation object)
	{
		object._purgeManager = _purgeManager.get();
		object._pinUtils = _pinUtils.get();
		supertype.injectMembers(object);
	}
}
