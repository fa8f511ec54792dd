/*
 * Injects the fields PinCollectionOperationList marks with @Inject, then delegates to the
 * OperationList members binding for inherited fields. The linker must call attach first to resolve
 * each binding by key, and getDependencies reports them so the graph can be checked before
 * injectMembers runs.
 */
package com.pelsania.xom.operation.pinning;

import com.pelsania.xom.collectionview.pinning.PinUtils;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for PinCollectionOperationList; injects its @Inject fields and those of OperationList.
 */
public final class PinCollectionOperationList$$InjectAdapter extends Binding<PinCollectionOperationList> implements MembersInjector<PinCollectionOperationList>
{
	private Binding<OperationFactory> _operationFactory;
	private Binding<PinUtils> _pinUtils;

	private Binding<OperationList> supertype;

	public PinCollectionOperationList$$InjectAdapter() {
		// A null provide key means this binding only injects an existing instance and never
		// constructs one; false marks it as not a singleton.
		super(null, "members/com.pelsania.xom.operation.pinning.PinCollectionOperationList", false, PinCollectionOperationList.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.pelsania.xom.operation.OperationFactory", PinCollectionOperationList.class, getClass().getClassLoader());
		_pinUtils = (Binding<PinUtils>) linker.requestBinding("com.pelsania.xom.collectionview.pinning.PinUtils", PinCollectionOperationList.class, getClass().getClassLoader());

		supertype = (Binding<OperationList>) linker.requestBinding("members/com.pelsania.xom.operation.OperationList", PinCollectionOperationList.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(_pinUtils);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(PinCollectionOperationList object)
	{
		object._operationFactory = _operationFactory.get();
		object._pinUtils = _pinUtils.get();
		// Runs after the subclass fields are set; each get() above needs attach to have run, or
		// the binding fields are still null.
		supertype.injectMembers(object);
	}
}
