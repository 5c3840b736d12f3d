/*
 * Stand-in for the UCGMS player SDK's listener, which no registry serves: the callbacks that
 * MediaKindUCGMSAdapter handles.
 */
package com.ericsson.MediaFirstUC.tv.ucgms.sdk;

public interface IUcgmsManagerListener {
    void onChannelChanged();
    void onPlayerInitialized();
    void onAnalyticsDataPosted(String data);
    void onPlaybackStatePlaying();
    void OnFirstFrameRendered();
    void onPlaybackStateStopped();
    void onPlaybackStateBuffering();
    void onPlaybackStatePaused();
    void onPlaybackDurationChanged(int durationInSeconds);
    void onPlaybackPositionChanged(int positionInSeconds);
    void onBufferAvailable();
    void onError(int errorCode);
    void onPlaybackSpeedChanged(float playbackSpeed);
    void onInitLocalDVRFailed();
    void onBitrateChanged(int bitrate);
    void onDecoderStallCountChanged(int decoderStallCount);
    void onPlaybackResumedPositionChanged(int seconds);
    void onVideoFramesDropped(int videoFramesDropped);
    void onBytesTransferred(int bytesTransferred);
    void onTracksChanged(String tracksChangedString);
    void onWidevineDiagnosticsInfoChanged(String widevineDiagnostics);
}
