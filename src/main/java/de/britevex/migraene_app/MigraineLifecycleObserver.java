/*
 * Links ZdgTrackingManager sessions to whether the app as a whole is visible. ON_START begins a
 * session and ON_STOP ends it, while ON_PAUSE only logs.
 */
package de.britevex.migraene_app;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import de.britevex.migraene_app.utilities.Utils;
import de.britevex.migraene_app.zdg.utilities.ZdgTrackingManager;

class MigraineLifecycleObserver implements LifecycleObserver  {
    private static final String TAG = "LifecycleObserver";

    /**
     * Registered on ProcessLifecycleOwner, ON_START fires when the first activity becomes visible,
     * so switching between activities does not start a new session.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void connectListener() {
        Log.i(Utils.TAG, "[MigraineLifecycleObserver] connectListener: ");

        // we are now visible start new Tracking session
        ZdgTrackingManager.trackSessionStart();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void disconnectListener() {
        Log.i(Utils.TAG, "[MigraineLifecycleObserver] disconnectListener: ");

        // we are now invisible, end tracking session
        ZdgTrackingManager.trackSessionEnd();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pauseListener() {
        Log.i(Utils.TAG, "[MigraineLifecycleObserver] pauseListener: ");
    }
}
