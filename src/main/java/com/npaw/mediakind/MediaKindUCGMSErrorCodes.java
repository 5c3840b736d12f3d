/*
 * Translates UCGMS numeric status codes 100 to 110 into a label that embeds the number and into a
 * human-readable description. Both are held in static maps filled once when the class loads.
 * Lookups of any other code fall back to fixed unknown-error strings.
 */
package com.npaw.mediakind;

import java.util.HashMap;
import java.util.Map;

public class MediaKindUCGMSErrorCodes {
    /**
     * Maps each code to its label; for example, 105 maps to UCGMS_STATUS_TUNE_FAILED (105). It
     * holds the same eleven codes as the description map.
     */
    private static final Map<Integer, String> ERROR_CODES_MAP = new HashMap<>();
    private static final Map<Integer, String> ERROR_DESCRIPTIONS_MAP;

    static {
        ERROR_CODES_MAP.put(100, "UCGMS_STATUS_FAIL (100)");
        ERROR_CODES_MAP.put(101, "UCGMS_STATUS_NOT_INITIALIZED (101)");
        ERROR_CODES_MAP.put(102, "UCGMS_STATUS_INVALID_PARAMETERS (102)");
        ERROR_CODES_MAP.put(103, "UCGMS_STATUS_INITIALIZE_FAILED (103)");
        ERROR_CODES_MAP.put(104, "UCGMS_STATUS_OPERATION_FAILED (104)");
        ERROR_CODES_MAP.put(105, "UCGMS_STATUS_TUNE_FAILED (105)");
        ERROR_CODES_MAP.put(106, "UCGMS_STATUS_NTP_FAILED (106)");
        ERROR_CODES_MAP.put(107, "UCGMS_STATUS_DECODING_FAILED (107)");
        ERROR_CODES_MAP.put(108, "UCGMS_STATUS_HTTP_CLIENT_ERROR (108)");
        ERROR_CODES_MAP.put(109, "UCGMS_STATUS_HTTP_SERVER_ERROR (109)");
        ERROR_CODES_MAP.put(110, "UCGMS_STATUS_HDCP_ERROR (110)");

        ERROR_DESCRIPTIONS_MAP = new HashMap<>();
        ERROR_DESCRIPTIONS_MAP.put(100, "Generic failure occurred (fatal error).");
        ERROR_DESCRIPTIONS_MAP.put(101, "Initialization was not performed.");
        ERROR_DESCRIPTIONS_MAP.put(102, "Parameter to function was not valid.");
        ERROR_DESCRIPTIONS_MAP.put(103, "Initialization failed.");
        ERROR_DESCRIPTIONS_MAP.put(104, "Requested operation has failed.");
        ERROR_DESCRIPTIONS_MAP.put(105, "Tune has failed.");
        ERROR_DESCRIPTIONS_MAP.put(106, "NTP failed.");
        ERROR_DESCRIPTIONS_MAP.put(107, "Decoding error.");
        ERROR_DESCRIPTIONS_MAP.put(108, "No network, invalid URL, HTTP timeout, or not enough space.");
        ERROR_DESCRIPTIONS_MAP.put(109, "Bad HTTP request, sending or receiving stops, or HTTP error.");
        ERROR_DESCRIPTIONS_MAP.put(110, "Connected HDMI cable or connected TV may be incompatible to play the HDCP enabled content.");
    }

    /**
     * The containsKey check guards the fallback, so a code such as 99 or 111 returns
     * UCGMS_UNKNOWN_ERROR instead of null.
     */
    public static String getErrorString(int errorCodes) {
        if (ERROR_CODES_MAP.containsKey(errorCodes)) {
            return ERROR_CODES_MAP.get(errorCodes);
        }
        return "UCGMS_UNKNOWN_ERROR";
    }

    /**
     * Same lookup against the description map; an unmapped code returns Unknown error description.
     */
    public static String getErrorDescription(int errorCodes) {
        if (ERROR_DESCRIPTIONS_MAP.containsKey(errorCodes)) {
            return ERROR_DESCRIPTIONS_MAP.get(errorCodes);
        }
        return "Unknown error description.";
    }

    /**
     * Returns a fresh HashMap copy, so changes made by the caller do not reach the static map that
     * getErrorDescription reads.
     */
    public static Map<Integer, String> getAllErrorDescriptions() {
        return new HashMap<>(ERROR_DESCRIPTIONS_MAP);
    }
}
