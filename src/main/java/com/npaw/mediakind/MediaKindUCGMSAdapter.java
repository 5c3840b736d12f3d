package com.npaw.mediakind;

import android.util.Log;

import com.ericsson.MediaFirstUC.tv.ucgms.sdk.IUcgmsManagerListener;
import com.ericsson.MediaFirstUC.tv.ucgms.sdk.UcgmsManager;
import com.npaw.analytics.video.player.PlayerAdapter;
import com.npaw.analytics.video.player.PlayerInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@code MediaKindUCGMSAdapter} class implements player events and state changes to the {@link PlayerInfo} via {@link MediaKindPlayerInfo} implementation.
 * <p>
 * To use this adapter you should implement the {@link MediaKindPlayerInfo} and pass it as an argument to the adapter.
 * </p>
 */
public class MediaKindUCGMSAdapter extends PlayerAdapter<Object> implements IUcgmsManagerListener, PlayerInfo, MediaKindDiagnosticsListener {

    // Tag for logging purposes, helps to identify logs specific to MediaKindUCGMSAdapter
    private static final String TAG = "NPAW-MKUcgmsAdapter";

    // Default threshold in milliseconds for detecting a recent channel change
    private static final long DEFAULT_CHANNEL_CHANGE_WINDOW_THRESHOLD = 100;

    /**
     * helper class with mandatory player information implementation
     */
    public MediaKindPlayerInfo playerInfo;

    // Holds the UCGMS player/manager instance being used
    private UcgmsManager mUcgmsInstance;

    // Indicates whether the player has been initialized
    private volatile Boolean playerInitialized = false;

    // Indicates whether the player has started playback
    private volatile Boolean playerStarted = false;

    // ignore the player errors before initialize (more info check initializeErrorsWhiteList)
    private Boolean ignoreErrorsBeforeInitialize;

    // Time threshold for detecting recent channel change (in milliseconds)
    private long channelChangeWindowThreshold = DEFAULT_CHANNEL_CHANGE_WINDOW_THRESHOLD;

    // Flag to skip the player started check in specific scenarios
    private volatile Boolean skipPlayerStartedCheck = false;

    // Flag to ignore the start event when the player is initialized
    private volatile Boolean ignoreStartOnInitialization = false;

    // Whitelist for errors that can be reported before the player is initialized
    private Set<String> initializeErrorsWhiteList;

    /**
     * Holds the wall-clock millis of the last onChannelChanged. The 0 start value means no change
     * has been seen yet. In that case currentTimeMillis minus 0 is far above any threshold, so
     * early stops are never suppressed.
     */
    private final AtomicLong lastChannelChangedTime = new AtomicLong(0);

    //values to check in the diagnostics data, if not empty, will set the param in playerInfo
    private Map<String, String> customParamsToDiagnoticsMap;

    /**
     * Creates a new instance of {@code MediaKindUCGMSAdapter} with the initialized {@link MediaKindPlayerInfo}.
     *
     * @param player                         The player instance being monitored, initialized using {@link PlayerAdapter#PlayerAdapter(Object, PlayerInfo)}.
     * @param playerInfo                     The {@link MediaKindPlayerInfo} implementation from the NPAW adapter class.
     * @param ucgmsManager                      The player manager instance of UcgmsManager.
     * @param ignoreErrorsBeforeInitialize   flag to ignore player errors before initialize method, {@code true} to ignore errors before initialize.
     */
    public MediaKindUCGMSAdapter(Object player, PlayerInfo playerInfo, UcgmsManager ucgmsManager, Boolean ignoreErrorsBeforeInitialize) {
        // The superclass needs a non-null PlayerInfo.
        super(player, Objects.requireNonNull(playerInfo, "PlayerInfo cannot be null"));

        // The PlayerInfo must also be a MediaKindPlayerInfo, otherwise this cast throws
        // ClassCastException during construction.
        this.playerInfo = Objects.requireNonNull((MediaKindPlayerInfo) playerInfo, "PlayerInfo cannot be null");
        this.mUcgmsInstance = Objects.requireNonNull(ucgmsManager, "UcgmsManager cannot be null");
        // A null flag is rejected here, because onError unboxes it.
        this.ignoreErrorsBeforeInitialize = Objects.requireNonNull(ignoreErrorsBeforeInitialize, "Boolean cannot be null");

        // The player version is taken once, at construction, from UcgmsManager.getBuildVersion.
        this.playerInfo.setPlayerVersion(UcgmsManager.getBuildVersion());

        initializeDefaultMaps();
    }

