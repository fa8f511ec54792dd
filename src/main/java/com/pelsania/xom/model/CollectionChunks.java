/*
 * Copies the given chunks at construction, so later changes to the caller's list do not show here;
 * getChunks returns that held copy itself, not a fresh one.
 */
package com.pelsania.xom.model;

import com.pelsania.xom.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded chunks of a collection's elements.
 */
public class CollectionChunks
{
	private final List<ISignalingPagedChunk> _chunks;

	CollectionChunks(List<ISignalingPagedChunk> chunks)
	{
		_chunks = new ArrayList<ISignalingPagedChunk>(chunks);
	}

	public List<ISignalingPagedChunk> getChunks()
	{
		return _chunks;
	}
}
