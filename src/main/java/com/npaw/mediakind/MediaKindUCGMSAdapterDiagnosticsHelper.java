/*
 * Periodically polls a UcgmsManager for its full diagnostics JSON, flattens it into leaf key/value
 * strings, optionally keeps only a configured set of keys, and pushes the result into a
 * MediaKindPlayerInfo. A single-thread scheduled executor runs the poll, and nothing is polled
 * until startScheduler is called. stopScheduler, restartScheduler and setInterval tear down or
 * rebuild that executor under one reentrant lock. When a listener is set, each poll also notifies
 * it and compares three cumulative counters with their previous values to raise ErroredSeconds and
 * OutageSeconds errors through onErrorDetected.
 */
package com.npaw.mediakind;

import android.util.Log;

import com.ericsson.MediaFirstUC.tv.ucgms.sdk.UcgmsManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaKindUCGMSAdapterDiagnosticsHelper {
    private static final String TAG = "NPAW-MKUcgmsAdapter";
    /**
     * Poll period in seconds. The first poll waits scheduleStartDelay (also 5 seconds), and each
     * later poll starts interval seconds after the previous one finishes.
     */
    private static final long DEFAULT_INTERVAL = 5L;
    private long interval = DEFAULT_INTERVAL;
    private long scheduleStartDelay = 5L;
    private ScheduledExecutorService scheduler;
    /**
     * Keys to keep from the flattened diagnostics; an empty set keeps every key. The
     * three-argument constructor stores the caller's set as given.
     */
    private HashSet<String> diagnosticsSet;
    private Runnable diagnosticsTask;
    private UcgmsManager mUcgmsInstance;
    private MediaKindDiagnosticsListener diagnosticsListener;
    /**
     * Reentrant, so restartScheduler and setInterval can call the other locking methods while
     * already holding it. It also keeps counter tracking from running while the scheduler is being
     * changed.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Counter values from the last processed poll, used to compute per-poll deltas. They start at
     * 0, so the first poll's delta is the full counter value.
     */
    private int previousErroredSeconds = 0;
    private int previousOutageSeconds = 0;
    private int previousReceivingSeconds = 0;
    /**
     * While a period is open and not yet reported, its flag is false and its start timestamp is
     * non-zero; a start timestamp of 0 means no open period.
     */
    private boolean erroredSecondsTriggered = false;
    private boolean outageSecondsTriggered = false;
    private long erroredStartTimestamp = 0;
    private long outageStartTimestamp = 0;

    public MediaKindUCGMSAdapterDiagnosticsHelper(UcgmsManager ucgmsInstance, MediaKindPlayerInfo playerInfo) {
        this.mUcgmsInstance = ucgmsInstance;
        diagnosticsSet = new HashSet<>();
        initScheduler(playerInfo);
    }

    /**
     * Same as the two-argument constructor but keeps only the given keys; neither constructor
     * starts polling.
     */
    public MediaKindUCGMSAdapterDiagnosticsHelper(UcgmsManager ucgmsInstance, MediaKindPlayerInfo playerInfo, HashSet<String> keys) {
        this.mUcgmsInstance = ucgmsInstance;
        diagnosticsSet = keys;
        initScheduler(playerInfo);
    }

    private void initScheduler(MediaKindPlayerInfo playerInfo) {
        // The task catches every Exception so a failing poll is only logged. An exception escaping
        // a scheduleWithFixedDelay task would cancel all further runs.
        diagnosticsTask = () -> {
            try {
                if (mUcgmsInstance != null) {
                    String diagnosticsInfo = mUcgmsInstance.getCompleteDiagnosticsJsonString();
                    if (diagnosticsInfo != null) {
                        onDiagnosticsInfo(diagnosticsInfo,playerInfo);
                    } else {
                        Log.w(TAG, "Diagnostics information not available in UCGMS Manager");
                    }
                } else {
                    Log.w(TAG, "Diagnostics information not available (UCGMS Manager not available)");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error running diagnostics task: " + e.getMessage());
            }
        };
        Log.d(TAG, "Diagnostics scheduler initialized");
    }

    /**
     * Does nothing while an executor is running. After stopScheduler a new executor is created,
     * because a shut-down executor cannot accept tasks.
     */
    public void startScheduler() {
        lock.lock();
        try {
            if (scheduler == null || scheduler.isShutdown()) {
                scheduler = Executors.newScheduledThreadPool(1);
                // interval must be positive: scheduleWithFixedDelay rejects a zero or negative
                // delay with IllegalArgumentException.
                scheduler.scheduleWithFixedDelay(diagnosticsTask, scheduleStartDelay, interval, TimeUnit.SECONDS);
                Log.d(TAG, "Diagnostics scheduler started with " + interval + " second interval");
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Lets a poll that is already running finish but queues no further runs. The lock is held
     * during the wait, so start, restart and setInterval calls from other threads block until this
     * returns.
     */
    public void stopScheduler() {
        try {
            lock.lock();
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdown();
                // Waits at most one second; a false result only logs a warning, and the executor
                // stays shut down either way.
                boolean terminated = scheduler.awaitTermination(1, TimeUnit.SECONDS);
                if(terminated){
                    Log.d(TAG, "Diagnostics scheduler stopped successfully");
                }else{
                    Log.w(TAG, "Diagnostics scheduler failed to stop within the timeout period");
                }
            }
        } catch (InterruptedException e){
            Log.e(TAG, "Error stopping diagnostics scheduler: " + e.getMessage());
            // Restores the interrupt flag cleared by awaitTermination so callers can still see it.
            Thread.currentThread().interrupt();
        }finally {
            lock.unlock();
        }
    }

    public void restartScheduler() {
        //stop waits briefly for a pending run to complete before starting again
        lock.lock();
        try {
            stopScheduler();
            startScheduler();
            Log.d(TAG, "Diagnostics scheduler restarted");
        } finally {
            lock.unlock();
        }
    }

    private boolean isSchedulerRunning() {
        lock.lock();
        try {
            return scheduler != null && !scheduler.isShutdown();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes effect on the next start. If polling is running it is restarted at once, which also
     * waits scheduleStartDelay again before the first poll at the new rate.
     */
    public void setInterval(long interval) {
        lock.lock();
        try {
            this.interval = interval;
            Log.d(TAG, "Changing diagnostics interval to " + interval + " seconds");
            if (isSchedulerRunning()) {
                Log.d(TAG, "Scheduler is running, restarting the scheduler to set new interval");
                restartScheduler();
            }
        }finally {
            lock.unlock();
        }

    }

    public void setDiagnosticsListener(MediaKindDiagnosticsListener listener) {
        lock.lock();
        try{
            this.diagnosticsListener = listener;
        }finally {
            lock.unlock();
        }

    }

    private void onDiagnosticsInfo(String result, MediaKindPlayerInfo playerInfo) {
        parseDiagnosticsData(result,playerInfo);
    }

    private void parseDiagnosticsData(String result, MediaKindPlayerInfo playerInfo) {
        // Nothing is published for a missing or empty string, so playerInfo keeps its previous
        // entities.
        if (result == null || result.isEmpty()) {
            return;
        }

        Map<String, String> originalEntitiesMap = new HashMap<>();
        // If the JSON cannot be parsed, the map stays empty or holds only the entries read before
        // the failure, and that map is still published below.
        flattenJson(result, originalEntitiesMap);
        Map<String, String> entitiesMap = new HashMap<>();

        // Keys named in diagnosticsSet but absent from this poll are skipped rather than stored
        // with a null value.
        if(diagnosticsSet.isEmpty()){
            entitiesMap = originalEntitiesMap;
        }else{
            for (String desiredKey : diagnosticsSet) {
                if (originalEntitiesMap.containsKey(desiredKey)) {
                    entitiesMap.put(desiredKey, originalEntitiesMap.get(desiredKey));
                }
            }
        }

        playerInfo.setAdapterEntities(entitiesMap);
        Log.v(TAG,"Updated adapter entities: " + entitiesMap);

        if (diagnosticsListener != null) {
            lock.lock();
            try {
                diagnosticsListener.onEntitiesUpdated();
                long currentTimestamp = System.currentTimeMillis();

                int currentErroredSeconds = 0;
                int currentOutageSeconds = 0;
                int currentReceivingSeconds = 0;

                // A missing key counts as 0, and a value that is not an integer leaves the counter
                // at 0 after logging. So if diagnosticsSet filters these three keys out, every
                // poll returns early below and no error is ever raised.
                try {
                    currentErroredSeconds = entitiesMap.containsKey("t_TotalErroredSeconds") ?
                            Integer.parseInt(entitiesMap.get("t_TotalErroredSeconds")) : 0;
                } catch (NumberFormatException e) {
                    Log.d(TAG,"Error parsing t_TotalErroredSeconds: " + e.getMessage());
                }

                try {
                    currentOutageSeconds = entitiesMap.containsKey("t_TotalOutageSeconds") ?
                            Integer.parseInt(entitiesMap.get("t_TotalOutageSeconds")) : 0;
                } catch (NumberFormatException e) {
                    Log.d(TAG,"Error parsing t_TotalOutageSeconds: " + e.getMessage());
                }

                try {
                    currentReceivingSeconds = entitiesMap.containsKey("t_TotalReceivingSeconds") ?
                            Integer.parseInt(entitiesMap.get("t_TotalReceivingSeconds")) : 0;
                } catch (NumberFormatException e) {
                    Log.d(TAG,"Error parsing t_TotalReceivingSeconds: " + e.getMessage());
                }

                // Deltas are measured from the last stored values, which an early return below
                // leaves unchanged, so growth skipped in one poll is counted in the next.
                int erroredSecondsDelta = currentErroredSeconds - previousErroredSeconds;
                int outageSecondsDelta = currentOutageSeconds - previousOutageSeconds;
                int receivingSecondsDelta = currentReceivingSeconds - previousReceivingSeconds;

                // An error period opens while its counter grows and is reported once it stops growing
                if (outageSecondsDelta > 0) {
                    // Example: the outage counter goes from 3 to 5. The start timestamp is set to
                    // now and the flag is cleared. The check further down then reports in this
                    // same poll with deltaSeconds 2 and timeDeltaMillis 0, and closes the period
                    // again.
                    if (outageStartTimestamp == 0) {
                        outageStartTimestamp = currentTimestamp;
                    }
                    previousOutageSeconds = currentOutageSeconds;
                    outageSecondsTriggered = false;
                } else if (outageSecondsDelta == 0) {
                    // A flat outage counter counts as recovery only when the receiving counter
                    // grew. Otherwise the poll ends here and none of the previous values are
                    // updated.
                    if (receivingSecondsDelta > 0) {
                        previousOutageSeconds = currentOutageSeconds;
                        outageSecondsTriggered = true;
                        outageStartTimestamp = 0;
                    } else {
                         // Returning inside the try still runs the finally block, so the lock is
                         // released.
                         return;
                    }
                }

                if (erroredSecondsDelta > 0) {
                    if (erroredStartTimestamp == 0) {
                        erroredStartTimestamp = currentTimestamp;
                    }
                    previousErroredSeconds = currentErroredSeconds;
                    erroredSecondsTriggered = false;
                } else if (erroredSecondsDelta == 0) {
                    // Unlike outage, a flat errored counter also counts as recovery when the
                    // outage counter grew. If neither grew, the poll ends here without reporting.
                    if (receivingSecondsDelta > 0 || outageSecondsDelta > 0) {
                        previousErroredSeconds = currentErroredSeconds;
                        erroredSecondsTriggered = true;
                        erroredStartTimestamp = 0;
                    } else {
                        return;
                    }
                }

                // Fires only for a period opened by the growth branch above. Reporting sets the
                // flag and zeroes the timestamp, so the next growth opens a new period.
                if (!erroredSecondsTriggered && erroredStartTimestamp > 0) {
                    long timeDelta = currentTimestamp - erroredStartTimestamp;
                    String metadata = createErrorMetadata(
                            currentErroredSeconds,
                            erroredSecondsDelta,
                            erroredStartTimestamp,
                            timeDelta
                    );
                    diagnosticsListener.onErrorDetected("ErroredSeconds", "Seconds with lost RTP packets that could not be recovered", metadata);
                    erroredSecondsTriggered = true;
                    erroredStartTimestamp = 0;
                }

                if (!outageSecondsTriggered && outageStartTimestamp > 0) {
                    long timeDelta = currentTimestamp - outageStartTimestamp;
                    String metadata = createErrorMetadata(
                            currentOutageSeconds,
                            outageSecondsDelta,
                            outageStartTimestamp,
                            timeDelta
                    );
                    diagnosticsListener.onErrorDetected("OutageSeconds", "Seconds for which no RTP packets were received", metadata);
                    outageSecondsTriggered = true;
                    outageStartTimestamp = 0;
                }

                // Reached only when neither early return fired. A negative delta, such as a
                // counter reset to a lower value, takes neither branch above and is simply
                // accepted here as the new baseline.
                previousErroredSeconds = currentErroredSeconds;
                previousOutageSeconds = currentOutageSeconds;
                previousReceivingSeconds = currentReceivingSeconds;

            } catch (Exception e) {
                Log.e(TAG, "Error processing diagnostics data: " + e.getMessage());
            }finally {
                lock.unlock();
            }
        }
    }

    /**
     * Tries the text as an object, then as an array. A JSONException thrown while flattening a
     * parsed object also lands in the first catch. The array attempt then fails, a warning is
     * logged, and map keeps whatever was inserted before the failure.
     */
    private static void flattenJson(String jsonString, Map<String, String> map) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            flattenJsonObject(jsonObject, map);
        } catch (JSONException e) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                flattenJsonArray(jsonArray, map);
            } catch (JSONException ex) {
                Log.w(TAG,"Unable to parse diagnostics JSON: " + ex.getMessage());
            }
        }
    }

    /**
     * Every element must be an object: getJSONObject throws JSONException on a number, string or
     * nested array, which ends the whole flatten.
     */
    private static void flattenJsonArray(JSONArray jsonArray, Map<String, String> map) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            flattenJsonObject(jsonObject, map);
        }
    }

    /**
     * Parent key names are dropped and only leaf keys are kept. For example,
     * {"a":{"x":1},"b":{"x":2}} yields a single entry, x=1 or x=2, whichever is visited first.
     */
    private static void flattenJsonObject(JSONObject jsonObject, Map<String, String> map) throws JSONException {
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);

            if (value instanceof JSONObject) {
                flattenJsonObject((JSONObject) value, map);
            } else if (value instanceof JSONArray) {
                flattenJsonArray((JSONArray) value, map);
            } else {
                insertIntoMap(key, value, map);
            }
        }
    }

    /**
     * The first value for a key wins, and later duplicates are only logged. JSON null is stored as
     * the text null, through JSONObject.NULL's toString.
     */
    private static void insertIntoMap(String key, Object value, Map<String, String> map) {
        if(map.containsKey(key)) {
            Log.d(TAG,"Unable to add " + key + "to entities map (key already exists");
        }else{
            map.put(key, value.toString());
        }
    }

    /**
     * Builds the onErrorDetected payload. If a put fails, the fields added before it are still
     * returned.
     */
    private String createErrorMetadata(int totalErrorSeconds, int deltaSeconds, long
            startTimestamp, long timeDeltaMillis) {
        JSONObject metadataJson = new JSONObject();
        try {
            metadataJson.put("totalSeconds", totalErrorSeconds);
            metadataJson.put("deltaSeconds", deltaSeconds);
            metadataJson.put("startTimestamp", startTimestamp);
            metadataJson.put("timeDeltaMillis", timeDeltaMillis);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating error metadata JSON: " + e.getMessage());
        }
        return metadataJson.toString();
    }

}
