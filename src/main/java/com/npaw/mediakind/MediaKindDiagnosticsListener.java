package com.npaw.mediakind;

/**
 * Receives problems and entity changes reported from the MediaKind adapter side.
 */
public interface MediaKindDiagnosticsListener {

    /**
     * Triggered to notify an error
     *
     * @param type        Error type, indicate which kind of error is shown.
     * @param description Error description, what it happened.
     * @param details     Error details.
     */
    void onErrorDetected(String type, String description, String details);

    /**
     * Triggered when the adapter entities are updated
     */
    void onEntitiesUpdated();
}
