package com.pelsania.xom.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.utils.NetworkUtils;

import javax.inject.Inject;

/**
 * The username and password sign-in form. Empty fields get an error that the next edit of the field
 * clears (ErrorClearingTextWatcher); a failed sign-in shows its message above the fields.
 */
public class NativeAuthenticationFragment extends DialogFragment implements AuthenticationFragment
{
	public static final String TAG = "NativeAuthenticationFragment";

	@Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
	@Inject AuthProgressDialogFactory _authProgressDialogFactory;
	@Inject NetworkUtils _networkUtils;

	private AuthenticationHandler _handler;
	private AuthProgressDialog _progressDialog;
	private EditText _username;
	private EditText _password;
	private TextView _error;

	public NativeAuthenticationFragment()
	{
		// Injected in the constructor so the fields are set before onCreateView, also when the
		// system recreates the fragment.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
	}

	/**
	 * Shows the form unless it is showing already.
	 */
	public static void showAuthenticationDialog(Activity activity)
	{
		FragmentManager fm = activity == null ? null : activity.getFragmentManager();
		// The tag check keeps repeated calls from stacking a second form.
		if (fm != null && fm.findFragmentByTag(TAG) == null)
		{
			new NativeAuthenticationFragment().show(fm, TAG);
			// Commits the show at once, so a call straight after this one already finds the form
			// by its tag.
			fm.executePendingTransactions();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A new handler for each view; onDestroyView detaches it.
		_handler = _authenticationHandlerFactory.createAuthenticationHandler(this);
		View view = inflater.inflate(R.layout.xom_auth_fragment_native_layout, container, false);
		_username = (EditText) view.findViewById(R.id.xom_auth_username);
		_password = (EditText) view.findViewById(R.id.xom_auth_password);
		_error = (TextView) view.findViewById(R.id.xom_auth_error);
		view.findViewById(R.id.xom_auth_sign_in).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_handler.handleAuthentication();
			}
		});
		view.findViewById(R.id.xom_auth_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Allowing state loss lets Cancel close the form even after the activity has saved
				// its state.
				dismissDialogAllowingStateLoss();
			}
		});
		return view;
	}

	@Override
	public void onDestroyView()
	{
		if (_handler != null)
		{
			_handler.detach();
		}
		super.onDestroyView();
	}

	@Override
	public String getAuthId()
	{
		// The username is trimmed, but the password is taken as typed, so spaces in it count.
		return _username.getText().toString().trim();
	}

	@Override
	public String getPassword()
	{
		return _password.getText().toString();
	}

	/** The form signs in with username and password only. */
	@Override
	public String getToken()
	{
		return null;
	}

	/** Hides the sign-in error; true if one was showing. */
	@Override
	public boolean clearError()
	{
		boolean wasShown = _error.getVisibility() == View.VISIBLE;
		_error.setText(null);
		_error.setVisibility(View.GONE);
		return wasShown;
	}

	@Override
	public void showTransientError(String errorMessage)
	{
		_error.setText(errorMessage);
		_error.setVisibility(View.VISIBLE);
	}

	/**
	 * Both fields must be filled in, and the device online; each missing field gets its error.
	 */
	@Override
	public boolean isReadyToStartAuthentication()
	{
		// requireField is called for both fields before any && can short-circuit, so every empty
		// field shows its error at once, not only the first.
		boolean ready = requireField(_username, R.string.auth_error_username_required);
		ready = requireField(_password, R.string.auth_error_password_required) && ready;
		// The network is checked only when both fields are filled, so the offline message never
		// hides field errors.
		if (ready && !_networkUtils.isOnline())
		{
			showTransientError(getString(R.string.auth_error_offline));
			ready = false;
		}
		return ready;
	}

	private boolean requireField(EditText field, int errorResId)
	{
		// A field holding only whitespace counts as empty.
		if (field.getText().toString().trim().length() > 0)
		{
			return true;
		}
		// One watcher per shown error: it removes itself on the next edit.
		if (field.getError() == null)
		{
			String error = getString(errorResId);
			field.setError(error);
			field.addTextChangedListener(new ErrorClearingTextWatcher(this, field.getId(), error));
		}
		return false;
	}

	/**
	 * Called by the watcher on the first edit of a field that shows an error: clears that error and
	 * removes the watcher.
	 */
	public void clearTransientError(int viewId, ErrorClearingTextWatcher watcher, String errorText)
	{
		// After the view is gone, nothing is found and only the log line runs.
		View view = getView() == null ? null : getView().findViewById(viewId);
		if (view instanceof EditText)
		{
			EditText field = (EditText) view;
			field.removeTextChangedListener(watcher);
			// The watcher is removed in every case. The error is cleared only if it is still the
			// one this watcher was made for; an error set since then stays.
			if (field.getError() != null && field.getError().toString().equals(errorText))
			{
				field.setError(null);
			}
		}
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Cleared error [%s] of view [%d]", errorText, viewId);
	}

	@Override
	public void showProgressDialog()
	{
		// Any earlier spinner is closed first, so at most one is open and none is left without a
		// reference.
		dismissProgressDialog();
		_progressDialog = _authProgressDialogFactory.createAuthProgressDialog();
		_progressDialog.show(getFragmentManager(), "AuthProgressDialog");
	}

	@Override
	public void dismissProgressDialog()
	{
		if (_progressDialog != null)
		{
			// Allowing state loss, since the sign-in may end after the activity has saved its
			// state.
			_progressDialog.dismissAllowingStateLoss();
			_progressDialog = null;
		}
	}

	@Override
	public void dismissDialogAllowingStateLoss()
	{
		dismissAllowingStateLoss();
	}
}
