/*
 * Stand-in for the UMC player SDK's listener, which no registry serves: the callbacks that
 * MediaKindUMCCompositeListener passes on.
 */
package com.azuki.android.imc;

import android.view.SurfaceView;

public interface ImcManagerListener {
    void onDeviceRegistered();
    void onInitCompleted();
    void onInfo(int messageCode, Object extraData, Object context);
    void onPlayReady();
    void onStateChanged(int state);
    void onBitrateChanged(int bitrateKBps);
    void onMediaTypeChanged(int mediaType);
    void onMarkerFound(String markerXml);
    void onError(int errorCode, String errorMsg, String details);
    void onError(int errorCode, String errorMsg);
    void onUserMediaCallError(int errorCode, String errorMsg);
    void onSuccess(String msg);
    void onSurfaceViewCreated(SurfaceView view);
    void onMdsToken(String token, long expiration);
    void onMdsTokenError(int errCode, String token);
    void onOutOfHomeBlockedChanged(boolean blocked);
    void onRecordPlaybackTuneData(String tuneDataString);
}
