/*
 * Forwards every ImcManagerListener callback to each registered listener in turn, so several
 * listeners, such as the analytics adapter, can share the single listener an ImcManager accepts.
 * Each callback runs a for-each loop over the same list, in the order listeners were added,
 * passing the arguments through unchanged. The list is a plain ArrayList with no locking, so calls
 * are expected to come from one thread.
 */
package com.npaw.mediakind;

import android.view.SurfaceView;

import com.azuki.android.imc.ImcManagerListener;

import java.util.ArrayList;
import java.util.List;

public class MediaKindUMCCompositeListener implements ImcManagerListener {

    /**
     * Duplicates are allowed and each copy receives every callback; adding or removing a listener
     * from inside a callback can throw ConcurrentModificationException or skip listeners.
     */
    final private List<ImcManagerListener> listeners = new ArrayList<>();

    public void addListener(ImcManagerListener list) {
        listeners.add(list);
    }
    /**
     * Removes only the first matching entry, found by equals; removing a listener that is not
     * present does nothing.
     */
    public void removeListener(ImcManagerListener list) { listeners.remove(list); }

    @Override
    public void onDeviceRegistered() {
        for (ImcManagerListener list : listeners) {
            list.onDeviceRegistered();
        }
    }

    @Override
    public void onInitCompleted() {
        for (ImcManagerListener list : listeners) {
            list.onInitCompleted();
        }
    }

    @Override
    public void onInfo(int messageCode, Object extraData, Object context) {
        // A listener that throws stops the loop, so the listeners after it miss that callback;
        // this holds for every method here.
        for (ImcManagerListener list : listeners) {
            list.onInfo(messageCode, extraData, context);
        }
    }

    @Override
    public void onPlayReady() {
        for (ImcManagerListener list : listeners) {
            list.onPlayReady();
        }
    }

    @Override
    public void onStateChanged(int state) {
        // State codes are passed through unfiltered; each listener applies its own interpretation.
        for (ImcManagerListener list : listeners) {
            list.onStateChanged(state);
        }
    }

    @Override
    public void onBitrateChanged(int bitrateKBps) {
        for (ImcManagerListener list : listeners) {
            list.onBitrateChanged(bitrateKBps);
        }
    }

    @Override
    public void onMediaTypeChanged(int mediaType) {
        for (ImcManagerListener list : listeners) {
            list.onMediaTypeChanged(mediaType);
        }
    }

    @Override
    public void onMarkerFound(String markerXml) {
        for (ImcManagerListener list : listeners) {
            list.onMarkerFound(markerXml);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg, String details) {
        for (ImcManagerListener list : listeners) {
            list.onError(errorCode, errorMsg, details);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        for (ImcManagerListener list : listeners) {
            list.onError(errorCode, errorMsg);
        }
    }

    @Override
    public void onUserMediaCallError(int errorCode, String errorMsg) {
        for (ImcManagerListener list : listeners) {
            list.onUserMediaCallError(errorCode, errorMsg);
        }
    }

    @Override
    public void onSuccess(String msg) {
        for (ImcManagerListener list : listeners) {
            list.onSuccess(msg);
        }
    }

    @Override
    public void onSurfaceViewCreated(SurfaceView view) {
        // A null view is forwarded as is, leaving null handling to each listener.
        for (ImcManagerListener list : listeners) {
            list.onSurfaceViewCreated(view);
        }
    }

    @Override
    public void onMdsToken(String token, long expiration) {
        for (ImcManagerListener list : listeners) {
            list.onMdsToken(token, expiration);
        }
    }

    @Override
    public void onMdsTokenError(int errCode, String token) {
        for (ImcManagerListener list : listeners) {
            list.onMdsTokenError(errCode, token);
        }
    }

    @Override
    public void onOutOfHomeBlockedChanged(boolean blocked) {
        for (ImcManagerListener list : listeners) {
            list.onOutOfHomeBlockedChanged(blocked);
        }
    }

    @Override
    public void onRecordPlaybackTuneData(String tuneDataString) {
        for (ImcManagerListener list : listeners) {
            list.onRecordPlaybackTuneData(tuneDataString);
        }
    }
}
