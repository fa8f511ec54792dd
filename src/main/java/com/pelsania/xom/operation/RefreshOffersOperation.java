/*
 * Operation that asks the injected EntitlementService to refresh the offers for one content
 * element, and logs the start and the end under the performance category.
 */
package com.pelsania.xom.operation;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.model.ContentElement;

import javax.inject.Inject;

public class RefreshOffersOperation extends Operation<OperationProgress>
{
    @Inject
    EntitlementService _entitlementService;

    private final ContentElement<?> _element;

    public RefreshOffersOperation(ContentElement<?> element)
    {
        super(false);
        _element = element;
    }

    @Override
    protected void doWork() throws Throwable
    {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers: %s", DpsLog.getName(_element));
        _entitlementService.refreshOffers(_element);
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers Done: %s", DpsLog.getName(_element));
    }
}
