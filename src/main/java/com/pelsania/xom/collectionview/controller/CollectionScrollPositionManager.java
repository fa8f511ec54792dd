package com.pelsania.xom.collectionview.controller;

import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;

/**
 * Keeps the position the user has scrolled to within one collection and tells listeners when it
 * changes, so downloads and metering can follow the focus.
 */
public class CollectionScrollPositionManager
{
	/** Whether the positions are cards of a browse page or articles read one after another. */
	public enum ScrollPositionManagerMode
	{
		BROWSE,
		ARTICLE
	}

	private final CollectionElement _collectionElement;
	private final Collection _collection;
	private final boolean _executingOpenTo;
	private final SignalFactory.SignalImpl<Integer> _positionChangedSignal;
	/**
	 * Starts at 0, so a first setPosition(0) dispatches nothing.
	 */
	private int _position = 0;

	public CollectionScrollPositionManager(CollectionElement collectionElement,
										   Collection collectionToManage,
										   ScrollPositionManagerMode initialOperatingMode,
										   SignalFactory signalFactory,
										   boolean executingOpenTo)
	{
		_collectionElement = collectionElement;
		_collection = collectionToManage;
		_executingOpenTo = executingOpenTo;
		_positionChangedSignal = signalFactory.createSignal();
	}

	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}

	public Collection getCollection()
	{
		return _collection;
	}

	public boolean isExecutingOpenTo()
	{
		return _executingOpenTo;
	}

	public synchronized int getPosition()
	{
		return _position;
	}

	/**
	 * Moves the focus to the given index; listeners hear of it only if it changed.
	 */
	public void setPosition(int position)
	{
		// Only the check and store are locked; listeners are called outside the lock, so they may
		// call back in without holding it.
		synchronized (this)
		{
			if (_position == position)
			{
				return;
			}
			_position = position;
		}
		// Two threads setting positions at once may dispatch in a different order than they
		// stored.
		_positionChangedSignal.dispatch(position);
	}

	public Signal<Integer> getPositionChangedSignal()
	{
		return _positionChangedSignal;
	}
}
