/*
 * Asks the user to confirm pinning, resuming or unpinning a collection, choosing the message and
 * button actions from the collection's pin state and its last pin operation. showDialog passes the
 * collection element id and collection id as arguments, and onAttach injects the dependencies.
 * onCreateDialog loads both records and builds an AlertDialog whose buttons call PinManager.
 * Pinning is called directly from the click listener, while unpinning is handed to the background
 * executor; both buttons dismiss the dialog afterwards.
 */
package com.pelsania.xom.collectionview.pinning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ViewerExceptionCode;
import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.operation.OperationState;
import com.pelsania.xom.operation.exceptions.DistributionException;
import com.pelsania.xom.operation.pinning.PinCollectionOperationList;
import com.pelsania.xom.utils.DatabaseUtils;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;

import javax.inject.Inject;

public class PinCollectionDialogFragment extends DialogFragment {
    @Inject
    PinManager _pinManager;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    DatabaseUtils _databaseUtils;

    private CollectionElement _collectionElement = null;

    private FilteredCollection _collection = null;

    public static void showDialog(
        Activity activity,
        CollectionElement collectionElement,
        FilteredCollection collection) {

        FragmentManager fm = activity == null ? null : activity.getFragmentManager();
        if (fm == null) {
            return;
        }

        // An existing fragment under "PinCollectionDialog" means the dialog is already shown, so
        // nothing is added.
        Fragment dialog = fm.findFragmentByTag("PinCollectionDialog");
        if (dialog != null) {
            return;
        }

        DialogFragment fragment = new PinCollectionDialogFragment();
        Bundle args = new Bundle();
        args.putInt("collectionElementId",  collectionElement.getId());
        args.putString("collectionId",  collection.getId());
        fragment.setArguments(args);
        fragment.show(fm, "PinCollectionDialog");
        // Executing now makes the new fragment findable by tag at once, so a repeated call returns
        // early.
        fm.executePendingTransactions();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainApplication) activity.getApplicationContext()).getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
        }

        // getInt returns the -1 default when the key is missing, so -1 doubles as the absent
        // marker, and an element whose real id is -1 would be rejected too.
        Integer collectionElementId = args.getInt("collectionElementId", -1);
        if (collectionElementId == -1) {
            throw new IllegalStateException("Bundle should contain a CollectionElement Id");
        }

        synchronized (CollectionElement.DATABASE_LOCK) {
            try {
                // The DAO read runs under the element class's lock; if the query throws,
                // _collectionElement keeps its null value.
                _collectionElement = CollectionElement.getDao().queryForId(collectionElementId);
            } catch (SQLException sqlEx) {
            }
        }

        String collectionId = args.getString("collectionId");
        if (collectionId == null) {
            throw new IllegalStateException("Bundle should contain a Collection Id");
        }

        _collection = _databaseUtils.getFilteredCollection(collectionId);

        String message;
        int positiveBtnCaptionResourceId;
        int negativeBtnCaptionResourceId;
        // Boxed and final so the click listeners can capture it, and each branch below sets it
        // once: true means the positive button pins, false means it unpins.
        final Boolean pinOnPositive;

        AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
        // Determine the appropriate dialog message to display
        if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            // This collection is already pinned and to be removed
            message = String.format(
                getResources().getString(R.string.pin_dialog_remove_message), _collection.getTitle());
            positiveBtnCaptionResourceId = R.string.pin_dialog_yes;
            negativeBtnCaptionResourceId = R.string.pin_dialog_no;
            pinOnPositive = false;
        } else if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
            // This collection is already pinned and to be resumed
            message = getResources().getString(R.string.pin_dialog_resume_message);
            positiveBtnCaptionResourceId = R.string.pin_dialog_yes;
            negativeBtnCaptionResourceId = R.string.pin_dialog_no;
            pinOnPositive = true;
        } else {
            // This collection is not pinned
            PinCollectionOperationList op = _pinManager.getPinOperation(_collection);

            // A failed previous pin operation offers a retry: a DistributionException with
            // NETWORK_UNAVAILABLE gets the network message, and any other throwable gets the
            // resume message.
            if (op != null && OperationState.FAILED == op.getState()) {
                Throwable t = op.getThrowable();

                if (t instanceof DistributionException &&
                        ((DistributionException) t).getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                    message = getResources().getString(R.string.pin_dialog_network_message);
                } else {
                    message = getResources().getString(R.string.pin_dialog_resume_message);
                }
                DpsLog.d(DpsLogCategory.PINNING, "Pin dialog showing message %s due to throwable %s and error code %s", message, t,
                        t instanceof DistributionException ? ((DistributionException) t).getErrorCode() : null);
                positiveBtnCaptionResourceId = R.string.pin_dialog_yes;
                negativeBtnCaptionResourceId = R.string.pin_dialog_no;
                pinOnPositive = true;
            } else {
                // With no failed operation the cancel message is shown, and the positive button
                // unpins, first recording a user cancellation if a pin is in progress (see the
                // listener below).
                message = getResources().getString(R.string.pin_dialog_cancel_message);
                positiveBtnCaptionResourceId = R.string.pin_dialog_yes;
                negativeBtnCaptionResourceId = R.string.pin_dialog_no;
                pinOnPositive = false;
            }
        }

        // Messages go through Html.fromHtml, so markup in the string resources, and in a formatted
        // title, is rendered.
        adBuilder.setMessage(Html.fromHtml(message));

        adBuilder.setPositiveButton(positiveBtnCaptionResourceId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (pinOnPositive) {
                    _pinManager.pinCollection(_collectionElement, _collection);
                } else {
                    // Unpinning and the analytics call run on the background executor, off the UI
                    // thread; the pin state is read there just before unpinning, so a pin still in
                    // progress is recorded as cancelled by the user.
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (_collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)) {
                                _collectionEvents.trackDownloadTerminatedByUserCancellation(_collection);
                            }
                            _pinManager.unpinCollection(_collection);
                        }
                    });
                }

                dialog.dismiss();
            }
        });

        adBuilder.setNegativeButton(negativeBtnCaptionResourceId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The negative button only undoes a resumable pin: when the positive button would
                // pin, this unpins in the background, and when it would unpin, this just closes
                // the dialog.
                if (pinOnPositive) {
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            _pinManager.unpinCollection(_collection);
                        }
                    });
                }
                dialog.dismiss();
            }
        });

        AlertDialog ad = adBuilder.create();
        // The dialog is shown here so that its message TextView exists for the lookup below.
        ad.show();

        TextView tv = (TextView)ad.findViewById(android.R.id.message);
        tv.setGravity(Gravity.CENTER);

        return ad;
    }
}
