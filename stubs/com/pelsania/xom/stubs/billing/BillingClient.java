// Stand-in for the app store's in-app billing service (the platform purchase flow), which cannot
// be had here. It never takes payment: every product answers unpaid / not purchased, and a purchase
// ends unpaid. Only a test's own call to setPurchasedForTest may mark a product as bought.
package com.pelsania.xom.stubs.billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class BillingClient
{
	/** Outcome of a purchase flow. */
	public static final class PurchaseResult
	{
		public final boolean purchased;
		public final String receipt;

		PurchaseResult(boolean purchased, String receipt)
		{
			this.purchased = purchased;
			this.receipt = receipt;
		}
	}

	private static final BillingClient INSTANCE = new BillingClient();
	private static final Set<String> TEST_PURCHASES = new HashSet<>();

	private BillingClient()
	{
	}

	public static BillingClient getInstance()
	{
		return INSTANCE;
	}

	/** Runs the purchase flow: unpaid unless a test marked the product as bought. */
	public PurchaseResult purchase(Activity activity, String productId)
	{
		// The activity is ignored and no purchase screen appears, unlike the store's flow, which
		// shows one over it.
		final boolean purchased = isPurchased(productId);
		return new PurchaseResult(purchased, purchased ? "test-receipt:" + productId : null);
	}

	public boolean isPurchased(String productId)
	{
		synchronized (TEST_PURCHASES)
		{
			return TEST_PURCHASES.contains(productId);
		}
	}

	/** For tests only. */
	public static void setPurchasedForTest(String productId, boolean purchased)
	{
		synchronized (TEST_PURCHASES)
		{
			if (purchased)
			{
				TEST_PURCHASES.add(productId);
			}
			else
			{
				TEST_PURCHASES.remove(productId);
			}
		}
	}
}
