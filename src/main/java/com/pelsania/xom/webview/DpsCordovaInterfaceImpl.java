package com.pelsania.xom.webview;

import android.content.Intent;

import com.pelsania.xom.collectionview.CollectionActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;

/**
 * Overrides CordovaInterfaceImpl so that startActivityForResult is routed through
 * the CollectionActivity instead of Cordova's default handling.
 */
public class DpsCordovaInterfaceImpl extends CordovaInterfaceImpl {

	private final CollectionActivity _collectionActivity;

	/**
	 *
	 * @param collectionActivity - Never Null
	 */
	public DpsCordovaInterfaceImpl(CollectionActivity collectionActivity) {
		// Each instance made by this constructor gets its own cached thread pool.
		this(collectionActivity, Executors.newCachedThreadPool());
	}

	public DpsCordovaInterfaceImpl(CollectionActivity collectionActivity, ExecutorService threadPool) {
		super(collectionActivity, threadPool);

		_collectionActivity = collectionActivity;
	}

	/**
	 * Messages are not handled here; always returns null.
	 */
	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	// overridden to call the CollectionActivity's startActivityForResult method instead of super's implementation
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		// The callback is registered before starting so the result can reach the plugin.
		setActivityResultCallback(command);
		try {
			_collectionActivity.startActivityForResult(this, intent, requestCode, null);
		}
		catch (RuntimeException e) {
			// The callback is cleared if the launch throws, so a later result is not sent to this
			// plugin.
			activityResultCallback = null;
			// The failure is rethrown to the caller after the callback is cleared.
			throw e;
		}
	}
}
