/*
 * Shows SettingsFragment as the activity's whole content after injecting dependencies from the
 * application graph.
 */
package com.pelsania.xom.library.settings;

import android.os.Bundle;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.utils.DpsActivity;

/**
 * Hosts SettingsFragment; opened by the drawer's Settings row through R.string.SettingsUri.
 */
public class SettingsActivity extends DpsActivity
{
	public SettingsActivity()
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the existing fragment, so replacing again
		// would build a second instance.
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment(), "settings_fragment_tag").commit();
		}
	}
}
