package com.fensavio.app.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fensavio.app.model.data.domain.Issue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Loads the list of reportable issues from the bundled issues.json asset. Alerts the callback
 * upon completion, with null when the list is empty or cannot be read
 */
public class IssuesLoader {

    private Context context;
    private IssuesCallback callback;

    public IssuesLoader(Context context, IssuesCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Runs on the calling thread and calls the callback exactly once, with the list or null.
     */
    public void loadIssues() {
        try {
            InputStream inputStream = context.getAssets().open("issues.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            Gson gson = new Gson();
            // The TypeToken keeps the generic type, so Gson builds a List of Issue rather than raw
            // maps.
            List<Issue> issues = gson.fromJson(inputStreamReader,
                    new TypeToken<List<Issue>>() {
                    }.getType());

            // An empty list is reported as null, the same as a read failure.
            if (!issues.isEmpty()) {
                callback.onIssuesLoaded(issues);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        callback.onIssuesLoaded(null);
    }

    public interface IssuesCallback {
        void onIssuesLoaded(List<Issue> issues);
    }
}
