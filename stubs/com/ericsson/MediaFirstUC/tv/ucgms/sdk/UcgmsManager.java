/*
 * Stand-in for the UCGMS player SDK's manager, which no registry serves. It plays no video: the
 * diagnostics JSON is what it was last given.
 */
package com.ericsson.MediaFirstUC.tv.ucgms.sdk;

public class UcgmsManager {
    private volatile String diagnosticsJson;

    public static String getBuildVersion() {
        return "stand-in";
    }

    public String getCompleteDiagnosticsJsonString() { return diagnosticsJson; }
    public void setCompleteDiagnosticsJsonString(String json) { diagnosticsJson = json; }
}
