/*
 * Extends the base update check for publications. Before the new publication entity is created,
 * processDependencies finds the top-level collection in the new descriptor and makes sure a
 * filtered collection and a reference exist for it. When that collection differs from the current
 * publication's top-level content, it blocks until the collection is refreshed or update-checked.
 */
package com.pelsania.xom.operation.update;

import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.Publication;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.model.vo.PublicationDescriptor;

/** Provides an Operation for checking for updates to top-level publication entities.
 */
public class PublicationUpdateCheckOperation extends EntityUpdateCheckOperation
{
  private UnversionedReference<Publication> _publication;

  public PublicationUpdateCheckOperation(UnversionedReference<Publication> entity)
  {
    super(entity);
    _publication = entity;
  }

  @Override
  protected void processDependencies(EntityDescriptor newDesc) throws Throwable
  {
    // Check for updates on the top-level collection if it changed.

    PublicationDescriptor desc = (PublicationDescriptor)newDesc;
    CollectionDescriptor topLevelContentDescriptor = Publication.getTopLevelContentDescriptor(desc);
    if (topLevelContentDescriptor == null)
    {
      // A descriptor with no top-level collection fails the whole update, so the publication's
      // latest is not advanced.
      throw new Exception("No top level collection in the publication descriptor");
    }
    Collection topLevelCollection = _entityFactory.getOrCreateFilteredCollection(topLevelContentDescriptor);
    UnversionedReference<Collection> reference = _entityFactory.getOrCreateUnversionedReference(topLevelContentDescriptor.entityId, topLevelCollection);

    if (!_publication.getCurrent().getTopLevelContent().getContentElement().
      getEntityId().equals(topLevelCollection.getEntityId()))
    {
      if (reference.getCurrent().isShell())
      {
        // A shell reference is refreshed rather than update-checked. Either way, waitForCompletion
        // blocks this operation until that child work ends.
        reference.getCurrent().refresh().waitForCompletion();
      }
      else
      {
        reference.checkForUpdate(true, false).waitForCompletion();
      }
    }
  }
}
