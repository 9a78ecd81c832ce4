/*
 * Keeps a map from random Android notification ids to trip identifiers and persists it by Java
 * serialization to the private file notification_ids.ser. initialise loads the file while the
 * caller waits and must run first. register, remove and clear then change the map in memory and
 * start a background write of the whole map. getNotificationId scans for an identifier and returns
 * -1 when it is absent, which NotificationHelper treats as nothing to show.
 */
package com.fensavio.app.presentation.notifications;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.fensavio.app.application.FensavioApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class NotificationIdStore {

    private Context context;
    /**
     * Keyed by notification id with the identifier as the value; null until initialise runs, and
     * register keeps each identifier to one key.
     */
    private Map<Integer, String> notificationIds;

    private static NotificationIdStore instance;

    private static final String TAG = NotificationIdStore.class.getSimpleName();

    private NotificationIdStore() {
        // The context is kept because the file reads and writes run on worker threads after
        // construction.
        this.context = FensavioApplication.getInstance().getApplicationContext();
    }

    public static NotificationIdStore getInstance() {
        if (instance == null) {
            instance = new NotificationIdStore();
        }
        return instance;
    }

    /**
     * Must run before register, remove, contains or getNotificationId, which use the map directly.
     * loadIds returns after the file is read. An empty map is installed if none was loaded.
     */
    public void initialise() {
        Log.d(TAG, "Initialising Notification IDs");
        loadIds();
        if (notificationIds == null) {
            notificationIds = new HashMap<>();
        }
    }

    /**
     * Keeps at most one id per identifier, so a duplicate register does nothing. The id is random
     * in [0, 999999). An id that equals an existing key is drawn again.
     */
    public void register(String identifier) {
        if (!notificationIds.containsValue(identifier)) {
            Random random = new Random();
            int id = random.nextInt(999999);
            while (notificationIds.containsKey(id)) {
                id = random.nextInt(999999);
            }
            // Each new entry is written out straight away, but the write runs in the background,
            // so register returns before the file is updated.
            notificationIds.put(id, identifier);
            saveIds();
        }
    }

    public void clear() {
        // The null check lets clear run before initialise, for example from cancelAll, without
        // failing; otherwise the emptied map is written over the file.
        if (notificationIds != null) {
            notificationIds.clear();
            saveIds();
        }
    }

    public boolean remove(String identifier) {
        // An absent identifier skips both the scan and the write; a present one is removed at its
        // first match, saved, and reported with true.
        if (notificationIds.containsValue(identifier)) {
            Iterator iter = notificationIds.entrySet()
                                           .iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String value = (String) entry.getValue();
                if (value != null && value.equals(identifier)) {
                    // Removing through the iterator avoids a ConcurrentModificationException from
                    // changing the map while iterating over it.
                    iter.remove();
                    saveIds();
                    return true;
                }
            }
        }

        return false;
    }

    public boolean contains(String identifier) {
        return notificationIds.containsValue(identifier);
    }

    /**
     * A linear scan in which the first match is returned. For example, with {4812 -> trip-7},
     * asking for trip-7 gives 4812 and asking for trip-8 gives -1.
     */
    public Integer getNotificationId(String identifier) {
        Integer id = -1;

        Iterator iter = notificationIds.entrySet()
                                       .iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String value = (String) entry.getValue();
            if (value != null && value.equals(identifier)) {
                id = (Integer) entry.getKey();
                return id;
            }
        }

        return id;
    }

    /**
     * Reads on a new single-thread executor each call and waits for the read to finish. A missing
     * file, for example on first run, is only logged and leaves the map unchanged.
     */
    private void loadIds() {
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        Future<?> future = executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "Read Object - Started");
                    long readTime = System.nanoTime();
                    FileInputStream inputStream = context.openFileInput("notification_ids.ser");
                    ObjectInputStream objectIn = new ObjectInputStream(inputStream);
                    // The cast checks only that the object is a Map; a file holding another type
                    // reaches the ClassCastException handler below.
                    notificationIds = (Map<Integer, String>) objectIn.readObject();
                    objectIn.close();
                    inputStream.close();
                    long completedTime = System.nanoTime();
                    double millis = (completedTime - readTime) / 1000000.0;
                    Log.d(TAG, String.format("Read Object - Completed (%.1fms)", millis));

                } catch (FileNotFoundException fnfe) {
                    Log.e(TAG, "notification_ids.ser not found");
                } catch (IOException ioe) {
                    Log.e(TAG, "Error reading notification map object from file", ioe);
                } catch (ClassNotFoundException cnfe) {
                    Log.e(TAG, "Error deserializing notification map object from file", cnfe);
                } catch (ClassCastException cce) {
                    Log.e(TAG, "Error casting stream", cce);
                }
            }
        });
        executorService.shutdown();
        try {
            // Waiting here lets initialise see the loaded map. An interrupt restores the thread's
            // interrupt flag and returns early, after which initialise installs an empty map if
            // none was set.
            future.get();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException ee) {
            Log.e(TAG, "Error reading notification map object from file", ee);
        }
    }

    private void saveIds() {
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "Write Object - Started");
                    long readTime = System.nanoTime();
                    FileOutputStream outputStream =
                            context.openFileOutput("notification_ids.ser", Context.MODE_PRIVATE);
                    ObjectOutputStream objectOut = new ObjectOutputStream(outputStream);
                    // The whole map is written each time, and openFileOutput without MODE_APPEND
                    // truncates the file first, so it holds only the latest map.
                    objectOut.writeObject(notificationIds);
                    objectOut.close();
                    outputStream.close();
                    long completedTime = System.nanoTime();
                    double millis = (completedTime - readTime) / 1000000.0;
                    Log.d(TAG, String.format("Write Object - Completed (%.1fms)", millis));
                } catch (IOException ioe) {
                    Log.e(TAG, "Error writing notification map object to file", ioe);
                } catch (ConcurrentModificationException cme) {
                    Log.e(TAG, "Error writing notification map object to file", cme);
                }
            }
        });
        // shutdown lets the submitted write finish before the thread ends; saveIds itself returns
        // without waiting for the write.
        executorService.shutdown();
    }
}
