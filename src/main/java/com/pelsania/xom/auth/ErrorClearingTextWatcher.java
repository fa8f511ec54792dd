/*
 * Clears a transient error on a sign-in form field once the user edits that field. The constructor
 * fixes the field's view id, the error message and the owning fragment. After each text change,
 * the watcher hands all three, plus itself, to the fragment's clearTransientError. The other two
 * text callbacks do nothing.
 */
package com.pelsania.xom.auth;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;

/**
 * Implementation of the {@link TextWatcher} classes within the AuthorizationUI
 * 
 *
 */
public class ErrorClearingTextWatcher implements TextWatcher {

	private String _errorText = null;
	private int _myViewId = -1;
	private NativeAuthenticationFragment _authFragment = null;

	public ErrorClearingTextWatcher(NativeAuthenticationFragment authFragment, int myViewId, String myError) {
		super();
		_authFragment = authFragment;
		_myViewId = myViewId;
		_errorText = myError;
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].", _myViewId, _errorText);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit, not only the first; the log line follows the fragment call.
		_authFragment.clearTransientError(_myViewId, this, _errorText);
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message [%s].", _myViewId, _errorText);

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
	 * int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
	 * int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Returns the message given at construction, which may be null.
	 */
	public String getErrorText() {
		return _errorText;
	}
}
