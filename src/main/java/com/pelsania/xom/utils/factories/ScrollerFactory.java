package com.pelsania.xom.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates Android scrollers from an Android context, so that they can be
 *  replaced in unit testing.
 * 
 */
@Singleton
public class ScrollerFactory {
	
    /**
     * Public no-arg constructor lets Dagger build the single shared instance, and lets tests
     * subclass it to hand out stub scrollers.
     */
    @Inject
	public ScrollerFactory() {};
	
	/**
	 * Create an overScroller.
	 * @param context - The context used to create the scroller.
	 * @return A new overscroller using the default settings.
	 */
	public OverScroller createOverScroller(Context context) {
		return new OverScroller(context);
	}
}
