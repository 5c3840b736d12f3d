/*
 * Known codes give a name with the number in brackets plus a description. Unknown codes give a
 * fixed name without a number and a fixed description.
 */
package com.npaw.mediakind;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MediaKindUCGMSErrorCodesTest {

    @Test
    public void knownAndUnknownCodes() {
        assertEquals("UCGMS_STATUS_TUNE_FAILED (105)", MediaKindUCGMSErrorCodes.getErrorString(105));
        assertEquals("Tune has failed.", MediaKindUCGMSErrorCodes.getErrorDescription(105));
        assertEquals("UCGMS_UNKNOWN_ERROR", MediaKindUCGMSErrorCodes.getErrorString(999));
        assertEquals("Unknown error description.", MediaKindUCGMSErrorCodes.getErrorDescription(999));
    }
}