    private void initializeDefaultMaps() {

        // Concurrent collections are used so lookups from player callbacks can run while the
        // public setters add or remove entries.
        this.initializeErrorsWhiteList = new CopyOnWriteArraySet<>();
        this.customParamsToDiagnoticsMap = new ConcurrentHashMap<>();

        // Errors that are reported even before the player is initialized
        this.initializeErrorsWhiteList.add(MediaKindUCGMSErrorCodes.getErrorString(100));
        // Error codes 100 and 105 are whitelisted by default. Entries are compared as strings from
        // getErrorString, not as raw codes.
        this.initializeErrorsWhiteList.add(MediaKindUCGMSErrorCodes.getErrorString(105));
    }

    // ----------------------------------- [ public extra detections methods ]  -----------------------------------
    public void setChannelChangeWindowThreshold(long channelChangeWindowThreshold) {
        // Negative values are ignored silently, and the previous threshold stays in effect.
        if (channelChangeWindowThreshold < 0) {
            return;
        }

        this.channelChangeWindowThreshold = channelChangeWindowThreshold;

        Log.d(TAG, "Changing channel change window threshold to " + channelChangeWindowThreshold + " ms");
    }

    /**
     * set to skip the player started check
     * @param skipPlayerStartedCheck
     */
    public void setSkipPlayerStartedCheck(boolean skipPlayerStartedCheck) {
        this.skipPlayerStartedCheck = skipPlayerStartedCheck;

        Log.d(TAG, "Skip player started check set to " + skipPlayerStartedCheck);
    }

    /**
     * @param ignoreStartOnInitialization set to ignore the start event on player initialization
     */
    public void setIgnoreStartOnInitialization(boolean ignoreStartOnInitialization) {
        this.ignoreStartOnInitialization = ignoreStartOnInitialization;
    }

    /**
     * retrieve list of will send errors if the player not initalize yet
     * @return Set<String>
     */
    public Set<String> getInitializeErrorsWhiteList() {
        // A copy is returned, so changes to it do not affect the adapter; use addErrorToWhiteList
        // or removeErrorFromWhiteList instead.
        return new CopyOnWriteArraySet<String>(initializeErrorsWhiteList);
    }

    /**
     * set list of will send errors if the player not initalize yet
     * @params
     * String key -> will be the value from getError String from the class MediaKindUCGMSErrorCodes.getErrorString(errorCode)
     */
    public void setInitializeErrorsWhiteList(Set<String> map) {
        // The given set is copied, and later changes to it are not seen. A null argument throws
        // NullPointerException.
        this.initializeErrorsWhiteList = new CopyOnWriteArraySet<String>(map);
    }

    /**
     * retrieves entities values to check in the diagnostics data, if not empty, will set the param in playerInfo
     * @return Map<String, String>
     */
    public synchronized Map<String, String> getCustomParamsToDiagnoticsMap() {
        // A copy is returned, so changes to it do not affect the mapping used by
        // updateParamsFromDiagnostics.
        return new ConcurrentHashMap<String, String>(customParamsToDiagnoticsMap);
    }

    /**
     * set entities values to check in the diagnostics data, if not empty, will set the param in playerInfo
     * @params
     * String key -> one of the param1 - param20 keys, that will be mapped to the values
     * String value -> the value to map to the param key
     */
    public void setCustomParamsToDiagnoticsMap(Map<String, String> map) {
        // The given map is copied, and later changes to it are not seen. A null argument throws
        // NullPointerException.
        this.customParamsToDiagnoticsMap = new ConcurrentHashMap<String, String>(map);
    }

    /**
     * set entities values to check in the diagnostics data, if not empty, will set the param in playerInfo
     * @params
     * String key -> one of the param1 - param20 keys, that will be mapped to the values
     * String value -> the value to map to the param key
     */
    public synchronized void addDiagnosticToParamsMap(String key, String value) {
        customParamsToDiagnoticsMap.put(key, value);
    }

