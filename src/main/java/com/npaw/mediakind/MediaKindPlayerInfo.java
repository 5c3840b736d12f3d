/*
 * Holds the latest playback snapshot for the MediaKind player and serves it through the PlayerInfo
 * getters that the analytics library reads. Callers push values in through the setters as playback
 * changes, and each value sits in its own atomic holder, so writer and reader threads share no
 * lock. getPlayhead and getRendition each combine two stored values. getAdapterEntities rewrites
 * counters whose keys contain "Total" against a stored baseline. resetPlayerInfo captures those
 * counters as the new baseline before clearing the session fields, so counters read after a reset
 * start again from zero.
 */
package com.npaw.mediakind;

import android.util.Log;

import com.npaw.analytics.video.player.PlayerInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class MediaKindPlayerInfo implements PlayerInfo {

    /**
     * Log tag used by getAdapterEntities for its debug output.
     */
    private static final String TAG = "NPAW-MKUcgmsAdapter";

    /**
     * Fixed name reported by getPlayerName; no setter changes it and resetPlayerInfo leaves it as
     * is.
     */
    private final String playerName = "MediaKind";
    /**
     * Starts as "Unknown" and, unlike most fields, is not cleared by resetPlayerInfo, so a version
     * set once carries over across sessions.
     */
    private final AtomicReference<String> playerVersion = new AtomicReference<>("Unknown");
    private final AtomicReference<String> title = new AtomicReference<>(null);
    private final AtomicReference<String> resource = new AtomicReference<>(null);
    /**
     * Combined with bitrate in getRendition to build the rendition string.
     */
    private final AtomicReference<String> resolution = new AtomicReference<>(null);
    private final AtomicReference<String> householdId = new AtomicReference<>(null);
    /**
     * Numeric counters use primitive atomics, so they hold 0 rather than null after construction
     * or reset.
     */
    private final AtomicLong throughput = new AtomicLong(0);
    private final AtomicLong bitrate = new AtomicLong(0);
    private final AtomicReference<String> audioCodec = new AtomicReference<>(null);
    private final AtomicReference<String> videoCodec = new AtomicReference<>(null);
    private final AtomicBoolean live = new AtomicBoolean(false);
    private final AtomicReference<Double> framesPerSecond = new AtomicReference<>(null);
    private final AtomicInteger droppedFrames = new AtomicInteger(0);
    private final AtomicReference<Double> latency = new AtomicReference<>(null);
    private final AtomicReference<String> program = new AtomicReference<>(null);
    private final AtomicReference<String> urlToParse = new AtomicReference<>(null);
    /**
     * Reported by getTotalBytes; reset to 0 by resetPlayerInfo.
     */
    private final AtomicLong currentTotalBytes = new AtomicLong(0);
    private final AtomicReference<String> adResource = new AtomicReference<>(null);
    /**
     * Raw playhead from the player; getPlayhead reports it relative to startPlayheadInSeconds.
     */
    private final AtomicReference<Double> currentPlayheadInSeconds = new AtomicReference<>(null);
    /**
     * Offset subtracted from the raw playhead; null means the raw value is reported unchanged.
     */
    private final AtomicReference<Double> startPlayheadInSeconds = new AtomicReference<>(null);
    private final AtomicReference<Double> currentPlayrate = new AtomicReference<>(null);
    private final AtomicReference<Double> currentDuration = new AtomicReference<>(null);
    private final AtomicInteger packetLoss = new AtomicInteger(0);
    private final AtomicInteger packetSent = new AtomicInteger(0);
    private final AtomicLong cdnTraffic = new AtomicLong(0);
    private final AtomicLong p2pTraffic = new AtomicLong(0);
    private final AtomicLong uploadTraffic = new AtomicLong(0);
    private final AtomicBoolean isP2PEnabled = new AtomicBoolean(false);
    /**
     * Stored and returned by reference, so getMetrics hands back the same map the caller set.
     */
    private final AtomicReference<Map<Object, Object>> metrics = new AtomicReference<>(null);
    /**
     * Raw string entities as last passed to setAdapterEntities; getAdapterEntities never changes
     * this map and returns an adjusted copy instead.
     */
    private final AtomicReference<Map<String, String>> adapterEntities = new AtomicReference<>(null);
    
    /**
     * Numeric values of the "Total" entities captured at the last resetPlayerInfo, keyed like the
     * entities; null until a reset happens while entities are present.
     */
    private final AtomicReference<Map<String, Long>> cumulativeTotalsAtReset = new AtomicReference<>(null);

    /**
     * Plain flag kept for callers to record and check; only setErrorOrOutageSent and
     * resetPlayerInfo change it.
     */
    private final AtomicBoolean errorOrOutageSent = new AtomicBoolean(false);
    /**
     * Twenty free-form string slots, each null until set and cleared again by resetPlayerInfo.
     */
    private final AtomicReference<String> param1 = new AtomicReference<>(null);
    private final AtomicReference<String> param2 = new AtomicReference<>(null);
    private final AtomicReference<String> param3 = new AtomicReference<>(null);
    private final AtomicReference<String> param4 = new AtomicReference<>(null);
    private final AtomicReference<String> param5 = new AtomicReference<>(null);
    private final AtomicReference<String> param6 = new AtomicReference<>(null);
    private final AtomicReference<String> param7 = new AtomicReference<>(null);
    private final AtomicReference<String> param8 = new AtomicReference<>(null);
    private final AtomicReference<String> param9 = new AtomicReference<>(null);
    private final AtomicReference<String> param10 = new AtomicReference<>(null);
    private final AtomicReference<String> param11 = new AtomicReference<>(null);
    private final AtomicReference<String> param12 = new AtomicReference<>(null);
    private final AtomicReference<String> param13 = new AtomicReference<>(null);
    private final AtomicReference<String> param14 = new AtomicReference<>(null);
    private final AtomicReference<String> param15 = new AtomicReference<>(null);
    private final AtomicReference<String> param16 = new AtomicReference<>(null);
    private final AtomicReference<String> param17 = new AtomicReference<>(null);
    private final AtomicReference<String> param18 = new AtomicReference<>(null);
    private final AtomicReference<String> param19 = new AtomicReference<>(null);
    private final AtomicReference<String> param20 = new AtomicReference<>(null);

    @Override
    public String getAudioCodec() {
        return audioCodec.get();
    }

    @Override
    public Long getBitrate() {
        return bitrate.get();
    }

    @Override
    public Long getCdnTraffic() {
        return cdnTraffic.get();
    }

    @Override
    public Integer getDroppedFrames() {
        return droppedFrames.get();
    }

    @Override
    public Double getDuration() {
        // Same value as getCurrentDuration.
        return currentDuration.get();
    }

    @Override
    public Double getFramesPerSecond() {
        return framesPerSecond.get();
    }

    @Override
    public String getHouseholdId() {
        return householdId.get();
    }

    @Override
    public Boolean getIsP2PEnabled() {
        return isP2PEnabled.get();
    }

    @Override
    public Double getLatency() {
        return latency.get();
    }

    @Override
    public Map<?, ?> getMetrics() {
        return metrics.get();
    }

    @Override
    public Long getP2PTraffic() {
        return p2pTraffic.get();
    }

    @Override
    public Integer getPacketLoss() {
        return packetLoss.get();
    }

    @Override
    public Integer getPacketSent() {
        return packetSent.get();
    }

    @Override
    public Double getPlayRate() {
        return currentPlayrate.get();
    }

    @Override
    public String getPlayerName() {
        return playerName;    
    }

    @Override
    public String getPlayerVersion() {
        return playerVersion.get();
    }

    @Override
    public Double getPlayhead() {
        // The two values are read separately, so a concurrent update may pair a new current
        // playhead with an older start value.
        Double currentPlayhead = currentPlayheadInSeconds.get();
        Double startPlayhead = startPlayheadInSeconds.get();
        if (currentPlayhead == null) {
            return null;
        }
        // Example: current 125.0 and start 20.0 report 105.0; with no start set, 125.0 is returned
        // as is.
        if (startPlayhead != null) {
            return currentPlayhead - startPlayhead;
        }
        return currentPlayhead;
    }

    @Override
    public String getProgram() {
        return program.get();
    }

    @Override
    public String getRendition() {
        String res = resolution.get();
        Long bitr = bitrate.get();
        
        // Example: "1920x1080" with bitrate 3000000 gives "1920x1080@3000000"; with no resolution
        // only the bitrate text is returned, which is "0" after a reset.
        if (res == null) {
            return bitr == null ? null : bitr.toString();
        }
        
        return bitr == null ? res : res + "@" + bitr;
    }

    @Override
    public String getResource() {
        return resource.get();
    }

    @Override
    public Long getThroughput() {
        return throughput.get();
    }

    @Override
    public String getTitle() {
        return title.get();
    }

    @Override
    public Long getTotalBytes() {
        return currentTotalBytes.get();
    }

    @Override
    public Long getUploadTraffic() {
        return uploadTraffic.get();
    }

    @Override
    public String getUrlToParse() {
        return urlToParse.get();
    }

    @Override
    public String getVideoCodec() {
        return videoCodec.get();
    }

    @Override
    public Boolean isLive() {
        return live.get();
    }

    @Override
    public void resetPlayhead() {
        startPlayheadInSeconds.set(null);
        currentPlayheadInSeconds.set(null);
    }

    public String getAdResource() {
        return adResource.get();
    }
   
    /**
     * Returns adapter entities with Total values adjusted by subtracting cumulative totals at last reset.
     * 
     * This method applies offset subtraction for any entity containing "Total" in its key.
     * The offset is defined as: current_total - total_at_last_reset
     * 
     * @return Map containing adapter entities with adjusted Total values
     */
    public Map<String, String> getAdapterEntities() {
        // No entities stored means null is returned, not an empty map.
        Map<String, String> currentEntities = adapterEntities.get();
        if (currentEntities == null) {
            return null;
        }
        
        // Read once so the whole loop uses one baseline even if resetPlayerInfo swaps it
        // concurrently.
        Map<String, Long> resetTotals = cumulativeTotalsAtReset.get();
        // A fresh map is built on each call, so callers changing the result leave the stored
        // entities untouched.
        Map<String, String> adjustedEntities = new HashMap<>();
        
        // Process each entity and adjust Total values
        for (Map.Entry<String, String> entry : currentEntities.entrySet()) {
            String key = entry.getKey();
            String valueStr = entry.getValue();
            
            // Handle null values
            if (valueStr == null) {
                // Null values are passed through under their key without parsing.
                adjustedEntities.put(key, null);
                continue;
            }
            
            // Check if this entity key contains "Total" and try to parse as long
            if (key.contains("Total")) {
                try {
                    Long currentValue = Long.parseLong(valueStr);
                    
                    // Apply offset subtraction: current_value - reset_baseline
                    Long offsetValue = currentValue;
                    // Keys with no baseline, such as counters that first appeared after the last
                    // reset, are reported at their full value.
                    if (resetTotals != null && resetTotals.containsKey(key)) {
                        // Example: baseline "bytesTotal" 5000 and current "7500" gives "2500"; if
                        // the counter restarted below its baseline, the result is negative.
                        offsetValue = currentValue - resetTotals.get(key);
                    }
                    
                    adjustedEntities.put(key, String.valueOf(offsetValue));
                } catch (NumberFormatException e) {
                    // Not a valid long, keep original value
                    adjustedEntities.put(key, valueStr);
                }
            } else {
                // Not a Total entity, keep original value
                adjustedEntities.put(key, valueStr);
            }
        }
        
        // Logs the whole adjusted map at debug level on every call.
        Log.d(MediaKindPlayerInfo.TAG, "Returning adapter entities: " + adjustedEntities);
        return adjustedEntities;
    }
    
    public void setAdapterEntities(Map<String, String> newAdapterEntities) {
        // The map is stored by reference, so later changes the caller makes to it show up in
        // getAdapterEntities.
        adapterEntities.set(newAdapterEntities);
    }

    public Boolean isErrorOrOutageSent() {
        return errorOrOutageSent.get();
    }

    public Double getCurrentDuration() {
        // Same value getDuration returns.
        return currentDuration.get();
    }

    public Double getStartPlayheadInSeconds() {
        return startPlayheadInSeconds.get();
    }

    public Double getCurrentPlayheadInSeconds() {
        return currentPlayheadInSeconds.get();
    }

    public String getParam1() {
        return param1.get();
    }

    public String getParam2() {
        return param2.get();
    }

    public String getParam3() {
        return param3.get();
    }

    public String getParam4() {
        return param4.get();
    }

    public String getParam5() {
        return param5.get();
    }

    public String getParam6() {
        return param6.get();
    }

    public String getParam7() {
        return param7.get();
    }

    public String getParam8() {
        return param8.get();
    }

    public String getParam9() {
        return param9.get();
    }

    public String getParam10() {
        return param10.get();
    }

    public String getParam11() {
        return param11.get();
    }

    public String getParam12() {
        return param12.get();
    }

    public String getParam13() {
        return param13.get();
    }

    public String getParam14() {
        return param14.get();
    }

    public String getParam15() {
        return param15.get();
    }

    public String getParam16() {
        return param16.get();
    }

    public String getParam17() {
        return param17.get();
    }

    public String getParam18() {
        return param18.get();
    }

    public String getParam19() {
        return param19.get();
    }

    public String getParam20() {
        return param20.get();
    }

    public void setPlayerVersion(String newPlayerVersion) {
        playerVersion.set(newPlayerVersion);
    }

    public void setTitle(String newTitle) {
        title.set(newTitle);
    }

    public void setResource(String newResource) {
        resource.set(newResource);
    }

    public void setResolution(String newResolution) {
        resolution.set(newResolution);
    }

    public void setHouseholdId(String newHouseholdId) {
        householdId.set(newHouseholdId);
    }

    public void setThroughput(Long newThroughput) {
        // This and the other Long, Integer and Boolean setters for primitive atomics unbox their
        // argument, so a null argument throws NullPointerException instead of clearing the value.
        throughput.set(newThroughput);
    }

    public void setBitrate(Long newBitrate) {
        bitrate.set(newBitrate);
    }

    public void setAudioCodec(String newAudioCodec) {
        audioCodec.set(newAudioCodec);
    }

    public void setVideoCodec(String newVideoCodec) {
        videoCodec.set(newVideoCodec);
    }

    public void setLive(Boolean newLive) {
        live.set(newLive);
    }

    public void setFramesPerSecond(Double newFramesPerSecond) {
        framesPerSecond.set(newFramesPerSecond);
    }

    public void setDroppedFrames(Integer newDroppedFrames) {
        droppedFrames.set(newDroppedFrames);
    }

    public void setLatency(Double newLatency) {
        latency.set(newLatency);
    }

    public void setProgram(String newProgram) {
        program.set(newProgram);
    }

    public void setUrlToParse(String newUrlToParse) {
        urlToParse.set(newUrlToParse);
    }

    public void setCurrentTotalBytes(Long newCurrentTotalBytes) {
        currentTotalBytes.set(newCurrentTotalBytes);
    }

    public void setAdResource(String newAdResource) {
        adResource.set(newAdResource);
    }

    public void setCurrentPlayheadInSeconds(Double newCurrentPlayheadInSeconds) {
        // Together with setStartPlayheadInSeconds, decides what getPlayhead reports.
        currentPlayheadInSeconds.set(newCurrentPlayheadInSeconds);
    }

    public void setStartPlayheadInSeconds(Double newStartPlayheadInSeconds) {
        startPlayheadInSeconds.set(newStartPlayheadInSeconds);
    }

    public void setCurrentPlayrate(Double newCurrentPlayrate) {
        currentPlayrate.set(newCurrentPlayrate);
    }

    public void setCurrentDuration(Double newCurrentDuration) {
        currentDuration.set(newCurrentDuration);
    }

    public void setPacketLoss(Integer newPacketLoss) {
        packetLoss.set(newPacketLoss);
    }

    public void setPacketSent(Integer newPacketSent) {
        packetSent.set(newPacketSent);
    }

    public void setCdnTraffic(Long newCdnTraffic) {
        cdnTraffic.set(newCdnTraffic);
    }

    public void setP2PTraffic(Long newP2pTraffic) {
        p2pTraffic.set(newP2pTraffic);
    }

    public void setUploadTraffic(Long newUploadTraffic) {
        uploadTraffic.set(newUploadTraffic);
    }

    public void setIsP2PEnabled(Boolean newIsP2PEnabled) {
        isP2PEnabled.set(newIsP2PEnabled);
    }

    public void setMetrics(Map<Object, Object> newMetrics) {
        metrics.set(newMetrics);
    }

    public void setErrorOrOutageSent(Boolean newErrorOrOutageSent) {
        errorOrOutageSent.set(newErrorOrOutageSent);
    }

    /**
     * Setters for the custom parameters
     */
    public void setParam1(String param) { param1.set(param); }
    /**
     * Each setter replaces one slot; passing null clears it.
     */
    public void setParam2(String param) { param2.set(param); }
    public void setParam3(String param) { param3.set(param); }
    public void setParam4(String param) { param4.set(param); }
    public void setParam5(String param) { param5.set(param); }
    public void setParam6(String param) { param6.set(param); }
    public void setParam7(String param) { param7.set(param); }
    public void setParam8(String param) { param8.set(param); }
    public void setParam9(String param) { param9.set(param); }
    public void setParam10(String param) { param10.set(param); }
    public void setParam11(String param) { param11.set(param); }
    public void setParam12(String param) { param12.set(param); }
    public void setParam13(String param) { param13.set(param); }
    public void setParam14(String param) { param14.set(param); }
    public void setParam15(String param) { param15.set(param); }
    public void setParam16(String param) { param16.set(param); }
    public void setParam17(String param) { param17.set(param); }
    public void setParam18(String param) { param18.set(param); }
    public void setParam19(String param) { param19.set(param); }
    public void setParam20(String param) { param20.set(param); }

    /**
     * Resets the player info state to default values by preserving the current Total values as the new reset baseline,
     * so that only offsets from this new point are reported.
     * 
     * Future calls to getAdapterEntities() will return values offset by these baselines.
     */
    public void resetPlayerInfo() {
        // The baseline must be taken here, before adapterEntities is cleared below; done
        // afterwards it would find no entities and keep the old baseline.
        Map<String, String> currentEntities = adapterEntities.get();
        if (currentEntities != null) {
            // The new baseline replaces the old one entirely rather than merging, so a key missing
            // from the current entities loses its baseline.
            Map<String, Long> newCumulativeTotals = new HashMap<>();
            
            // Extract all entities that contain "Total" and store current values as baseline
            for (Map.Entry<String, String> entry : currentEntities.entrySet()) {
                String key = entry.getKey();
                if (key.contains("Total")) {
                    try {
                        // Long.parseLong throws NumberFormatException on null as well as on
                        // non-numeric text, so null values also drop out of the baseline.
                        Long value = Long.parseLong(entry.getValue());
                        newCumulativeTotals.put(key, value);
                    } catch (NumberFormatException e) {
                        // Ignore values that are not valid longs
                    }
                }
            }
            
            // If no entities were stored at reset time, this step is skipped and the previous
            // baseline stays in effect.
            cumulativeTotalsAtReset.set(newCumulativeTotals);
        }


        // playerName, playerVersion and the baseline just stored are the only state kept; every
        // other field returns to its initial value, one at a time, so a concurrent reader may see
        // a mix of old and cleared values.
        title.set(null);
        resource.set(null);
        resolution.set(null);
        householdId.set(null);
        throughput.set(0L);
        bitrate.set(0L);
        audioCodec.set(null);
        videoCodec.set(null);
        live.set(false);
        framesPerSecond.set(null);
        droppedFrames.set(0);
        latency.set(null);
        program.set(null);
        adResource.set(null);
        urlToParse.set(null);
        packetLoss.set(0);
        packetSent.set(0);
        currentPlayheadInSeconds.set(null);
        startPlayheadInSeconds.set(null);
        currentDuration.set(null);
        currentPlayrate.set(null);
        currentTotalBytes.set(0L);
        cdnTraffic.set(0L);
        p2pTraffic.set(0L);
        uploadTraffic.set(0L);
        isP2PEnabled.set(false);
        // Clearing entities makes getAdapterEntities return null until new entities are set; the
        // baseline stored above then applies to those.
        adapterEntities.set(null);
        metrics.set(null);
        errorOrOutageSent.set(false);
        param1.set(null);
        param2.set(null);
        param3.set(null);
        param4.set(null);
        param5.set(null);
        param6.set(null);
        param7.set(null);
        param8.set(null);
        param9.set(null);
        param10.set(null);
        param11.set(null);
        param12.set(null);
        param13.set(null);
        param14.set(null);
        param15.set(null);
        param16.set(null);
        param17.set(null);
        param18.set(null);
        param19.set(null);
        param20.set(null);
    }
}
