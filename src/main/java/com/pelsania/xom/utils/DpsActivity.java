package com.pelsania.xom.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelsania.xom.analytics.AnalyticsTracker;

import javax.inject.Inject;

/**
 * Base of the app's activities. Subclasses inject themselves in their constructor (which also
 * fills these fields); on create the screen orientation is applied from the intent, the preflight
 * preference or the settings, and resumes and pauses are reported to analytics.
 */
public class DpsActivity extends AppCompatActivity
{
	@Inject DeviceUtils _deviceUtils;
	@Inject AnalyticsTracker _analyticsTracker;

	public DpsActivity()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fields are null when a subclass did not inject itself. The activity then keeps its
		// default orientation and reports nothing to analytics.
		if (_deviceUtils != null)
		{
			_deviceUtils.setOrientation(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (_analyticsTracker != null)
		{
			_analyticsTracker.onActivityResume(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (_analyticsTracker != null)
		{
			_analyticsTracker.onActivityPause();
		}
	}
}
