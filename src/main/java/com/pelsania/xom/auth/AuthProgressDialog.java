package com.pelsania.xom.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.pelsania.xom.R;

/**
 * The spinner shown while a sign-in runs; it cannot be cancelled by the user.
 */
public class AuthProgressDialog extends DialogFragment
{
	public AuthProgressDialog()
	{
		// Set on the fragment rather than the dialog, because DialogFragment passes it on to the
		// dialog it creates; Back then cannot close the spinner either.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.auth_progress_message));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
