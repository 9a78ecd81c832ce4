/*
 * Keeps up to ten recently used locations, most recent first, and persists them to a private app
 * file. init queues a read of that file and then makes sure a list exists. add reorders the
 * in-memory list, and save queues a write of the current list. Reads and writes share one
 * single-thread executor, so they run one at a time, in the order they were queued, off the
 * caller's thread. Load results reach the RecentLocationsListener on that executor thread, so
 * setListener has to be called before init.
 */
package com.fensavio.app.model.bootstrap;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.model.data.domain.booking.Location;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RecentLocations {

    private static final String TAG = RecentLocations.class.getSimpleName();
    private static RecentLocations instance;

    private RecentLocationsListener listener;

    private LinkedList<Location> locations;

    /**
     * A single thread orders all file access, so a save queued after init waits for the pending
     * read to finish.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private RecentLocations() {
    }

    public static RecentLocations getInstance() {
        if (instance == null) {
            instance = new RecentLocations();
        }

        return instance;
    }

    public void init() {
        Log.d(TAG, "Initialising Recent Locations");
        // The read is only queued here, so the null check below can run before the read finishes;
        // any empty list installed then is replaced when the read assigns its result.
        loadFromFile();
        if (locations == null) {
            locations = new LinkedList<>();
        }
    }

    public void save() {
        saveToFile();
    }

    public void add(Location location) {
        // This depends on init having created the list; null locations are ignored.
        if (location != null) {
            // The old copy goes first, so re-adding a location in a full list of 10 keeps 10.
            if (locations.contains(location)) {
                // Matching and removal both use Location's equals, so an equal but distinct
                // instance counts as the same place.
                locations.remove(location);
            }

            // The list is capped at ten: adding a new location to a full list drops the oldest
            // entry from the tail before the new one goes to the head, so the size stays at 10.
            if (locations.size() == 10) {
                locations.removeLast();
            }

            locations.addFirst(location);
        }
    }

    /**
     * Method to load serialised location entity items from file.
     */
    private void loadFromFile() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FileInputStream fis;
                try {
                    Log.d(TAG, "Read Object - Started");
                    long startTime = System.nanoTime();
                    fis = FensavioApplication.getInstance().getApplicationContext()
                                           .openFileInput("recent_locations.ser");
                    // The file holds one serialised String containing the Gson JSON of the list,
                    // so it is read back through an object stream and then parsed.
                    ObjectInputStream inputStream = new ObjectInputStream(fis);
                    String json = (String) inputStream.readObject();
                    Gson gson = new Gson();
                    Type type = new TypeToken<LinkedList<Location>>() {
                    }.getType();
                    // The TypeToken keeps the generic LinkedList<Location> type, which Gson needs
                    // in order to build Location elements.
                    locations = gson.fromJson(json, type);

                    inputStream.close();
                    fis.close();
                    long endTime = System.nanoTime();
                    // Dividing the nanoTime difference by one million gives milliseconds, so
                    // 2,500,000 ns is logged as 2.5ms.
                    Log.d(TAG, String.format(Locale.getDefault(), "Read Object - Completed (%.1fms)", (endTime - startTime)
                                                                                                      / 1000000.0));
                    listener.onLocationsLoaded(locations);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "File not found");
                    listener.onLoadFailed();
                } catch (IOException e) {
                    Log.e(TAG, "Error reading recent location object from file",
                          e);
                    listener.onLoadFailed();

                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "Error deserializing recent location object from file", e);
                    listener.onLoadFailed();
                }

            }
        });
    }

    /**
     * Method to save serialised location entity items to file.
     */
    private void saveToFile() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos;
                try {
                    Log.d(TAG, "Write Object - Started");

                    long startTime = System.nanoTime();
                    fos = FensavioApplication.getInstance().getApplicationContext()
                                           .openFileOutput("recent_locations.ser",
                                                           Context.MODE_PRIVATE);
                    ObjectOutputStream outputStream = new ObjectOutputStream(fos);
                    Gson gson = new Gson();
                    Type type = new TypeToken<LinkedList<Location>>() {
                    }.getType();

                    // This serialises whatever list is current when the task runs, not the list as
                    // it was when save was called.
                    String json = gson.toJson(locations, type);
                    outputStream.writeObject(json);
                    outputStream.close();
                    fos.close();
                    long endTime = System.nanoTime();
                    Log.d(TAG, String.format(Locale.getDefault(), "Write Object - Completed (%.1fms)", (endTime - startTime)
                                                                                                        / 1000000.0));
                } catch (IOException e) {
                    Log.e(TAG, "Error writing recent locations object to file", e);
                }
            }
        });
    }

    public void setListener(RecentLocationsListener listener) {
        this.listener = listener;
    }

    public interface RecentLocationsListener {

        void onLocationsLoaded(List<Location> locations);

        void onLoadFailed();
    }
}
