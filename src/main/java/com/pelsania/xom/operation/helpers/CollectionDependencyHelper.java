package com.pelsania.xom.operation.helpers;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.entitlement.ContentVisibilityResponse;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.model.Entity;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.model.vo.CollectionDescriptor;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.model.vo.LayoutDescriptor;
import com.pelsania.xom.model.vo.LinkDescriptor;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationState;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Readies what a collection descriptor depends on before the collection itself is made or updated:
 * the restricted content visibility its FilteredCollection is built with, and its layout entity
 * (refreshed at once for the top-level collection, whose browse page shows first). Its elements
 * are made by the collection from the descriptor's page.
 */
@Singleton
public class CollectionDependencyHelper
{
	@Inject
	EntitlementService _entitlementService;

	@Inject
	EntityFactory _entityFactory;

	@Inject
	public CollectionDependencyHelper()
	{
	}

	public void updateDependencies(CollectionDescriptor desc, boolean isTopLevelCollection, boolean lacksVisibilityData) throws Throwable
	{
		// When the service reports nothing restricted it returns null, and any visibility response
		// already on the descriptor is kept.
		if (lacksVisibilityData)
		{
			ContentVisibilityResponse response = checkRestrictedContentVisibility(desc);
			if (response != null)
			{
				desc.contentVisibilityResponse = response;
			}
		}
		LinkDescriptor layoutLink = desc.links.get("layout");
		// A missing layout link, or a link with no href, means no layout entity is made.
		EntityDescriptor layoutDesc = layoutLink == null || layoutLink.href == null ? null : layoutShell(layoutLink);
		if (layoutDesc != null)
		{
			Entity<?> layout = _entityFactory.getOrCreateEntity(layoutDesc);
			layout.persist();
			// Only the top-level collection waits for its layout, and only while that layout is
			// still a shell. Other layouts stay shells.
			if (isTopLevelCollection && layout.isShell())
			{
				Operation<?> refresh = layout.refresh();
				refresh.waitForCompletion();
				// Only a FAILED refresh with a throwable stops the update. Other outcomes continue
				// with the layout as it is.
				if (refresh.getState() == OperationState.FAILED && refresh.getThrowable() != null)
				{
					throw refresh.getThrowable();
				}
			}
		}
	}

	private static EntityDescriptor layoutShell(LinkDescriptor link)
	{
		EntityDescriptor desc = link.toShellDescriptor();
		// When the link yields no descriptor, a shell LayoutDescriptor holding only the href is
		// used.
		if (desc == null)
		{
			desc = new LayoutDescriptor();
			desc.selfHref = link.href;
			desc.isShell = true;
		}
		return desc;
	}

	/**
	 * Asks the entitlement service which of the collection's restricted elements the user may see.
	 *
	 * @return the answer, or null when the collection restricts nothing
	 */
	public ContentVisibilityResponse checkRestrictedContentVisibility(CollectionDescriptor desc) throws Exception
	{
		// Null or empty metadata returns null without calling the entitlement service.
		if (desc.restrictedContentMetadata == null || desc.restrictedContentMetadata.isEmpty())
		{
			return null;
		}
		DpsLog.d(DpsLogCategory.ENTITLEMENT, "Checking restricted content visibility of %s", desc);
		return _entitlementService.getContentVisibility(desc.restrictedContentMetadata);
	}
}
