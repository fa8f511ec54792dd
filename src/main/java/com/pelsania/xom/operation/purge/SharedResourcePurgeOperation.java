package com.pelsania.xom.operation.purge;

import com.pelsania.xom.model.SharedResource;

/**
 * Purges a shared resource. It is flagged PURGE_IN_PROGRESS while its files are deleted, so an
 * interrupted purge leaves it marked as not downloaded.
 */
public class SharedResourcePurgeOperation extends AbstractPurgeOperation
{
	private final SharedResource _sharedResource;

	public SharedResourcePurgeOperation(SharedResource sharedResource)
	{
		super(sharedResource);
		_sharedResource = sharedResource;
	}

	@Override
	protected void purge() throws Exception
	{
		// Persisted before the folders are deleted, so an interrupted purge leaves this flag in
		// place.
		_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.PURGE_IN_PROGRESS);
		_sharedResource.persist();
		delete(_sharedResource.getRoot());
		delete(_sharedResource.getTempRoot());
		// NOTHING is stored only after both folders are deleted.
		_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.NOTHING);
		_sharedResource.persist();
	}
}
