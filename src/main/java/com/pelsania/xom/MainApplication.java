package com.pelsania.xom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.pelsania.xom.analytics.AnalyticsTracker;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Publication;
import com.pelsania.xom.model.factory.EntityFactory;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.push.PushService;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.utils.ActivityLifecycleService;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import javax.inject.Inject;

import dagger.ObjectGraph;

/**
 * The application: builds the Dagger graph from MainModule, runs the static injections, keeps track
 * of the activity in front, starts analytics and starts push registration when the user is opted in.
 */
public class MainApplication extends Application
{
	/** A build setting: this build is the preflight viewer, whose launcher is PreflightLoginActivity. */
	static final boolean IS_PREFLIGHT = true;

	/**
	 * Set first thing in onCreate. The static getters below read it, so they are only usable once
	 * onCreate has run.
	 */
	private static MainApplication _application;
	/**
	 * Starts as an empty reference, so getCurrentActivity returns null instead of throwing. The
	 * weak reference does not keep a finished activity alive. It is volatile because the handlers
	 * replace it while other threads may read it.
	 */
	private static volatile WeakReference<Activity> _currentActivity = new WeakReference<Activity>(null);

	private ObjectGraph _applicationGraph;
	/**
	 * The cached reference and the project id it was built for. Both are read and written only
	 * inside the synchronized getPublicationReference.
	 */
	private UnversionedReference<Publication> _publication;
	private String _publicationProjectId;

	@Inject ActivityLifecycleService _activityLifecycleService;
	@Inject SettingsService _settingsService;
	@Inject EntityFactory _entityFactory;
	@Inject AnalyticsTracker _analyticsTracker;

	private final Signal.Handler<Activity> _activityShownHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			// Both started and resumed set the activity, so one that returns to the front without
			// a new start still becomes current.
			_currentActivity = new WeakReference<Activity>(activity);
		}
	};

	private final Signal.Handler<Activity> _activityStoppedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			// Clears only when the stopped activity is the current one. Android starts the next
			// activity before it stops the old one, so the old one's stop leaves the newer
			// activity in place.
			if (_currentActivity.get() == activity)
			{
				_currentActivity = new WeakReference<Activity>(null);
			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		_application = this;

		// Assigned before any injection, because MainModule.provideObjectGraph returns this field.
		_applicationGraph = ObjectGraph.create(new MainModule(this));
		// Before anything reads entities: ORMLite builds model objects that use their static fields.
		_applicationGraph.injectStatics();
		// Fills the @Inject fields below, which the signal registration and analytics calls use
		// next.
		_applicationGraph.inject(this);

		_activityLifecycleService.getActivityStartedSignal().add(_activityShownHandler);
		_activityLifecycleService.getActivityResumedSignal().add(_activityShownHandler);
		_activityLifecycleService.getActivityStoppedSignal().add(_activityStoppedHandler);

		// The analytics library gets the application, then the saved usage-tracking choice (else
		// the build's default: out in preview, in otherwise).
		_analyticsTracker.trackApplicationLaunched(this);
		_analyticsTracker.setPrivacyStatus(null);

		// Reading the opt-in starts the registration when the user is opted in.
		boolean optedIn = _applicationGraph.get(PushService.class).isUserOptedIn();
		DpsLog.i(DpsLogCategory.ACTIVITY, "Application started (preflight %s, push opt-in %s)", IS_PREFLIGHT, optedIn);
	}

	public ObjectGraph getApplicationGraph()
	{
		return _applicationGraph;
	}

	public static MainApplication getApplication()
	{
		return _application;
	}

	public static Context getAppContext()
	{
		return _application;
	}

	/**
	 * @return the started activity in front, or null when none is
	 */
	public static Activity getCurrentActivity()
	{
		return _currentActivity.get();
	}

	public static boolean isPreflight()
	{
		return IS_PREFLIGHT;
	}

	/**
	 * @return true on a screen of at least 600dp on its shorter side
	 */
	public static boolean isTablet()
	{
		Configuration configuration = _application.getResources().getConfiguration();
		// A shorter side of 600dp counts as a tablet; 599dp does not.
		return configuration.smallestScreenWidthDp >= 600;
	}

	public static String getResourceString(int resId)
	{
		return _application.getString(resId);
	}

	/**
	 * @return the reference to the publication of the current project (the stored one in
	 * preflight), loaded from the database or created (and persisted) when new; null without a project
	 */
	public static UnversionedReference<Publication> getPublication()
	{
		return _application.getPublicationReference();
	}

	/**
	 * Synchronized so two callers at the same moment cannot each create and persist a publication
	 * for the same project.
	 */
	private synchronized UnversionedReference<Publication> getPublicationReference()
	{
		String projectId = _settingsService.getProjectId();
		if (projectId == null)
		{
			return null;
		}
		// Rebuilt when the project changes: switching from project "a" to "b" looks up "urn:b"
		// instead of reusing the reference for "urn:a".
		if (_publication == null || !projectId.equals(_publicationProjectId))
		{
			UnversionedReference<Publication> reference = null;
			// The database lock is held only for the query, not for creating a new publication.
			synchronized (UnversionedReference.DATABASE_LOCK)
			{
				try
				{
					// The id is the project id with "urn:" in front, e.g. "urn:abc" for project
					// "abc".
					reference = UnversionedReference.getDao().queryForId("urn:" + projectId);
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the reference of publication %s", projectId);
				}
			}
			// Also reached after an SQLException, so a failed load falls back to creating a new
			// publication.
			if (reference == null)
			{
				Publication publication = _entityFactory.createPublication(projectId, _settingsService.getPublicationHref());
				publication.backgroundPersist();
				reference = publication.getPublication();
			}
			_publication = reference;
			_publicationProjectId = projectId;
		}
		return _publication;
	}
}
