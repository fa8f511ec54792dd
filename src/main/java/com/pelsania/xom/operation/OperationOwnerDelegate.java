/*
 * Keeps the list of operations registered on an owner, tracks which one is the current
 * state-changing operation, and checks keys against that list. Operation calls registerOperation
 * from registerWithOwner, which guards against a second call, and calls operationComplete from
 * finish before it sets the end state. Both methods compare the current state-changing operation
 * before and after their change and call onStateChangingOperationChange outside the lock only when
 * it differs. Every read and write of the list is synchronized on this.
 */
package com.pelsania.xom.operation;

import com.pelsania.xom.utils.ModificationKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Default {@link OperationOwner} bookkeeping that owners delegate to. A key is valid while an
 * operation holding it is registered, or when the parent owner (if any) accepts it.
 */
public class OperationOwnerDelegate implements OperationOwner
{
	private final OperationOwner _parent;
	private final List<Operation<?>> _operations = new ArrayList<>();
	private Operation<?> _currentStateChangingOperation;

	public OperationOwnerDelegate(OperationOwner parent)
	{
		_parent = parent;
	}

	@Override
	public synchronized Operation<?> getCurrentStateChangingOperation()
	{
		return _currentStateChangingOperation;
	}

	@Override
	public void registerOperation(Operation<?> operation)
	{
		Operation<?> oldOperation;
		Operation<?> newOperation;
		synchronized (this)
		{
			// A duplicate registration returns early, so the operation is neither added twice nor
			// announced again.
			if (_operations.contains(operation))
			{
				return;
			}
			_operations.add(operation);
			oldOperation = _currentStateChangingOperation;
			// An operation that does not change state joins the list but leaves the current one as
			// it was, so old and new match and no callback fires.
			if (operation.isStateChanging())
			{
				_currentStateChangingOperation = operation;
			}
			newOperation = _currentStateChangingOperation;
		}
		if (oldOperation != newOperation)
		{
			onStateChangingOperationChange(oldOperation, newOperation);
		}
	}

	@Override
	public void operationComplete(Operation<?> operation)
	{
		Operation<?> oldOperation;
		Operation<?> newOperation;
		synchronized (this)
		{
			if (!_operations.remove(operation))
			{
				return;
			}
			oldOperation = _currentStateChangingOperation;
			// A replacement is searched only when the removed operation was the current one.
			// Scanning from the end picks the most recently registered state-changing operation
			// still in the list, or null. For example, with state-changing A then B registered,
			// completing B makes A current.
			if (oldOperation == operation)
			{
				_currentStateChangingOperation = null;
				for (int i = _operations.size() - 1; i >= 0; i--)
				{
					if (_operations.get(i).isStateChanging())
					{
						_currentStateChangingOperation = _operations.get(i);
						break;
					}
				}
			}
			newOperation = _currentStateChangingOperation;
		}
		if (oldOperation != newOperation)
		{
			onStateChangingOperationChange(oldOperation, newOperation);
		}
	}

	@Override
	public synchronized boolean validateKey(ModificationKey key)
	{
		if (key == null)
		{
			return false;
		}
		for (Operation<?> operation : _operations)
		{
			// Keys are compared by identity, not by equals.
			if (operation.getKey() == key)
			{
				return true;
			}
		}
		// Falls back up the parent chain, so a key held by an operation on an enclosing owner is
		// accepted here too.
		return _parent != null && _parent.validateKey(key);
	}

	/**
	 * Called outside the lock whenever the current state-changing operation changes.
	 */
	protected void onStateChangingOperationChange(Operation oldOperation, Operation newOperation)
	{
	}
}
