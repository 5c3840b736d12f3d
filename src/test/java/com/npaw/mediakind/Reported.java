package com.npaw.mediakind;

import com.npaw.analytics.video.player.PlayerAdapter;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Reads what the adapters reported: the analytics stand-in's log lines. */
final class Reported {
    private Reported() {}

    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PlayerAdapter.TAG)) {
            events.add(item.msg);
        }
        return events;
    }

    /** The error events, each as its logged text. */
    static List<String> errors() {
        List<String> errors = new ArrayList<>();
        for (String event : events()) {
            if (event.startsWith("error ")) {
                errors.add(event);
            }
        }
        return errors;
    }
}
