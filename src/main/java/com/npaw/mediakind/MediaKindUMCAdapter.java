/*
 * Turns callbacks from an ImcManager listener into the analytics adapter's fire* lifecycle events,
 * and answers the adapter's queries for playhead, duration, bitrate, throughput, rendition and
 * metadata. Callbacks reach onInitCompleted, onPlayReady, onStateChanged and the error methods,
 * which check the base class flag state so that start, resume, seek end and buffer end fire only
 * when they fit. Fields link both sides: the ad state codes set inAdBreak, which hides content
 * events and freezes the playhead; the bitrate callback caches a value the getters prefer; and the
 * created SurfaceView supplies the rendition size. Title and resource stay null until
 * setImcAnalyticsConfig or setImcConf is called with updatePlayerInfo true.
 */
package com.npaw.mediakind;

import android.util.Log;
import android.view.SurfaceView;

import com.azuki.android.imc.IMCConf;
import com.azuki.android.imc.ImcAnalyticsConfig;
import com.azuki.android.imc.ImcManager;
import com.azuki.android.imc.ImcManagerListener;
import com.ericsson.MediaFirstUC.player.PlayerManager;
import com.npaw.analytics.video.player.PlayerAdapter;
import com.npaw.analytics.video.player.PlayerInfo;

import java.util.Locale;
import java.util.Objects;

/**
 * An adapter to track MediaKind UMC.
 */
public class MediaKindUMCAdapter extends PlayerAdapter<Object> implements ImcManagerListener, PlayerInfo {

    private final String TAG = "NPAW-MKUmcAdapter";
    /**
     * The same object passed to the base constructor, typed as MediaKindPlayerInfo so the adapter
     * can set the player version on it.
     */
    public MediaKindPlayerInfo playerInfo;
    private ImcManager mUmcInstance;
    /**
     * When true, error callbacks are dropped until onInitCompleted has set playerInitialized.
     */
    private Boolean ignoreErrorsBeforeInitialize = false;
    private Boolean playerInitialized = false;
    /**
     * Set through setIgnoreStartOnInitialization; it only affects onInitCompleted, not onPlayReady
     * or the state callbacks.
     */
    private Boolean ignoreStartOnInitialization = false;
    /**
     * Last non-null view from onSurfaceViewCreated; getRendition reads its size and uses 0x0 while
     * it is null.
     */
    private SurfaceView currentView = null;
    /**
     * Bits per second, as converted in onBitrateChanged; once set it takes priority over the
     * polled bitrate in getBitrate and getRendition.
     */
    private Long lastSeenBitrate = null;
    /**
     * Content playhead in seconds, kept so that getPlayhead can keep returning it while an ad
     * break runs; null until the first call outside an ad.
     */
    private Double lastSeenPlayhead = null;
    private IMCConf imcConf = null;
    private ImcAnalyticsConfig imcAnalyticsConf = null;
    /**
     * True between state 14 (ads started) and state 15 (ads completed).
     */
    private Boolean inAdBreak = false;
    private String title = null;
    private String resource = null;

    /**
     * Creates a new MediaKind UMC adapter.
     * @param player the player instance
     * @param playerInfo the player info instance
     * @param umcInstance the MediaKind UMC instance
     * @param ignoreErrorsBeforeInitialize whether errors received before initialization are ignored
     */
    public MediaKindUMCAdapter(Object player, PlayerInfo playerInfo, ImcManager umcInstance, Boolean ignoreErrorsBeforeInitialize) {
        super(player, Objects.requireNonNull(playerInfo, "playerInfo cannot be null"));
        // playerInfo must be a MediaKindPlayerInfo, otherwise this cast throws ClassCastException
        // after the null check passes.
        this.playerInfo = (MediaKindPlayerInfo) Objects.requireNonNull(playerInfo, "playerInfo cannot be null");
        // Reports the IMC library version, obtained statically, as the player version.
        this.playerInfo.setPlayerVersion(ImcManager.getIMCVersion());
        this.mUmcInstance = Objects.requireNonNull(umcInstance, "mUmcInstance cannot be null");
        this.ignoreErrorsBeforeInitialize = Objects.requireNonNull(ignoreErrorsBeforeInitialize, "ignoreErrorsBeforeInitialize cannot be null");
    }

    @Override
    public void onDeviceRegistered() {
        Log.i(TAG, "[onDeviceRegistered] Device registration completed.");
    }

