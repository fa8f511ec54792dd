/*
 * Shows a paywall over restricted content with two ways past it: a sign-in button that opens the
 * web or native authentication dialog, and a buy button that starts a purchase operation for the
 * content's first product id. postConstruct must run after the layout is inflated, since it looks
 * up the child views and wires the buttons, and the update methods rely on the fields it sets. Buy
 * is disabled while a purchase runs and is enabled again on the UI thread when the operation
 * reports its work done.
 */
package com.pelsania.xom.collectionview.paywall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.auth.AuthenticationModel;
import com.pelsania.xom.auth.NativeAuthenticationFragment;
import com.pelsania.xom.auth.WebViewAuthenticationFragment;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.operation.PurchaseOperation;
import com.pelsania.xom.purchasing.PurchasingService;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.DpsActivity;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;

import java.util.Iterator;

/**
 * The paywall of a restricted collection: its title, and the ways in, signing in (when the
 * publication has authentication and the user is signed out) and buying the content.
 */
public class PaywallView extends LinearLayout
{
	private ContentElement<?> _contentToShow;
	private EntitlementService _entitlementService;
	private AuthenticationModel _authenticationModel;
	private ThreadUtils _threadUtils;
	private BackgroundExecutor _executor;

	private TextView _title;
	private TextView _message;
	private Button _signInButton;
	private Button _buyButton;

	public PaywallView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void postConstruct(Collection collection,
							  ContentElement<?> contentToShow,
							  EntitlementService entitlementService,
							  AuthenticationModel authenticationModel,
							  ThreadUtils threadUtils,
							  BackgroundExecutor executor,
							  SettingsService settingsService,
							  PurchasingService purchasingService,
							  DeviceUtils deviceUtils)
	{
		_contentToShow = contentToShow;
		_entitlementService = entitlementService;
		_authenticationModel = authenticationModel;
		_threadUtils = threadUtils;
		_executor = executor;

		_title = (TextView) findViewById(R.id.paywallTitle);
		_message = (TextView) findViewById(R.id.paywallMessage);
		_signInButton = (Button) findViewById(R.id.paywallSignInButton);
		_buyButton = (Button) findViewById(R.id.paywallBuyButton);

		// An empty title, not a missing one, when there is no content or the content has no title.
		_title.setText(contentToShow != null && contentToShow.getTitle() != null ? contentToShow.getTitle() : "");
		_signInButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				signIn();
			}
		});
		_buyButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buy();
			}
		});
		// Buy is shown only when the content has at least one product id; with none, buy() would
		// return at once anyway.
		_buyButton.setVisibility(getProductId() != null ? View.VISIBLE : View.GONE);
		updateAuthenticationState();
		updateOffer();
	}

	/**
	 * Offers sign-in only while the publication has authentication and nobody is signed in.
	 */
	public void updateAuthenticationState()
	{
		// For example, authentication present and signed out shows the button and the sign-in
		// message; signed in, or no authentication, hides the button.
		boolean canSignIn = _authenticationModel.hasAuthentication() && !_authenticationModel.isSignedIn();
		_signInButton.setVisibility(canSignIn ? View.VISIBLE : View.GONE);
		_message.setText(canSignIn ? R.string.paywall_message_sign_in : R.string.paywall_message);
	}

	/**
	 * Shows the offer on the content's product, its title and price, on Buy; without one Buy stays as it is.
	 */
	public void updateOffer()
	{
		String productId = getProductId();
		// With no product id or no known offer, the button keeps the label from its layout.
		EntitlementService.Offer offer = productId == null ? null : _entitlementService.getOffer(productId);
		if (offer != null)
		{
			_buyButton.setText(getContext().getString(R.string.paywall_buy_offer, offer.title, offer.price));
		}
	}

	private void signIn()
	{
		// The view's context must be an Activity for either dialog to be shown.
		Activity activity = (Activity) getContext();
		if (_authenticationModel.isAuthenticationUsingWebView())
		{
			WebViewAuthenticationFragment.showAuthenticationDialog(activity);
		}
		else
		{
			NativeAuthenticationFragment.showAuthenticationDialog(activity);
		}
	}

	private String getProductId()
	{
		if (_contentToShow == null)
		{
			return null;
		}
		Iterator<?> ids = _contentToShow.getProductIds().iterator();
		// Only the first product id is used, turned into a string whatever its type.
		return ids.hasNext() ? String.valueOf(ids.next()) : null;
	}

	/**
	 * Buys the restricted content's first product through a PurchaseOperation; once bought, the
	 * entitlements change and the paywall dialog closes. An unpaid purchase says so and stays.
	 */
	private void buy()
	{
		final String productId = getProductId();
		// Does nothing without a product id or outside a DpsActivity, which the purchase operation
		// is created with.
		if (productId == null || !(getContext() instanceof DpsActivity))
		{
			return;
		}
		final PurchaseOperation operation = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class)
				.createPurchaseOperation(_contentToShow, productId, (DpsActivity) getContext());
		// Registered before start so that a completion reported right away still reaches it; the
		// handling is posted to the UI thread because it touches views.
		operation.getWorkDoneSignal().add(new Signal.Handler<Operation<OperationProgress>>()
		{
			@Override
			public void onDispatch(final Operation<OperationProgress> done)
			{
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						_buyButton.setEnabled(true);
						// A throwable marks a failed purchase; without one the view is left as it
						// is.
						if (done.getThrowable() != null)
						{
							DpsLog.w(DpsLogCategory.ENTITLEMENT, done.getThrowable(), "Purchase of %s failed", productId);
							_message.setText(R.string.paywall_not_purchased);
						}
					}
				});
			}
		});
		// Disabled before starting so a second tap cannot start another purchase while this one
		// runs.
		_buyButton.setEnabled(false);
		try
		{
			operation.start(_executor);
		}
		catch (Operation.DoubleStartException e)
		{
			DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Unexpected double start");
		}
	}
}
