package com.pelsania.xom.preflightview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.utils.DpsActivity;

/**
 * The signed-in user's profile (name and e-mail) with the sign-out button. Signing out is reported to
 * the login screen's session helper, which clears the accounts and the stored project; the drawer then
 * returns to the login screen.
 */
public class PreflightProfileActivity extends DpsActivity
{
	/**
	 * Taken once, when the activity is constructed.
	 */
	private final AdobeUXAuthManager _uxAuthManager = AdobeUXAuthManager.getSharedAuthManager();

	public PreflightProfileActivity()
	{
		// Injected in the constructor, so injection happens before onCreate.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preflight_profile);

		AdobeAuthUserProfile profile = _uxAuthManager.getUserProfile();
		// With no signed-in user there is nothing to show, so the screen closes at once.
		if (profile == null)
		{
			finish();
			return;
		}
		((TextView) findViewById(R.id.profile_name)).setText(profile.getDisplayName());
		((TextView) findViewById(R.id.profile_email)).setText(profile.getEmail());
		findViewById(R.id.profile_sign_out).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// After logout this screen only closes itself. Leaving the drawer is left to the
				// session handling described above.
				_uxAuthManager.logout();
				finish();
			}
		});
	}
}
