/*
 * Keeps one process-wide list of issues and loads it in the background while it is missing.
 * getInstance builds the single instance and calls refresh every time. refresh clears the
 * notification map and, while getIssues returns null, hands an IssuesLoader to a background
 * thread. The loader reports through onIssuesLoaded, which stores a non-null list in the AppData
 * holder; after that, refresh only logs that the data is cached.
 */
package com.fensavio.app.model.bootstrap;

import android.content.Context;
import android.util.Log;

import com.fensavio.app.model.data.domain.AppData;
import com.fensavio.app.model.data.domain.Issue;
import com.fensavio.app.service.IssuesLoader;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * A cache holding issues, which are fetched only while none are cached and then kept for the
 * lifetime of the application.
 */
public class IssuesCache implements IssuesLoader.IssuesCallback {

    private static final String TAG = IssuesCache.class.getSimpleName();

    private static IssuesCache instance;

    private Context context;
    private AppData issuesHolder;

    private IssuesCache(Context context) {
        // Keeping the application context, not the caller's, means the long-lived cache does not
        // hold on to a shorter-lived context.
        this.context = context.getApplicationContext();
        createIssuesHolder();
    }

    public static IssuesCache getInstance(Context context) {
        if (instance == null) {
            instance = new IssuesCache(context);
        }
        // Every access fetches the issues while none are cached yet.
        instance.refresh();

        return instance;
    }

    /**
     * Resets the notification map and fetches the issues unless they are already cached.
     */
    public void refresh() {
        // The map is replaced on every refresh, even when the issues are already cached.
        issuesHolder.setNotificationMap(new HashMap<Integer, String>());
        if (getIssues() == null) {
            fetchIssues();
        } else {
            Log.w(TAG, "Issues Data Cached.");
        }
    }

    public List<Issue> getIssues() {
        if (issuesHolder != null && issuesHolder.getIssues() != null) {
            return issuesHolder.getIssues();
        } else {
            return null;
        }
    }

    private void setIssues(List<Issue> issues) {
        if (issuesHolder != null) {
            issuesHolder.setIssues(issues);
        }
    }

    private void fetchIssues() {
        // Each fetch gets its own new single-thread executor, and until a list is stored every
        // refresh starts another load.
        final IssuesLoader issuesLoader = new IssuesLoader(context, this);
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                issuesLoader.loadIssues();
            }
        });
    }

    private void createIssuesHolder() {
        // This is called only from the constructor, where the holder is still null, so the
        // error-level branch is the one that logs.
        if (this.issuesHolder != null) {
            Log.d(TAG, "Clearing cached application data.");
        } else {
            Log.e(TAG, "Application data holder does not exist, instantiating it now.");
        }

        this.issuesHolder = new AppData();
    }

    @Override
    public void onIssuesLoaded(List<Issue> issues) {
        // A null result leaves getIssues returning null, so the next refresh tries again.
        if (issues != null) {
            setIssues(issues);
            Log.d(TAG, "Issues Data Loaded: " + issues.toString());
        }
    }
}
