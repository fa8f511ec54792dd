/*
 * Robolectric tests of push notifications: opting in and out, registration, handing the token
 * over, and showing received messages. PushService comes from the application graph through graph.
 * Services that Robolectric only records as started are built and run by hand,
 * RegistrationIntentService for registration and DpsGcmListenerService for messages through
 * receive. tearDown clears the gms.availability property that the last test sets.
 */
package com.pelsania.xom.push;

import static com.pelsania.xom.analytics.ReaderScreen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.adobe.mobile.Config;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.ServerRule;
import com.pelsania.xom.collectionview.CollectionActivity;
import com.pelsania.xom.configuration.SettingsService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Push opt-in registers through RegistrationIntentService and the push stand-in and hands
 * the token to analytics; a received message posts a notification that opens the collection screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	@Rule public ServerRule serverRule = new ServerRule();

	/**
	 * The single application, whose shadow records the services started and stopped.
	 */
	private final Application _app = MainApplication.getApplication();

	@After
	public void tearDown()
	{
		System.clearProperty("gms.availability");
	}

	@Test
	public void optingInRegistersAndHandsTheTokenToAnalytics() throws Exception
	{
		// The preflight build is a preview: at start nobody is opted in and nothing registers.
		PushService push = graph(PushService.class);
		assertFalse(push.isUserOptedIn());
		assertNull(shadowOf(_app).getNextStartedService());
		// Polled because the identifier is cleared asynchronously, not within the call.
		assertTrue(until(() -> Config.getPushIdentifier() == null, 5000));

		// Opting in (the settings checkbox's call) starts the registration once, however often asked.
		push.setUserPushOptIn(true);
		// The repeated call checks that a second opt-in does not queue a second registration
		// start, which the null below confirms.
		push.setUserPushOptIn(true);
		assertTrue(push.isUserOptedIn());
		Intent start = shadowOf(_app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
		assertNull(shadowOf(_app).getNextStartedService());

		final boolean[] completed = { false };
		// Registration ends with a local broadcast. The one-element array lets the anonymous
		// receiver set a flag the test can poll.
		LocalBroadcastManager.getInstance(_app).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				completed[0] = true;
			}
		}, new IntentFilter("PushRegistrationComplete"));
		// Robolectric only records the start, so the service is created and its command run here
		// to do the registration.
		Robolectric.buildService(RegistrationIntentService.class, start).create().startCommand(0, 1);
		assertTrue(until(() -> completed[0], 10000));

		// The token's sender is the one SettingsService.isPushEnabled checks, under its other name.
		assertEquals(_app.getString(R.string.google_cloud_messaging_sender_id), _app.getString(R.string.gcm_defaultSenderId));
		// Asks for a token with the same sender and scope, and expects it to be the one
		// registration passed to analytics.
		String token = InstanceID.getInstance(_app).getToken(_app.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
		assertTrue(until(() -> token.equals(Config.getPushIdentifier()), 5000));
		assertTrue(GcmPubSub.getInstance(_app).isSubscribed(token, "/topics/global"));
		// This preference flag records that the token was sent.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(_app).getBoolean("pushTokenSentToServer", false));

		// Opting out stops it and clears the identifier.
		push.setUserPushOptIn(false);
		// Drains the stop queue, so the check looks at the latest stop.
		assertEquals(RegistrationIntentService.class.getName(), lastStoppedService().getComponent().getClassName());
		assertTrue(until(() -> Config.getPushIdentifier() == null, 5000));
	}

	@Test
	public void aReceivedMessageOpensTheCollectionScreenWithItsExtrasOnlyWhenOptedIn()
	{
		NotificationManager notifications = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The test is not opted in yet: the listener handles the message and stops itself without
		// posting anything.
		DpsGcmListenerService listener = receive("A new story is out");
		assertTrue(until(() -> shadowOf(listener).isStoppedBySelf(), 5000));
		assertTrue("opted out: no notification", shadowOf(notifications).getAllNotifications().isEmpty());

		graph(PushService.class).setUserPushOptIn(true);
		receive("A new story is out");
		assertTrue(until(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 5000));
		Notification notification = shadowOf(notifications).getNotification(0);
		assertEquals("New content", shadowOf(notification).getContentTitle().toString());
		assertEquals("A new story is out", shadowOf(notification).getContentText().toString());
		// The saved intent is the one the notification's pending intent would launch, and it
		// carries the message's extras.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CollectionActivity.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("A new story is out", open.getStringExtra("message"));
		assertEquals("m-42", open.getStringExtra("adb_m_id"));
		assertEquals("urn:sample-project:article:welcome", open.getStringExtra("story"));

		// A second message, the first still untapped: its notification opens with its own extras
		receive("Another story is out");
		// The newer message replaces the notification at index 0. Polling its text shows that the
		// replacement has happened.
		assertTrue(until(() -> "Another story is out".equals(shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString()), 5000));
		open = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
		assertEquals("Another story is out", open.getStringExtra("message"));
	}

	@Test
	public void aPublishedBuildOptsInByDefaultButNeedsPlayServices() throws Exception
	{
		// Reflection turns off the private preview flag on the injected settings, so new
		// PushService instances behave as a published build.
		SettingsService settings = graph(PushService.class)._settingsService;
		Field preview = SettingsService.class.getDeclaredField("_isPreview");
		preview.setAccessible(true);
		preview.set(settings, false);
		// Clearing the recorded starts means only services started by the PushService instances
		// below are seen.
		shadowOf(_app).clearStartedServices();

		// Play services missing: no registration, and the reader in front is told why.
		System.setProperty("gms.availability", "1");
		// The activity is started and resumed so it is current, and the dialog can be shown over
		// it.
		Activity front = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(front, MainApplication.getCurrentActivity());
		// Constructed directly, so the constructor's opt-in and registration logic runs under the
		// availability property just set.
		PushService missing = new PushService();
		assertTrue(missing.isUserOptedIn());
		assertNull(shadowOf(_app).getNextStartedService());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		System.clearProperty("gms.availability");
		PushService published = new PushService();
		assertTrue(published.isUserOptedIn());
		assertEquals(RegistrationIntentService.class.getName(), shadowOf(_app).getNextStartedService().getComponent().getClassName());
	}

	private DpsGcmListenerService receive(String text)
	{
		// The intent carries the extras the notification and its intent are checked for: sender,
		// text, message id and story.
		Intent message = new Intent(_app, DpsGcmListenerService.class)
				.putExtra("from", "000000000000").putExtra("message", text)
				.putExtra("adb_m_id", "m-42").putExtra("story", "urn:sample-project:article:welcome");
		// Created and given one command, which handles the message. The service instance is
		// returned so callers can inspect its state.
		return Robolectric.buildService(DpsGcmListenerService.class, message).create().startCommand(0, 1).get();
	}

	private Intent lastStoppedService()
	{
		Intent last = null;
		// Each call takes the next stopped service from the queue until it is empty, keeping only
		// the last one taken.
		for (Intent stopped = shadowOf(_app).getNextStoppedService(); stopped != null; stopped = shadowOf(_app).getNextStoppedService())
		{
			last = stopped;
		}
		assertNotNull(last);
		return last;
	}

	private static <T> T graph(Class<T> cls)
	{
		return MainApplication.getApplication().getApplicationGraph().get(cls);
	}
}
