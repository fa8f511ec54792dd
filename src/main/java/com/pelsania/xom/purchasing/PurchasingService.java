package com.pelsania.xom.purchasing;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.stubs.billing.BillingClient;
import com.pelsania.xom.utils.DpsActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Buys products through the store's billing service. A product bought is handed to the
 * entitlement service, which then counts the user as entitled to it.
 */
@Singleton
public class PurchasingService
{
	private final EntitlementService _entitlementService;
	/**
	 * Obtained from the shared instance once, when the service is constructed.
	 */
	private final BillingClient _billingClient = BillingClient.getInstance();

	@Inject
	public PurchasingService(EntitlementService entitlementService)
	{
		_entitlementService = entitlementService;
	}

	/**
	 * Runs the purchase flow for productId from the activity.
	 *
	 * @return whether the product was paid for
	 */
	public boolean purchase(DpsActivity activity, String productId)
	{
		final BillingClient.PurchaseResult result = _billingClient.purchase(activity, productId);
		DpsLog.d(DpsLogCategory.ENTITLEMENT, "Purchase of %s: %s", productId, result.purchased ? "paid" : "unpaid");
		// The entitlement is added only when the result says the product was paid for; an unpaid
		// result changes nothing.
		if (result.purchased)
		{
			_entitlementService.addPurchasedProduct(productId);
		}
		return result.purchased;
	}

	public boolean isPurchased(String productId)
	{
		// Answered by the billing client, not by the entitlement service.
		return _billingClient.isPurchased(productId);
	}
}
