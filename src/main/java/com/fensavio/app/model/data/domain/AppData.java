/*
 * Holds a list of issues and a map from integer keys to strings, and compares and hashes instances
 * by both values.
 */
package com.fensavio.app.model.data.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppData {

    private List<Issue> issues;
    /**
     * Starts as an empty map, but setNotificationMap can replace it with null, and equals and
     * hashCode treat that null like any other null field.
     */
    private Map<Integer, String> notificationMap = new HashMap<>();

    public List<Issue> getIssues() {
        return issues;
    }

    public void setIssues(List<Issue> issues) {
        this.issues = issues;
    }

    public void setNotificationMap(Map<Integer, String> notificationMap) {
        this.notificationMap = notificationMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {

            AppData appData = (AppData) o;

            return !(issues != null ? !issues.equals(appData.issues) : appData.issues != null)
                    && !(notificationMap != null ? !notificationMap.equals(appData.notificationMap) : appData.notificationMap != null);
        }
    }

    @Override
    public int hashCode() {
        int result = issues != null ? issues.hashCode() : 0;
        result = 31 * result + (notificationMap != null ? notificationMap.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AppData{"
                + "issues=" + issues
                + ", notificationMap=" + notificationMap
                + '}';
    }
}
