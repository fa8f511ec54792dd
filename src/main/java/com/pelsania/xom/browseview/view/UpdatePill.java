package com.pelsania.xom.browseview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The pill at the top of the browse view that offers a newer version of the content; a tap
 * applies it.
 */
public class UpdatePill extends TextView
{
	/**
	 * This two-argument constructor is the one used when the pill is declared in a layout file.
	 */
	public UpdatePill(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
