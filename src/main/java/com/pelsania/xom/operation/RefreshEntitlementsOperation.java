/*
 * Refreshes the entitlements of one content element through the entitlement service and logs under
 * the performance category before and after. It is state-changing, so an OperationOwnerDelegate
 * that registers it makes it the current state-changing operation.
 */
package com.pelsania.xom.operation;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.model.ContentElement;

import javax.inject.Inject;

/**
 * Asks the entitlement service again which content the user is entitled to, for one content element.
 */
public class RefreshEntitlementsOperation extends Operation<OperationProgress>
{
	@Inject
	EntitlementService _entitlementService;

	private final ContentElement<?> _element;

	public RefreshEntitlementsOperation(ContentElement<?> element)
	{
		super(true);
		_element = element;
	}

	@Override
	protected void doWork() throws Throwable
	{
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements: %s", DpsLog.getName(_element));
		_entitlementService.refreshEntitlements(_element);
		// Logged only when refreshEntitlements returns normally; a throw ends doWork, and runWork
		// then records FAILED.
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements Done: %s", DpsLog.getName(_element));
	}
}
