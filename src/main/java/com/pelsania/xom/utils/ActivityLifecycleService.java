/*
 * Relays the application's activity lifecycle callbacks into signals that other code can listen
 * to. The constructor registers one listener on the application and creates one signal per
 * callback. Each callback then dispatches the activity on the matching signal; for create and
 * save-state it dispatches an ActivityBundle that pairs the activity with its Bundle.
 */
package com.pelsania.xom.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.signal.Signal;
import com.pelsania.xom.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService {

    /**
     * These getters hand out the started, resumed, paused and stopped signals typed as Signal
     * rather than the SignalImpl held in the fields.
     */
    public Signal<Activity> getActivityStartedSignal() {
        return _activityStartedSignal;
    }

    public Signal<Activity> getActivityResumedSignal() {
        return _activityResumedSignal;
    }

    public Signal<Activity> getActivityPausedSignal() {
        return _activityPausedSignal;
    }

    public Signal<Activity> getActivityStoppedSignal() {
        return _activityStoppedSignal;
    }

    private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
    private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
    private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;

    /**
     * The listener is an inner class that reads these final fields on every callback, so each
     * event goes to the signal created here.
     */
    @Inject public ActivityLifecycleService(MainApplication app, SignalFactory signalFactory) {
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());

        _activityCreatedSignal = signalFactory.createSignal();
        _activityStartedSignal = signalFactory.createSignal();
        _activityResumedSignal = signalFactory.createSignal();
        _activityPostResumedSignal = signalFactory.createSignal();
        _activityPausedSignal = signalFactory.createSignal();
        _activityStoppedSignal = signalFactory.createSignal();
        _activitySaveInstanceStateSignal = signalFactory.createSignal();
        _activityDestroyedSignal = signalFactory.createSignal();
    }

    private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            _activityCreatedSignal.dispatch(new ActivityBundle(activity, bundle));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            _activityStartedSignal.dispatch(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The post-resumed signal is dispatched right after the resumed signal for the same
            // activity, giving listeners a second, later point in the same resume.
            _activityResumedSignal.dispatch(activity);
            _activityPostResumedSignal.dispatch(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            _activityPausedSignal.dispatch(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            _activityStoppedSignal.dispatch(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            _activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, bundle));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            _activityDestroyedSignal.dispatch(activity);
        }
    }

    /**
     * Carries the activity and its Bundle together because each signal dispatches a single value.
     * For onActivityCreated the bundle is null when the activity has no saved state.
     */
    public static class ActivityBundle {
        public ActivityBundle(Activity activity, Bundle bundle) {
            this.activity = activity;
            this.bundle = bundle;
        }

        public final Activity activity;
        public final Bundle bundle;
    }
}