    @Override
    public void onInitCompleted() {
        Log.i(TAG, "[onInitCompleted] Player initialization completed.");
        // Must be set before any later error callback, because the error methods use it to decide
        // whether to drop errors when ignoreErrorsBeforeInitialize is true.
        playerInitialized = true;
        if (!ignoreStartOnInitialization) {
            // Guards against a second start when the state callbacks have already fired one.
            if (!getFlagsState().isStarted()) {
                Log.i(TAG, "[onInitCompleted] Player has not started yet. Triggering start event.");
                fireStart();
            }
        } else {
            Log.d(TAG, "[onPlayerInitialized] Ignoring start event due to configuration.");
        }
    }

    @Override
    public void onInfo(int messageCode, Object extraData, Object context) {
        Log.d(TAG, "[onInfo] Received info event. Type: " + messageCode + ", Data: " + (extraData != null ? extraData.toString() : "null"));

        switch (messageCode) {
            // Message code 15 only opens a seek here; state 3 or 7 closes it with fireSeekEnd
            // while the seeking flag is set.
            case 15:
                fireSeekBegin();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayReady() {
        Log.i(TAG, "[onPlayReady] Player is ready to start video playback.");
        // Unlike onInitCompleted, this checks neither the started flag nor
        // ignoreStartOnInitialization.
        fireStart();
    }

    @Override
    public void onStateChanged(int state) {
        Log.i(TAG, "[onStateChanged] Playback state changed to " + translateImcEvent(state));
        switch(state) {
            case 1: // IMC_STATE_PLAY_STARTED
                // Inside an ad break the play, pause, resume and stop states are ignored, so ad
                // playback does not change the content session.
                if (!inAdBreak) {
                    if (!getFlagsState().isStarted()) {
                        fireStart();
                    }
                    if (getFlagsState().isPaused()) {
                        fireResume();
                    }
                }
                break;
            case 2: // IMC_STATE_PLAY_PAUSED
                if (!inAdBreak) {
                    firePause();
                }
                break;
            case 3: // IMC_STATE_PLAY_RESUMED
                if (!inAdBreak) {
                    // A resume after a seek ends the seek rather than a buffer, so only one of the
                    // two end events fires.
                    if (getFlagsState().isSeeking()) {
                        fireSeekEnd();
                    } else if (getFlagsState().isBuffering()) {
                        fireBufferEnd();
                    }
                    if (getFlagsState().isPaused()) {
                        fireResume();
                    }
                }
                break;
            case 4: // IMC_STATE_PLAY_STOPPED
                if (!inAdBreak) {
                    stop();
                }
                break;
            case 5: // IMC_STATE_PLAY_COMPLETED
                if (!inAdBreak) {
                    stop();
                }
                break;
            case 6: // IMC_STATE_BUFFERING_STARTED
                // Buffering during a seek or pause is not reported, since it belongs to those
                // states; this case and the ones below run even during ad breaks.
                if (!getFlagsState().isSeeking() && !getFlagsState().isPaused()) {
                    fireBufferBegin();
                }
                break;
            case 7: // IMC_STATE_BUFFERING_STOPPED
                // Mirrors state 6: a seek in progress is closed as a seek end, otherwise the
                // buffer started in state 6 is closed.
                if (getFlagsState().isSeeking()) {
                    fireSeekEnd();
                } else {
                    fireBufferEnd();
                }
                break;
            case 14: // IMC_STATE_ADS_STARTED
                inAdBreak = true;
                break;
            case 15: // IMC_STATE_ADS_COMPLETED
                inAdBreak = false;
                break;
            case 17: // IMC_STATE_RENDERED_FIRST_FRAME
                if (!getFlagsState().isStarted()) {
                    fireStart();
                }
                if (getFlagsState().isPaused()) {
                    fireResume();
                }
                // The first rendered frame makes sure start and resume have fired, then reports
                // join, whatever inAdBreak is.
                fireJoin();
                break;
        }
    }

    @Override
    public void onBitrateChanged(int bitrateKBps) {
        Log.i(TAG, "[onBitrateChanged] Bitrate changed to: " + bitrateKBps + " kbps.");
        // The callback gives kbps; widening to long before multiplying by 1000 keeps large values
        // from overflowing int, for example 2500 becomes 2,500,000 bps.
        lastSeenBitrate = (long)bitrateKBps * 1000;
    }

    @Override
    public void onMediaTypeChanged(int mediaType) {
        Log.i(TAG, "[onMediaTypeChanged] type: " + mediaType);
    }

    @Override
    public void onMarkerFound(String markerXml) {
        Log.i(TAG, "[onMarkerFound] marker: " + markerXml);
    }

    @Override
    public void onError(int errorCode, String errorMsg, String details) {
        // The same gate appears in all three error callbacks: an error is dropped only when
        // ignoring is enabled and onInitCompleted has not yet run.
        if (!playerInitialized && ignoreErrorsBeforeInitialize) {
            Log.w(TAG, "[onError] Error code " + errorCode + " received but ignored due to player not being initialized" +
                    " (msg= " + errorMsg + ", errorEventData=" + details + ")");
            return;
        }
        Log.e(TAG, "[onError] Code=" + errorCode + ", msg=" + errorMsg + ", errorEventData=" + details);
        fireError(Integer.toString(errorCode), errorMsg, details);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (!playerInitialized && ignoreErrorsBeforeInitialize) {
            Log.w(TAG, "[onError] Error code " + errorCode + " received but ignored due to player not being initialized" +
                    " (msg= " + errorMsg + ")");
            return;
        }
        Log.e(TAG, "[onError] Code=" + errorCode + ", msg=" + errorMsg);
        fireError(Integer.toString(errorCode), errorMsg);
    }

    @Override
    public void onUserMediaCallError(int errorCode, String errorMsg) {
        if (!playerInitialized && ignoreErrorsBeforeInitialize) {
            Log.w(TAG, "[onUserMediaCallError] Error code " + errorCode + " received but ignored due to player not being initialized" +
                    " (msg= " + errorMsg + ")");
            return;
        }
        Log.e(TAG, "[onUserMediaCallError] Code=" + errorCode + ", msg=" + errorMsg);
        fireError(Integer.toString(errorCode), errorMsg);
    }

    @Override
    public void onSuccess(String msg) {
        Log.i(TAG, "[onSuccess] msg=" + msg);
    }

    @Override
    public void onSurfaceViewCreated(SurfaceView view) {
        if (view != null) {
            // A null view is logged but does not clear the stored view, so the last valid size
            // stays in use.
            currentView = view;
            Log.i(TAG, "[onSurfaceViewCreated] width: " + view.getWidth() + ", height: " + view.getHeight());
        } else {
            Log.w(TAG, "[onSurfaceViewCreated] SurfaceView is null.");
        }
    }

    @Override
    public void onMdsToken(String token, long expiration) {
        Log.i(TAG, "[onMdsToken] token received, expiration: " + expiration);
    }

    @Override
    public void onMdsTokenError(int errCode, String token) {
        Log.w(TAG, "[onMdsTokenError] error code: " + errCode);
    }

    @Override
    public void onOutOfHomeBlockedChanged(boolean blocked) {
        Log.i(TAG, "[onOutOfHomeBlockedChanged] blocked: " + blocked);
    }

    @Override
    public void onRecordPlaybackTuneData(String tuneDataString) {
        Log.i(TAG, "[onRecordPlaybackTuneData] tuneDataString: " + tuneDataString);
    }

    private void stop() {
        fireStop();
    }

    /**
     * Allows to configure if instant start event after player initialization must be ignored.
     * @param ignore true to skip the start event fired on initialization
     */
    public void setIgnoreStartOnInitialization(boolean ignore) {
        this.ignoreStartOnInitialization = ignore;
    }

    @Override
    public Double getPlayhead() {
        Double playhead = lastSeenPlayhead;

        // During an ad break the player position is not read and the last content playhead is
        // returned unchanged, or null if none was seen yet.
        if (!inAdBreak) {
            if (mUmcInstance != null) {
                // The position is in milliseconds; for example 65432 becomes 65.432 seconds.
                playhead = mUmcInstance.getVideoPosition() / 1000.0;
            } else {
                playhead = super.getPlayhead();
            }

            lastSeenPlayhead = playhead;
        }

        return playhead;
    }

    @Override
    public Double getDuration() {
        if (mUmcInstance != null) {
            // Milliseconds, like the position, converted to seconds.
            return mUmcInstance.getVideoDuration() / 1000.0;
        }
        return super.getDuration();
    }

    public Boolean isLive() {
        // Reads the live flag from the PlayerManager singleton, not from mUmcInstance; any value
        // above zero counts as live.
        return PlayerManager.getInstance().getIntProperty("UMC_PROPERTY_IS_LIVE") > 0;
    }

    @Override
    public Long getBitrate() {
        Long bitrate = lastSeenBitrate;
        // The player is polled only while no bitrate callback has arrived; the poll result is not
        // cached.
        if (bitrate == null) {
            if (mUmcInstance != null) {
                bitrate = mUmcInstance.getBitrate() * 1000L;
            } else {
                bitrate = super.getBitrate();
            }
        }

        return bitrate;
    }

    public String getResource() {
        return resource;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public Long getThroughput() {
        // Bandwidth is multiplied by 1000 like the bitrate, in the same way onBitrateChanged turns
        // kbps into bps.
        return mUmcInstance != null ? mUmcInstance.getBandwidth() * 1000L : super.getThroughput();
    }

    @Override
    public String getProgram() {
        return mUmcInstance != null ? mUmcInstance.getProgramInfo().name : super.getProgram();
    }

    public String getRendition() {
        // Same priority as getBitrate: cached callback value first, then the polled player
        // bitrate, then the base class.
        Long actualBitrate = lastSeenBitrate != null ? lastSeenBitrate
                : mUmcInstance != null ? mUmcInstance.getBitrate() * 1000L : super.getBitrate();

        long width = currentView != null ? currentView.getWidth() : 0L;
        long height = currentView != null ? currentView.getHeight() : 0L;
        return buildRenditionString(width, height, (double)actualBitrate);
    }

    public void setImcAnalyticsConfig(ImcAnalyticsConfig conf, boolean updatePlayerInfo) {
        this.imcAnalyticsConf = conf;
        if (updatePlayerInfo) {
            // conf must be non-null when updatePlayerInfo is true, because its videoTitle is read
            // here; when false the stored title is left as it was.
            title = imcAnalyticsConf.videoTitle;
        }
    }

    public void setImcConf(IMCConf conf, boolean updatePlayerInfo) {
        this.imcConf = conf;
        if (updatePlayerInfo) {
            // conf must be non-null when updatePlayerInfo is true; the registration URL from the
            // config becomes the reported resource.
            resource = imcConf.getRegUrl();
        }
    }

    private String buildRenditionString(Long width, Long height, Double bitrate) {
        StringBuilder sb = new StringBuilder("");

        // Size is written only when both sides are positive, so a missing or unmeasured view adds
        // nothing.
        if (width > 0 && height > 0) {
            sb.append(width).append("x").append(height);
        }

        if (bitrate > 0) {
            sb.append("@");
            // Units follow bitrate ranges with %.0f rounding, for example 850,000 gives "850Kbps",
            // while 999,600 falls below one million yet rounds to "1000Kbps".
            if (bitrate < 1000) sb.append(String.format(Locale.US, "%.0fbps", bitrate));
            else if (bitrate < 1000000) sb.append(String.format(Locale.US, "%.0fKbps", bitrate / 1000));
            else sb.append(String.format(Locale.US, "%.2fMbps", bitrate / 1000000));
        }

        return sb.toString();
    }

    public String getAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Used only to make onStateChanged log lines readable; it has no effect on the events fired.
     */
    private static String translateImcEvent(int event) {
        switch (event) {

            case 0:
                return "IMC_STATE_PLAY_NONE";
            case 1:
                return "IMC_STATE_PLAY_STARTED";
            case 2:
                return "IMC_STATE_PLAY_PAUSED";
            case 3:
                return "IMC_STATE_PLAY_RESUMED";
            case 4:
                return "IMC_STATE_PLAY_STOPPED";
            case 5:
                return "IMC_STATE_PLAY_COMPLETED";
            case 6:
                return "IMC_STATE_BUFFERING_STARTED";
            case 7:
                return "IMC_STATE_BUFFERING_STOPPED";
            case 8:
                return "IMC_STATE_DOWNLOAD_STARTED";
            case 9:
                return "IMC_STATE_DOWNLOAD_STOPPED";
            case 10:
                return "IMC_STATE_DOWNLOAD_COMPLETED";
            case 11:
                return "IMC_STATE_DOWNLOAD_PAUSED";
            case 12:
                return "IMC_STATE_DOWNLOAD_RESUMED";
            case 13:
                return "IMC_STATE_DOWNLOAD_CANCELLED";
            case 14:
                return "IMC_STATE_ADS_STARTED";
            case 15:
                return "IMC_STATE_ADS_COMPLETED";
            case 16:
                return "IMC_STATE_DONE";
            case 17:
                return "IMC_STATE_RENDERED_FIRST_FRAME";
            case 18:
                return "IMC_STATE_EDGE_OF_TIMESHIFT_BUFFER";
            case 19:
                return "IMC_STATE_GO_TO_LIVE";
            default:
                return "Unknown IMC State";
        }
    }
}
