/*
 * Shows a translucent full-screen paywall for a restricted collection or one of its articles, and
 * closes it once the user may see the content. showDialog passes the ids through the fragment
 * arguments, onAttach injects the dependencies, and onCreateDialog loads the content, builds the
 * paywall view, subscribes three signal handlers and starts an offers refresh. The handlers close
 * the dialog on sign-in or on a matching entitlement change, and they redraw offers when those
 * change. onDestroyView unsubscribes them, so each subscription lasts only as long as the dialog's
 * view. showDialog and dismissDialog find the shown instance through the "PaywallDialog" tag.
 */
package com.pelsania.xom.collectionview.paywall;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.auth.AuthenticationModel;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.entitlement.EntitlementService;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.operation.Operation;
import com.pelsania.xom.operation.OperationFactory;
import com.pelsania.xom.operation.OperationProgress;
import com.pelsania.xom.signal.PropertyChange;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.utils.DatabaseUtils;
import com.pelsania.xom.utils.factories.ViewFactory;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class PaywallDialogFragment extends DialogFragment {
    @Inject
    ViewFactory _viewFactory;

    @Inject
    AuthenticationModel _authenticationModel;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    DatabaseUtils _databaseUtils;

    private Collection _collection = null;

    /** The restricted element the user opened: the collection itself or an article of it. */
    private ContentElement<?> _contentToShow = null;

    private PaywallView _paywallView = null;

    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler =
        new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
            @Override
            public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
                // Every change in the batch is checked, and only an isSignedIn change that leaves
                // the user signed in closes the dialog, so signing out keeps it open.
                for (PropertyChange<AuthenticationModel> change : data) {
                    if (change.getPropertyName().equals("isSignedIn") &&
                            _authenticationModel.isSignedIn()) {
                        // getActivity() is null once the fragment is detached, and dismissDialog
                        // then does nothing.
                        dismissDialog(getActivity());
                    }
                }
            }
    };

    private final Signal.Handler<List<String>> _entitlementsChangedHandler = new Signal.Handler<List<String>>() {
        @Override
        public void onDispatch(List<String> data) {
            // Dismisses only when the changed entitlements share at least one product id with this
            // restricted content; a null one ignores every change.
            if (_contentToShow != null &&
                !Collections.disjoint(data, _contentToShow.getProductIds())) {
                dismissDialog(getActivity());
            }
        }
    };

    private final Signal.Handler<List<String>> _offersChangedHandler = new Signal.Handler<List<String>>() {
        @Override
        public void onDispatch(List<String> data) {
            // Relies on onCreateDialog having created _paywallView before this handler is
            // subscribed.
            _paywallView.updateOffer();
        }
    };


    public static void showDialog(
        Activity activity,
        Collection collection,
        ContentElement<?> contentToShow) {

        // A null activity or fragment manager ends the call quietly, but collection and
        // contentToShow must be non-null because both are dereferenced below.
        FragmentManager fm = activity == null ? null : activity.getFragmentManager();
        if (fm == null) {
            return;
        }

        // An existing fragment under the tag means a paywall is already up, so a second one is not
        // stacked on top.
        Fragment dialog = fm.findFragmentByTag("PaywallDialog");
        if (dialog != null) {
            return;
        }

        DialogFragment fragment = new PaywallDialogFragment();
        Bundle args = new Bundle();
        args.putString("collectionId",  collection.getId());
        args.putString("contentId", contentToShow.getId());
        fragment.setArguments(args);
        fragment.show(fm, "PaywallDialog");
        // Running the pending transaction now makes the tag findable at once, so an immediate
        // second call returns at the check above.
        fm.executePendingTransactions();
    }


    public static void dismissDialog(
        Activity activity) {

        FragmentManager fm = activity == null ? null : activity.getFragmentManager();
        if (fm == null) {
            return;
        }
        DialogFragment dialog = (DialogFragment)fm.findFragmentByTag("PaywallDialog");
        if (dialog != null) {
            // Allowing state loss lets a signal handler close the dialog even after the activity
            // has saved its state; the cast assumes the tag is only used for a DialogFragment.
            dialog.dismissAllowingStateLoss();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        // The fields are injected right after attaching, before onCreateDialog uses them.
        super.onAttach(activity);
        ((MainApplication) activity.getApplicationContext()).getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
        }

        String collectionId = args.getString("collectionId");
        if (collectionId == null) {
            throw new IllegalStateException("Bundle should contain a Collection Id");
        }

        // The paywall view and the entitlement handler both rely on this collection and content.
        _collection = _databaseUtils.getCollection(collectionId);
        // Defaults to the collection: a missing content id, or one equal to the collection id,
        // means the collection itself is restricted. Otherwise the article with that id is loaded,
        // so collection "c1" with content "a7" shows article a7.
        _contentToShow = _collection;
        String contentId = args.getString("contentId");
        if (contentId != null && !contentId.equals(collectionId)) {
            try {
                synchronized (Article.DATABASE_LOCK) {
                    _contentToShow = Article.getDao().queryForId(contentId);
                }
            } catch (SQLException e) {
                // On a database error the content stays the collection, so offers and entitlement
                // checks then use the collection's product ids.
                DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load %s", contentId);
            }
        }

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        // The view is created before the handlers are added, since the offers handler calls into
        // it.
        _paywallView = _viewFactory.createPaywallView(getActivity(), null, _collection, _contentToShow);

        _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
        _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);
        _entitlementService.getOffersChangedSignal().add(_offersChangedHandler);
        // Started after subscribing, so an offers change caused by this refresh reaches the view.
        refreshOffers();

        _paywallView.updateAuthenticationState();
        dialog.setContentView(_paywallView);
        // Pan mode shifts the window rather than resizing it when the soft keyboard opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the same handler instances that onCreateDialog added, so a recreated dialog
        // leaves no subscriptions still firing on this fragment.
        _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
        _entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);
        _entitlementService.getOffersChangedSignal().remove(_offersChangedHandler);
    }

    /**
     * Refreshes the offers on the restricted content's products, an article's product ids first;
     * Buy follows the offers-changed signal.
     */
    private void refreshOffers() {
        OperationFactory factory = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class);
        // The offers operation is built up front and held final so that the one-time product-id
        // handler below can start it.
        final Operation<OperationProgress> offers = factory.createRefreshOffersOperation(_contentToShow);
        Operation<OperationProgress> first = offers;
        // For an article, offers wait until its product ids are refreshed: first is the product-id
        // operation, and its work-done handler starts offers. For a collection, first is the
        // offers operation itself.
        if (_contentToShow instanceof Article) {
            first = factory.createRefreshProductIdsOperation((Article) _contentToShow);
            first.getWorkDoneSignal().addOnce(new Signal.Handler<Operation<OperationProgress>>() {
                @Override
                public void onDispatch(Operation<OperationProgress> done) {
                    start(offers);
                }
            });
        }
        start(first);
    }

    private static void start(Operation<?> operation) {
        try {
            // A DoubleStartException is logged as a warning rather than thrown to the caller.
            operation.start();
        } catch (Operation.DoubleStartException e) {
            DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Unexpected double start");
        }
    }
}
