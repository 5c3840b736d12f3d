/*
 * Stand-in for the analytics SDK's PlayerInfo, which no registry serves: the getters that
 * MediaKindPlayerInfo overrides, and resetPlayhead.
 */
package com.npaw.analytics.video.player;

import java.util.Map;

public interface PlayerInfo {
    String getAudioCodec();
    Long getBitrate();
    Long getCdnTraffic();
    Integer getDroppedFrames();
    Double getDuration();
    Double getFramesPerSecond();
    String getHouseholdId();
    Boolean getIsP2PEnabled();
    Double getLatency();
    Map<?, ?> getMetrics();
    Long getP2PTraffic();
    Integer getPacketLoss();
    Integer getPacketSent();
    Double getPlayRate();
    String getPlayerName();
    String getPlayerVersion();
    Double getPlayhead();
    String getProgram();
    String getRendition();
    String getResource();
    Long getThroughput();
    String getTitle();
    Long getTotalBytes();
    Long getUploadTraffic();
    String getUrlToParse();
    String getVideoCodec();
    Boolean isLive();
    void resetPlayhead();
}
