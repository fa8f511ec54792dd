/*
 * Injects the PinManager field of UpdatePinnedCollectionOperationList, then delegates to the
 * OperationList members binding for inherited fields. The linker calls attach to resolve both
 * bindings before injectMembers, which would otherwise read null bindings.
 */
package com.pelsania.xom.operation.pinning;

import com.pelsania.xom.collectionview.pinning.PinManager;
import com.pelsania.xom.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for UpdatePinnedCollectionOperationList; injects its @Inject fields and those of OperationList.
 */
public final class UpdatePinnedCollectionOperationList$$InjectAdapter extends Binding<UpdatePinnedCollectionOperationList> implements MembersInjector<UpdatePinnedCollectionOperationList>
{
	private Binding<PinManager> _pinManager;

	private Binding<OperationList> supertype;

	public UpdatePinnedCollectionOperationList$$InjectAdapter() {
		// The null provide key limits this binding to injecting an existing instance; it never
		// constructs the list itself.
		super(null, "members/com.pelsania.xom.operation.pinning.UpdatePinnedCollectionOperationList", false, UpdatePinnedCollectionOperationList.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_pinManager = (Binding<PinManager>) linker.requestBinding("com.pelsania.xom.collectionview.pinning.PinManager", UpdatePinnedCollectionOperationList.class, getClass().getClassLoader());

		// The members/ key asks for injection into an OperationList, matching the superclass, so
		// the superclass's members are injected too.
		supertype = (Binding<OperationList>) linker.requestBinding("members/com.pelsania.xom.operation.OperationList", UpdatePinnedCollectionOperationList.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_pinManager);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(UpdatePinnedCollectionOperationList object)
	{
		object._pinManager = _pinManager.get();
		supertype.injectMembers(object);
	}
}