    /**
     * set entities values to remove diagnostics for the param map
     */
    public synchronized void removeDiagnosticFromParamsMap(String key) {
        customParamsToDiagnoticsMap.remove(key);
    }

    /**
     * add error to the whitelist using MediaKindUCGMSErrorCodes.getErrorString(errorCode)
     * @params errorCode
     */
    public synchronized void addErrorToWhiteList(String errorCode) {
        // Entries should be strings from MediaKindUCGMSErrorCodes.getErrorString, since onError
        // compares against that form.
        initializeErrorsWhiteList.add(errorCode);
    }

    /**
     * remove error from the whitelist using MediaKindUCGMSErrorCodes.getErrorString(errorCode)
     * @params errorCode
     */
    public synchronized void removeErrorFromWhiteList(String errorCode) {
        initializeErrorsWhiteList.remove(errorCode);
    }

    // ----------------------------------- [ end public extra detections methods ]  -----------------------------------

    /**
     * returns the current adapter version number
     */
    public String getAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }

    // ----------------------------------- [ Diagnostics Implementation Start ]  -----------------------------------

    /**
     * check for outage errors and send them
     */
    private void checkForErrors() {
        if (playerInfo == null) { return; }

        // isErrorOrOutageSent gates the whole check, and onErrorDetected sets it. Once any error
        // has gone through onErrorDetected, these counters are not checked again until the flag is
        // cleared elsewhere. Within one call, both the errored and outage errors can still fire,
        // because the flag is read only once here.
        if (!playerInfo.isErrorOrOutageSent() && playerInfo.getAdapterEntities() != null) {
            Log.i(TAG, "Checking for outage errors...");
            // Check if there are errored seconds and send them as an error
            if (playerInfo.getAdapterEntities().containsKey("t_TotalErroredSeconds")) {
                try {
                    // Non-numeric values are caught and only logged. A value of 0 or below sends
                    // nothing. For example, "12" produces metadata {"totalSeconds":12}.
                    int erroredSeconds = Integer.parseInt(playerInfo.getAdapterEntities().get("t_TotalErroredSeconds"));
                    if (erroredSeconds > 0) {
                        String errorMetadata = createErrorMetadata(erroredSeconds);
                        onErrorDetected("ErroredSeconds", "Seconds with lost RTP packets that could not be recovered", errorMetadata);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Unable to parse t_TotalErroredSeconds: " + e.getMessage());
                }
            }

            // Check if there are outage seconds and send them as an error
            if (playerInfo.getAdapterEntities().containsKey("t_TotalOutageSeconds")) {
                try {
                    int outageSeconds = Integer.parseInt(playerInfo.getAdapterEntities().get("t_TotalOutageSeconds"));
                    if (outageSeconds > 0) {
                        String errorMetadata = createErrorMetadata(outageSeconds);
                        onErrorDetected("OutageSeconds", "Seconds for which no RTP packets were received", errorMetadata);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Unable to parse TotalOutageInSeconds: " + e.getMessage());
                }
            }


        }
    }

    // ----------------------------------- [ MediaKindDiagnosticsListener Implementation Start ]  -----------------------------------
    @Override
    public void onErrorDetected(String source, String description, String metadata) {
        synchronized (this) {
            if (playerInfo != null) {
                // The flag is set before firing, so checkForErrors skips its outage checks from
                // then on.
                playerInfo.setErrorOrOutageSent(true);
            }
            Log.i(TAG, "[onErrorDetected] Custom error detected. Error: " + source +
                    " (message: " + description + ", metadata: " + metadata + ")");
            fireError(source, description, metadata);
        }
    }

    @Override
    public void onEntitiesUpdated() {
        // Copies diagnostics entities into playerInfo, including the custom param mapping.
        updateParamsFromDiagnostics();
    }

    /**
     * If the put fails, the error is logged and "{}" is returned.
     */
    private String createErrorMetadata(int secondsToAdd) {
        JSONObject errorData = new JSONObject();
        try {
            errorData.put("totalSeconds", secondsToAdd);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating error metadata JSON: " + e.getMessage());
        }
        return errorData.toString();
    }

    private void updateParamsFromDiagnostics() {
        Map<String, String> adapterEntities = playerInfo.getAdapterEntities();
        if (adapterEntities == null) { return; }

        // All fields share one try block. A number that fails to parse, for example in r_BitRate,
        // skips every later field and all custom params for this pass.
        try {
            // Update core player information if available
            if (adapterEntities.containsKey("t_Type")) {
                String entityType = adapterEntities.get("t_Type");
                // An empty or null t_Type leaves the live flag unchanged. Any non-empty value
                // other than "live" (case-insensitive) sets it to false.
                if (entityType != null && !entityType.isEmpty()) {
                    playerInfo.setLive(entityType.equalsIgnoreCase("live"));
                }
            }
            if (adapterEntities.containsKey("r_BitRate")) {
                String bitrateStr = adapterEntities.get("r_BitRate");
                if (bitrateStr != null && !bitrateStr.isEmpty()) {
                    playerInfo.setBitrate(Long.parseLong(bitrateStr));
                }
            }
            // Unlike the numeric fields, codec values are passed on even when null or empty.
            if (adapterEntities.containsKey("r_VideoCodec")) {
                playerInfo.setVideoCodec(adapterEntities.get("r_VideoCodec"));
            }
            if (adapterEntities.containsKey("r_AudioCodec")) {
                playerInfo.setAudioCodec(adapterEntities.get("r_AudioCodec"));
            }
            if (adapterEntities.containsKey("VideoThroughput")) {
                String throughputStr = adapterEntities.get("VideoThroughput");
                if (throughputStr != null && !throughputStr.isEmpty()) {
                    playerInfo.setThroughput(Long.parseLong(throughputStr));
                }
            }
            if (adapterEntities.containsKey("r_BytesReceived")) {
                String bytesReceivedStr = adapterEntities.get("r_BytesReceived");
                if (bytesReceivedStr != null && !bytesReceivedStr.isEmpty()) {
                    playerInfo.setCurrentTotalBytes(Long.parseLong(bytesReceivedStr));
                }
            }
            if (adapterEntities.containsKey("r_VideoFramesDropped")) {
                String droppedFramesStr = adapterEntities.get("r_VideoFramesDropped");
                if (droppedFramesStr != null && !droppedFramesStr.isEmpty()) {
                    playerInfo.setDroppedFrames(Integer.parseInt(droppedFramesStr));
                }
            }

            // Map custom parameters from diagnostics if defined
            for (Map.Entry<String, String> entry : customParamsToDiagnoticsMap.entrySet()) {
                String paramKey = entry.getKey();
                String diagnosticKey = entry.getValue();

                if (adapterEntities.containsKey(diagnosticKey)) {
                    switch (paramKey) {
                        case "param1" -> playerInfo.setParam1(adapterEntities.get(diagnosticKey));
                        case "param2" -> playerInfo.setParam2(adapterEntities.get(diagnosticKey));
                        case "param3" -> playerInfo.setParam3(adapterEntities.get(diagnosticKey));
                        case "param4" -> playerInfo.setParam4(adapterEntities.get(diagnosticKey));
                        case "param5" -> playerInfo.setParam5(adapterEntities.get(diagnosticKey));
                        case "param6" -> playerInfo.setParam6(adapterEntities.get(diagnosticKey));
                        case "param7" -> playerInfo.setParam7(adapterEntities.get(diagnosticKey));
                        case "param8" -> playerInfo.setParam8(adapterEntities.get(diagnosticKey));
                        case "param9" -> playerInfo.setParam9(adapterEntities.get(diagnosticKey));
                        case "param10" -> playerInfo.setParam10(adapterEntities.get(diagnosticKey));
                        case "param11" -> playerInfo.setParam11(adapterEntities.get(diagnosticKey));
                        case "param12" -> playerInfo.setParam12(adapterEntities.get(diagnosticKey));
                        case "param13" -> playerInfo.setParam13(adapterEntities.get(diagnosticKey));
                        case "param14" -> playerInfo.setParam14(adapterEntities.get(diagnosticKey));
                        case "param15" -> playerInfo.setParam15(adapterEntities.get(diagnosticKey));
                        case "param16" -> playerInfo.setParam16(adapterEntities.get(diagnosticKey));
                        case "param17" -> playerInfo.setParam17(adapterEntities.get(diagnosticKey));
                        case "param18" -> playerInfo.setParam18(adapterEntities.get(diagnosticKey));
                        case "param19" -> playerInfo.setParam19(adapterEntities.get(diagnosticKey));
                        case "param20" -> playerInfo.setParam20(adapterEntities.get(diagnosticKey));
                    }
                }
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "Error parsing number: " + e.getMessage());
        } catch (Exception e) {
            Log.w(TAG, "Error updating parameters: " + e.getMessage());
        }
    }

    // ----------------------------------- [ MediaKindDiagnosticsListener Implementation End ]  -----------------------------------

    // ----------------------------------- [ UcgmsManagerListener Implementation Start ] -----------------------------------
    @Override
    public void onChannelChanged() {
        synchronized (this) {
            // Log and record the exact time of the channel change
            long currentTime = System.currentTimeMillis();
            lastChannelChangedTime.set(currentTime);

            Log.i(TAG, "[onChannelChanged] Channel change detected at: " + currentTime + " ms");

            // Check for any channel change errors
            Log.d(TAG, "[onChannelChanged] Checking for outage errors.");
            // Outage errors are checked before fireStop and before resetPlayerInfo, so they are
            // fired for the channel being left, from the counters held at that moment.
            checkForErrors();

            // Trigger the stop event to ensure proper handling of channel switch
            Log.d(TAG, "[onChannelChanged] Triggering stop event to handle channel switch.");
            // The order is stop for the old channel, reset, then start for the new one. This is
            // why a stop the player reports right after the switch is filtered by the time window
            // in onPlaybackStateStopped.
            fireStop();

            // Reset player information and trigger the start event for the new channel
            Log.d(TAG, "[onChannelChanged] Resetting player info.");
            if (playerInfo != null) {
                playerInfo.resetPlayerInfo();
            }

            // Trigger the start event for the new channel
            Log.d(TAG, "[onChannelChanged] Triggering start event for new channel.");
            fireStart();

            Log.i(TAG, "[onChannelChanged] Channel change handling completed successfully.");
        }
    }

    @Override
    public void onPlayerInitialized() {
        synchronized (this) {
            // Set the player initialization status
            playerInitialized = true;

            // Trigger the start event if not configured to ignore it
            if (!ignoreStartOnInitialization) {
                // Check if the player has not yet started
                if (!getFlagsState().isStarted()) {
                    Log.d(TAG, "[onPlayerInitialized] Player has not started yet. Triggering start event.");
                    fireStart();
                }
            } else {
                Log.d(TAG, "[onPlayerInitialized] Ignoring start event due to configuration.");
            }

            Log.i(TAG, "[onPlayerInitialized] Player initialization completed.");
        }
    }

    @Override
    public void onAnalyticsDataPosted(String data) {
        // Posted analytics data is not handled
    }

    @Override
    public void onPlaybackStatePlaying() {
        synchronized (this) {
            // Set the player state to "started"
            playerStarted = true;

            Log.i(TAG, "[onPlaybackStatePlaying] Player state changed to 'Playing'.");

            // Trigger the start event if the player has not yet started
            if (!getFlagsState().isStarted()) {
                Log.d(TAG, "[onPlaybackStatePlaying] Player has not started yet. Triggering start event.");
                fireStart();
            }

            // Trigger the join event if the player has not yet joined
            if (!getFlagsState().isJoined()) {
                Log.d(TAG, "[onPlaybackStatePlaying] Player has not joined. Triggering join event.");
                fireJoin();
            }

            // Trigger the resume event if the player was previously paused
            if (getFlagsState().isPaused()) {
                Log.d(TAG, "[onPlaybackStatePlaying] Player was paused. Triggering resume event.");
                fireResume();
            }

            // Trigger the buffer end event if the player was previously buffering
            if (getFlagsState().isBuffering()) {
                Log.d(TAG, "[onPlaybackStatePlaying] Player was buffering. Triggering buffer event.");
                fireBufferEnd();
            }

            // Trigger the seek end event if the player was previously seeking
            if (getFlagsState().isSeeking()) {
                Log.d(TAG, "[onPlaybackStatePlaying] Player was seeking. Triggering seek event.");
                fireSeekEnd();
            }

            Log.i(TAG, "[onPlaybackStatePlaying] Playback state change handling completed.");
        }
    }

    @Override
    public void OnFirstFrameRendered() {
        synchronized (this) {

            // Rendering a frame counts as started, which lets a later stop pass the guard in
            // onPlaybackStateStopped.
            playerStarted = true;

            // Trigger the join event if the player has not yet joined
            if (!getFlagsState().isJoined()) {
                Log.d(TAG, "[OnFirstFrameRendered] Player has not joined yet. Triggering join event.");
                fireJoin();
            }

            Log.i(TAG, "[OnFirstFrameRendered] First frame rendering handling completed.");
        }
    }

    @Override
    public void onPlaybackStateStopped() {
        synchronized (this) {
            // Check if a recent channel change occurred, to avoid sending a stop event during channel switch
            long currentTime = System.currentTimeMillis();
            long lastChannelChangeTime = lastChannelChangedTime.get();
            long timeSinceLastChange = currentTime - lastChannelChangeTime;

            // Stops that arrive within channelChangeWindowThreshold ms of the last
            // onChannelChanged are dropped, because onChannelChanged has already fired the stop
            // and start for the switch. For example, with a change recorded at 1000 and a stop at
            // 1060, the difference is 60, which is below the default of 100, so the stop is
            // ignored. A threshold of 0 suppresses nothing while the clock moves forward.
            if (timeSinceLastChange < channelChangeWindowThreshold) {
                Log.i(TAG, "[onPlaybackStateStopped] Ignoring stop event due to recent channel change. "
                        + "Time since last change: " + timeSinceLastChange + " ms, threshold: "
                        + channelChangeWindowThreshold + " ms.");
                return;
            }

            // Check if the player has started; if not, ignore the stop event
            if (!skipPlayerStartedCheck && !this.playerStarted) {
                Log.w(TAG, "[onPlaybackStateStopped] Stop event ignored. The player has not started yet.");
                return;
            }

            checkForErrors();

            // Trigger the stop event
            Log.i(TAG, "[onPlaybackStateStopped] Player stop detected. Triggering stop event.");
            fireStop();

            // Reset player information
            if (playerInfo != null) {
                playerInfo.resetPlayerInfo();
            }
            Log.d(TAG, "[onPlaybackStateStopped] Player information reset after stopping playback.");

            // Update playerStarted status
            this.playerStarted = false;
        }
    }

    @Override
    public void onPlaybackStateBuffering() {
        synchronized (this) {
            // Repeated buffering callbacks fire buffer begin only once until the buffering flag is
            // cleared.
            if (!getFlagsState().isBuffering()) {
                Log.i(TAG, "[onPlaybackStateBuffering] Buffering state detected. Triggering buffer begin.");
                fireBufferBegin();
            }
        }
    }

    @Override
    public void onPlaybackStatePaused() {
        synchronized (this) {
            // Repeated pause callbacks fire pause only once until the paused flag is cleared.
            if (!getFlagsState().isPaused()) {
                Log.i(TAG, "[onPlaybackStatePaused] Paused state detected. Triggering pause event.");
                firePause();
            }
        }
    }

    @Override
    public void onPlaybackDurationChanged(int durationInSeconds) {
        synchronized (this) {
            if (playerInfo == null) { return; }

            // Validate input duration value
            if (durationInSeconds < 0) {
                Log.w(TAG, "[onPlaybackDurationChanged] Invalid duration value received: " +
                        durationInSeconds + ". Ignoring change.");
                return;
            }

            // Mark player as started, as duration usually indicates active playback
            this.playerStarted = true;

            // Log the duration change if it has changed
            Double currentDuration = playerInfo.getCurrentDuration();
            if (currentDuration != null && currentDuration.doubleValue() != durationInSeconds) {
                Log.d(TAG, "[onPlaybackDurationChanged] Updating duration from " + currentDuration +
                        " to " + durationInSeconds);
            }

            // Update the duration in the playerInfo
            playerInfo.setCurrentDuration((double) durationInSeconds);
        }
    }

    @Override
    public void onPlaybackPositionChanged(int positionInSeconds) {
        if (playerInfo == null) { return; }

        synchronized (this) {
            // Validate input position value
            if (positionInSeconds < 0) {
                Log.w(TAG, "[onPlaybackPositionChanged] Invalid playback position value received: " +
                        positionInSeconds);
                return;
            }

            // Set initial playhead position if it hasn't been set yet
            Double startPlayhead = playerInfo.getStartPlayheadInSeconds();
            // A start playhead of 0 or less counts as unset. For example, with positions 0, 0, 5,
            // the start playhead ends at 5.
            if (startPlayhead == null || startPlayhead <= 0) {
                playerInfo.setStartPlayheadInSeconds((double) positionInSeconds);
                Log.d(TAG, "[onPlaybackPositionChanged] Initial playhead position set to " +
                        positionInSeconds + " seconds.");
            }

            // Update the current playhead position
            playerInfo.setCurrentPlayheadInSeconds((double) positionInSeconds);
        }
    }

    @Override
    public void onBufferAvailable() {
        // Set the player state to playing as there is something to watch
        this.playerStarted = true;

        Log.i(TAG, "[onBufferAvailable] Buffer is now available.");
    }

    @Override
    public void onError(int errorCode) {
        synchronized (this) {
            String errorDescription = MediaKindUCGMSErrorCodes.getErrorDescription(errorCode);
            String errorString = MediaKindUCGMSErrorCodes.getErrorString(errorCode);

            // Ignore non-whitelisted errors before initialization if configured to do so
            if (!playerInitialized &&
                    ignoreErrorsBeforeInitialize &&
                    !initializeErrorsWhiteList.contains(errorString)) {
                Log.w(TAG, "[onError] Error code " + errorString + " received but ignored due to player not being initialized.");
                return;
            }

            // Log the error and proceed with reporting
            Log.e(TAG, "[onError] Error code: " + errorString);

            // A whitelisted error arriving before initialization is sent through the map overload
            // with errorCode and errorMsg keys. Every other error goes through the code and
            // description overload.
            if (initializeErrorsWhiteList.contains(errorString) && !playerInitialized) {
                Map<String, String> params = new HashMap<>();
                params.put("errorCode", errorString);
                params.put("errorMsg", errorDescription);

                fireError(params);
            } else {
                fireError(errorString, errorDescription);
            }
        }
    }

    @Override
    public void onPlaybackSpeedChanged(float playbackSpeed) {
        synchronized (this) {
            if (playerInfo == null) { return; }

            // Check if the playback speed is valid before updating
            if (playbackSpeed < 0) {
                Log.w(TAG, "[onPlaybackSpeedChanged] Invalid playback speed value: " +
                        playbackSpeed + ". Ignoring update.");
                return;
            }

            // Log the playback speed if it has changed
            Double currentPlaybackSpeed = playerInfo.getPlayRate();
            if (currentPlaybackSpeed != null && playbackSpeed != currentPlaybackSpeed) {
                Log.i(TAG, "[onPlaybackSpeedChanged] Playback speed updated to " + playbackSpeed);
            }

            // Update the playback speed in the player information
            playerInfo.setCurrentPlayrate((double) playbackSpeed);
        }
    }

    @Override
    public void onInitLocalDVRFailed() {
        // No current implementation provided for this event
    }

    @Override
    public void onBitrateChanged(int bitrate) {
        // No current implementation provided for this event
    }

    @Override
    public void onDecoderStallCountChanged(int decoderStallCount) {
        // No current implementation provided for this event
    }

    @Override
    public void onPlaybackResumedPositionChanged(int seconds) {
        // The resumed position is only logged
        Log.d(TAG, "[onPlaybackResumedPositionChanged] position: " + seconds);
    }

    @Override
    public void onVideoFramesDropped(int videoFramesDropped) {
        // No current implementation provided for this event
    }

    @Override
    public void onBytesTransferred(int bytesTransferred) {
        // No current implementation provided for this event
    }

    @Override
    public void onTracksChanged(String tracksChangedString) {

        // A track change means the player has started
        this.playerStarted = true;

        // Log the update of the tracks
        Log.i(TAG, "[onTracksChanged] Tracks have changed. Updated tracks: " + tracksChangedString);
    }

    @Override
    public void onWidevineDiagnosticsInfoChanged(String widevineDiagnostics) {
        // No current implementation provided for this event
    }
}
