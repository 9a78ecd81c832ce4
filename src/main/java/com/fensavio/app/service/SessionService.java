/*
 * Bound service that passes session calls to the SessionManager singleton. It tracks whether a
 * client is bound: starting a session and setting a token act only while bound, and unbinding
 * stops any polling. releaseSession and endSession do not check the bound flag.
 */
package com.fensavio.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.fensavio.app.model.bootstrap.SessionManager;

/**
 * Bound service that forwards session operations to the session manager
 */
public class SessionService extends Service {

    private static final String TAG = SessionService.class.getSimpleName();

    private SessionManager sessionManager;

    private final IBinder binder = new SessionBinder();

    /**
     * onUnbind returns the default result, so later binds go through onBind rather than onRebind;
     * both set the flag anyway.
     */
    private boolean bound = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sessionManager = SessionManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind: Session Service");
        bound = true;
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "onRebind: Session Service");
        bound = true;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind: Session Service");
        bound = false;
        // Polling stops as soon as clients unbind, so a later startSession can fetch trip ids
        // again.
        if (sessionManager.isPolling()) {
            sessionManager.stopPolling();
        }
        return super.onUnbind(intent);
    }

    public void startSession() {
        // Does nothing unless a client is bound and polling has stopped.
        if (bound && !sessionManager.isPolling()) {
            sessionManager.fetchTripIds();
        }
    }

    public void setSessionToken(String sessionToken) {
        if (bound) {
            // Calls made while no client is bound drop the token without any sign.
            sessionManager.fetchTrip(sessionToken);
        }
    }

    public void releaseSession() {
        // This null check covers a call made before onCreate has set the manager.
        if (sessionManager != null) {
            sessionManager.fetchJourneyHistory();
        }
    }

    public void endSession() {
        // Polling is stopped before logout.
        if (sessionManager.isPolling()) {
            sessionManager.stopPolling();
        }
        sessionManager.logout();
    }

    public class SessionBinder extends Binder {

        /**
         * Returns the running instance, so a client in the same process calls the service's
         * methods directly.
         */
        public final SessionService getService() {
            return SessionService.this;
        }
    }
}
