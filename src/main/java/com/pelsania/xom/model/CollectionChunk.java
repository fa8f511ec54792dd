package com.pelsania.xom.model;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationOwnerDelegate;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;
import com.pelsania.xom.utils.ModificationKey;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A run of a collection's elements from index 0, loaded a page at a time. The next page is read
 * from getPageHref(NEXT) (a delivery service href answering with an "elements" page, see
 * CollectionDescriptor) and given to addPage by the load-more operation, which this chunk owns.
 * Viewable elements are those whose content the collection's visibility data does not hide.
 */
public class CollectionChunk implements ISignalingPagedChunk
{
	private final Collection _collection;
	private final List<CollectionElement> _elements;
	private int _totalSize;
	private String _nextPageHref;
	/**
	 * Holds the keys of operations registered with this chunk; addPage checks them.
	 */
	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
	private final SignalFactory.SignalImpl<CollectionChunk> _changedSignal;

	CollectionChunk(Collection collection, List<CollectionElement> elements, int totalSize, String nextPageHref, SignalFactory signalFactory)
	{
		_collection = collection;
		// A copy, so the caller's list is never changed by added pages.
		_elements = new ArrayList<CollectionElement>(elements);
		_totalSize = totalSize;
		_nextPageHref = nextPageHref;
		_changedSignal = signalFactory.createSignal();
	}

	public Collection getCollection()
	{
		return _collection;
	}

	/**
	 * The href of the next page, or null when the last page is loaded. The chunk starts at index
	 * 0, so there is never a previous page.
	 */
	@Override
	public synchronized String getPageHref(LoadMoreOption option)
	{
		return option == LoadMoreOption.NEXT ? _nextPageHref : null;
	}

	/** Dispatched after a page was added. */
	public Signal<CollectionChunk> getChangedSignal()
	{
		return _changedSignal;
	}

	/**
	 * Appends the elements of the next page (made and persisted through the collection) and takes
	 * the page's total and next href; a page that is no longer the next one is left out. Needs the
	 * key of an operation registered with this chunk.
	 */
	@Override
	public void addPage(ModificationKey key, Object caller, LoadMoreOption option, CollectionDescriptor.ElementsDescriptor page)
	{
		if (!validateKey(key))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		if (option != LoadMoreOption.NEXT)
		{
			throw new IllegalArgumentException("A chunk from index 0 has no previous page");
		}
		synchronized (this)
		{
			// A page whose href is not the expected next one is a repeated or late load. Skipping
			// it keeps elements from being added twice. A page with no href is always taken.
			if (page.href != null && !page.href.equals(_nextPageHref))
			{
				DpsLog.d(DpsLogCategory.MODEL, "%s already has the page %s", this, page.href);
				return;
			}
			try
			{
				// New indexes start at the loaded count. With 20 elements loaded, the page's first
				// item gets index 20.
				_elements.addAll(_collection.createElements(page.items, _elements.size()));
			}
			catch (SQLException e)
			{
				throw new IllegalStateException("Unable to store the elements of " + _collection, e);
			}
			// A total of 0 or less keeps the known total.
			if (page.totalNumberOfItems > 0)
			{
				_totalSize = page.totalNumberOfItems;
			}
			_nextPageHref = page.nextHref;
			// Written back to the collection, so a chunk built later from the persisted rows
			// continues from this page.
			_collection.setNextPageHref(_nextPageHref);
		}
		DpsLog.d(DpsLogCategory.MODEL, "%s loaded a page for %s", this, caller);
		// Dispatched outside the lock, so listeners can call back into the chunk.
		_changedSignal.dispatch(this);
	}

	@Override
	public synchronized boolean isComplete()
	{
		// Also complete when the total is reached (57 of 57), even if a next href remains.
		return _nextPageHref == null || _elements.size() >= _totalSize;
	}

	@Override
	public synchronized int currentSize()
	{
		return _elements.size();
	}

	@Override
	public synchronized int totalSize()
	{
		// Never below the loaded count, even when the page totals say less.
		return Math.max(_totalSize, _elements.size());
	}

	@Override
	public synchronized List<CollectionElement> getElements()
	{
		return new ArrayList<CollectionElement>(_elements);
	}

	@Override
	public synchronized int currentViewableSize()
	{
		return viewable().size();
	}

	@Override
	public synchronized CollectionElement getViewableElement(int index)
	{
		List<CollectionElement> viewable = viewable();
		// An index out of range gives null, not an exception.
		return index >= 0 && index < viewable.size() ? viewable.get(index) : null;
	}

	private List<CollectionElement> viewable()
	{
		List<CollectionElement> viewable = new ArrayList<CollectionElement>(_elements.size());
		for (CollectionElement element : _elements)
		{
			if (_collection.isVisible(element.getContentEntityId()))
			{
				viewable.add(element);
			}
		}
		return viewable;
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation()
	{
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	@Override
	public void registerOperation(Operation<?> operation)
	{
		_operationOwnerDelegate.registerOperation(operation);
	}

	@Override
	public void operationComplete(Operation<?> operation)
	{
		_operationOwnerDelegate.operationComplete(operation);
	}

	@Override
	public boolean validateKey(ModificationKey key)
	{
		return _operationOwnerDelegate.validateKey(key);
	}

	@Override
	public String toString()
	{
		return "[CollectionChunk of " + _collection.getId() + " " + currentSize() + "/" + totalSize() + "]";
	}
}
