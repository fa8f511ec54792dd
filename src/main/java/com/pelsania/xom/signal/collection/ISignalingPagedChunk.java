package com.pelsania.xom.signal.collection;

import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.operation.OperationOwner;
import com.pelsania.xom.utils.ModificationKey;

import java.util.List;

/**
 * A page-loaded run of a collection's elements. Elements load in pages; the chunk is complete once
 * all totalSize elements are there. Viewable elements are those the user may see.
 */
public interface ISignalingPagedChunk extends OperationOwner
{
	/**
	 * Which way loadMoreElements extends a chunk.
	 */
	enum LoadMoreOption
	{
		/**
		 * NEXT extends the chunk at its end and PREVIOUS at its start. The same value must be used
		 * for getPageHref and addPage.
		 */
		NEXT, PREVIOUS
	}

	boolean isComplete();

	int currentSize();

	int totalSize();

	List<CollectionElement> getElements();

	/**
	 * This can be smaller than currentSize(), because elements the user may not see are left out.
	 */
	int currentViewableSize();

	CollectionElement getViewableElement(int index);

	/**
	 * @return the href of the next or previous page, or null when there is none
	 */
	String getPageHref(LoadMoreOption option);

	/**
	 * Appends (NEXT) or prepends (PREVIOUS) the elements of a loaded page.
	 */
	void addPage(ModificationKey key, Object caller, LoadMoreOption option, CollectionDescriptor.ElementsDescriptor page);
}
