package com.pelsania.xom.operation.update;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.entitlement.ContentVisibilityResponse;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.FilteredCollectionData;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

/**
 * An Operation that handles checking for updates on a collection.
 * It makes sure that when a descriptor is obtained, the dependencies are handled as well.
 * It also handles restricted content visibility checks.
 */
public class CollectionUpdateCheckOperation extends EntityUpdateCheckOperation
{
  /**
   * Set by members injection after construction, so it is still null inside the constructor.
   */
  @Inject
  CollectionDependencyHelper _helper;

  private UnversionedReference<FilteredCollection> _collection;
  private boolean _isTopLevelCollection;
  private boolean _forceVisibilityCheck;

  /**
   * Constructs a new Operation to update a collection reference.
   * @param collection The UnversionedReference of the collection that should have its version updated.
   * @param isTopLevelCollection Determines if this collection is the top level collection.
   * @param forceVisibilityCheck If true, a content visibility check will be made, regardless of the
   *          content visibility settings in the descriptor and reference expire timestamp.
   */
  public CollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> collection,
      boolean isTopLevelCollection, boolean forceVisibilityCheck)
  {
    super(collection);
    _collection = collection;
    _isTopLevelCollection = isTopLevelCollection;
    _forceVisibilityCheck = forceVisibilityCheck;
  }

  /**
   * Search collections return at once: nothing is fetched or persisted, and the update is not
   * marked completed.
   */
  @Override
  protected void doWork() throws Throwable
  {
    // Search collections are not update checked
    if (!_collection.getCurrent().isSearch())
    {
      DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s", DpsLog.getName(_collection.getCurrent()));
      CollectionDescriptor desc = (CollectionDescriptor)getLatestVersion();
      DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s", DpsLog.getName(_collection.getCurrent()));
      // A null descriptor fails this operation, while the base class still marks the update
      // completed in that case.
      if (desc == null)
      {
        throw new Throwable("Get latest version did not produce a new descriptor.");
      }

      // The visibility check will be attempted if...
      // 1. The visibility check is forced
      // 2. The description mismatches the current collection
      // 3. The visibility of the reference expired
      // 4. The reference should be auto-updated
      if (_forceVisibilityCheck || !_collection.getLatest().getEdsCollection().isSame(desc)
          || _collection.getVisibilityExpireTimestamp() <= System.currentTimeMillis() ||
          _collection.shouldForceAutoUpdate() || _collection.shouldTryAutoUpdate())
      {
        // A null response leaves the expire timestamp unchanged, so an expired reference keeps
        // meeting condition 3 on later checks.
        desc.contentVisibilityResponse = _helper.checkRestrictedContentVisibility(desc);
        // Example: timestamp 1000 plus duration 500 stores 1500, and the check is forced again
        // once System.currentTimeMillis() reaches 1500.
        if (desc.contentVisibilityResponse != null)
        {
          // Set the new timestamp, so that it will expire again according to the specified duration
          _collection.setVisibilityExpireTimestamp(desc.contentVisibilityResponse.timestamp + desc.contentVisibilityResponse.duration);
        }
      }
      // Otherwise (no visibility check), reuse the previous visibility data so that dependencies still point to the
      // restricted content dependencies that match our current collection.
      else
      {
        FilteredCollectionData previousData = _collection.getLatest().getFilteredCollectionData();
        if (previousData != null)
        {
          // With no previous data, the response is left as getLatestVersion produced it.
          desc.contentVisibilityResponse = new ContentVisibilityResponse();
          desc.contentVisibilityResponse.contentVisibilityMap = previousData.getVisibilityMap();
          desc.contentVisibilityResponse.hash = previousData.getVisibilityHash();
        }
      }

      // Only process dependencies if no filtered collection exists yet for this descriptor
      if (!_entityFactory.hasFilteredCollection(desc))
      {
        processDependencies(desc);
      }

      // Must stay after the hasFilteredCollection check: creating the collection first would make
      // that check true and skip processDependencies.
      FilteredCollection latestEntity = _entityFactory.getOrCreateFilteredCollection(desc);
      latestEntity.persist();
      // latestEntity is persisted before the reference that points to it is saved.
      _collection.setLatest(latestEntity);

      _collection.setUpdateCompleted();
      _collection.persist();
      DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s", DpsLog.getName(_collection.getCurrent()));
    }
  }

  @Override
  protected void processDependencies(EntityDescriptor newDesc) throws Throwable
  {
    // The third argument is true when there is no visibility response or the response carries no
    // visibility map.
    CollectionDescriptor cd = (CollectionDescriptor)newDesc;
    _helper.updateDependencies(cd, _isTopLevelCollection,
      cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);
  }

  @Override
  public String getThreadDescription()
  {
    return _collection.toString();
  }
}
