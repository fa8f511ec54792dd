package com.pelsania.xom.operation;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.purchasing.PurchasingService;
import com.pelsania.xom.utils.DpsActivity;

import javax.inject.Inject;

/**
 * Buys one product for a content element through the purchasing service, then refreshes the
 * entitlements so that the content opens. An unpaid purchase fails the operation.
 */
public class PurchaseOperation extends Operation<OperationProgress>
{
	@Inject
	PurchasingService _purchasingService;

	@Inject
	OperationFactory _operationFactory;

	private final ContentElement<?> _element;
	private final String _productId;
	private final DpsActivity _activity;

	public PurchaseOperation(ContentElement<?> element, String productId, DpsActivity activity)
	{
		// State-changing, so its owner reports it as the current state-changing operation while it
		// runs.
		super(true);
		_element = element;
		_productId = productId;
		_activity = activity;
	}

	@Override
	protected void doWork() throws Throwable
	{
		DpsLog.d(DpsLogCategory.OPERATIONS, "Purchase of %s for %s", _productId, DpsLog.getName(_element));
		// A false result fails the operation, and the entitlements are not refreshed.
		if (!_purchasingService.purchase(_activity, _productId))
		{
			throw new Exception("Product " + _productId + " was not purchased");
		}
		// The entitlements are refreshed through their operation, run on this thread
		RefreshEntitlementsOperation refresh = _operationFactory.createRefreshEntitlementsOperation(_element);
		// Start therefore returns only after the refresh has ended, so its throwable is final when
		// read below.
		refresh.start(Runnable::run);
		if (refresh.getThrowable() != null)
		{
			throw refresh.getThrowable();
		}
	}

	@Override
	public String getThreadDescription()
	{
		return _productId;
	}
}
