/*
 * Stand-in for the analytics SDK's PlayerAdapter, which no registry serves. It keeps the playback
 * flags and answers the PlayerInfo getters from the info it was given. Each event that fits the
 * flags is logged under TAG with its values, in place of being sent to the analytics server,
 * which is not rebuilt.
 */
package com.npaw.analytics.video.player;

import android.util.Log;

import java.util.Map;

public class PlayerAdapter<T> implements PlayerInfo {

    /** The tag under which every reported event is logged. */
    public static final String TAG = "AnalyticsEvents";

    /** The playback flags that decide which events fit. */
    public static class FlagsState {
        private volatile boolean started, joined, paused, buffering, seeking;

        public boolean isStarted() { return started; }
        public boolean isJoined() { return joined; }
        public boolean isPaused() { return paused; }
        public boolean isBuffering() { return buffering; }
        public boolean isSeeking() { return seeking; }
    }

    private final PlayerInfo info;
    private final FlagsState flags = new FlagsState();

    /**
     * The player argument is neither stored nor used in this stub, so nothing is registered on it,
     * unlike the SDK's adapter, which keeps the player it wraps.
     */
    public PlayerAdapter(T player, PlayerInfo info) {
        this.info = info;
    }

    public FlagsState getFlagsState() {
        return flags;
    }

    public synchronized void fireStart() {
        if (!flags.started) {
            flags.started = true;
            Log.i(TAG, "start");
        }
    }

    public synchronized void fireJoin() {
        if (flags.started && !flags.joined) {
            flags.joined = true;
            Log.i(TAG, "join");
        }
    }

    public synchronized void firePause() {
        if (flags.joined && !flags.paused) {
            flags.paused = true;
            Log.i(TAG, "pause");
        }
    }

    public synchronized void fireResume() {
        if (flags.paused) {
            flags.paused = false;
            Log.i(TAG, "resume");
        }
    }

    public synchronized void fireBufferBegin() {
        if (flags.joined && !flags.buffering) {
            flags.buffering = true;
            Log.i(TAG, "bufferBegin");
        }
    }

    public synchronized void fireBufferEnd() {
        if (flags.buffering) {
            flags.buffering = false;
            Log.i(TAG, "bufferEnd");
        }
    }

    public synchronized void fireSeekBegin() {
        if (flags.joined && !flags.seeking) {
            flags.seeking = true;
            Log.i(TAG, "seekBegin");
        }
    }

    public synchronized void fireSeekEnd() {
        if (flags.seeking) {
            flags.seeking = false;
            Log.i(TAG, "seekEnd");
        }
    }

    /** A stop ends the view and clears every flag. */
    public synchronized void fireStop() {
        if (flags.started) {
            flags.started = flags.joined = flags.paused = flags.buffering = flags.seeking = false;
            Log.i(TAG, "stop");
        }
    }

    /** An error is reported whatever the flags, in the form it was called with. */
    public void fireError(String code, String msg) {
        fireError(code, msg, null);
    }

    public synchronized void fireError(String code, String msg, String metadata) {
        Log.i(TAG, "error code=" + code + " msg=" + msg + (metadata == null ? "" : " metadata=" + metadata));
    }

    public synchronized void fireError(Map<String, String> params) {
        Log.i(TAG, "error " + params);
    }

    @Override public String getAudioCodec() { return info.getAudioCodec(); }
    @Override public Long getBitrate() { return info.getBitrate(); }
    @Override public Long getCdnTraffic() { return info.getCdnTraffic(); }
    @Override public Integer getDroppedFrames() { return info.getDroppedFrames(); }
    @Override public Double getDuration() { return info.getDuration(); }
    @Override public Double getFramesPerSecond() { return info.getFramesPerSecond(); }
    @Override public String getHouseholdId() { return info.getHouseholdId(); }
    @Override public Boolean getIsP2PEnabled() { return info.getIsP2PEnabled(); }
    @Override public Double getLatency() { return info.getLatency(); }
    @Override public Map<?, ?> getMetrics() { return info.getMetrics(); }
    @Override public Long getP2PTraffic() { return info.getP2PTraffic(); }
    @Override public Integer getPacketLoss() { return info.getPacketLoss(); }
    @Override public Integer getPacketSent() { return info.getPacketSent(); }
    @Override public Double getPlayRate() { return info.getPlayRate(); }
    @Override public String getPlayerName() { return info.getPlayerName(); }
    @Override public String getPlayerVersion() { return info.getPlayerVersion(); }
    @Override public Double getPlayhead() { return info.getPlayhead(); }
    @Override public String getProgram() { return info.getProgram(); }
    @Override public String getRendition() { return info.getRendition(); }
    @Override public String getResource() { return info.getResource(); }
    @Override public Long getThroughput() { return info.getThroughput(); }
    @Override public String getTitle() { return info.getTitle(); }
    @Override public Long getTotalBytes() { return info.getTotalBytes(); }
    @Override public Long getUploadTraffic() { return info.getUploadTraffic(); }
    @Override public String getUrlToParse() { return info.getUrlToParse(); }
    @Override public String getVideoCodec() { return info.getVideoCodec(); }
    @Override public Boolean isLive() { return info.isLive(); }
    @Override public void resetPlayhead() { info.resetPlayhead(); }
}
