package com.pelsania.xom.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsania.xom.R;

/**
 * Covers the collection screen while its content loads.
 */
public class SplashScreenView extends FrameLayout
{
	private ProgressBar _progress;
	private TextView _message;

	public SplashScreenView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Finds the children; called once the layout is inflated. */
	public void postConstruct()
	{
		_progress = (ProgressBar) findViewById(R.id.splashProgress);
		_message = (TextView) findViewById(R.id.splashMessage);
		_message.setText(R.string.splash_loading);
		// Touches must not reach the content behind the splash.
		setClickable(true);
	}

	/** The content could not be loaded. */
	public void showError()
	{
		// Only the spinner is hidden; the message stays visible, and the error text replaces the
		// loading text.
		_progress.setVisibility(View.GONE);
		_message.setText(R.string.collection_load_error);
	}
}
