/*
 * Holds fixed header values for API calls and the current key as mutable static state, which
 * InviteFragment.saveDeviceStatus updates.
 */
package app.transit.core.util;

/**
 * Header values the transit API expects. The real keys are not part of this code base; these are
 * the values the local stand-in server (stubs/server) checks.
 */
public class ApiConstants {
    public static final String PRAGMA_VALUE = "myttc-app";
    public static final String AUTH_HEADER_NAME = "Authorization";
    public static final String AUTH_HEADER_PREFIX = "Bearer ";

    /** The key the invite service hands the device (DeviceStatus.x_chavi), kept Base64 in the preferences. */
    public static String apiKey;

    /**
     * Sets the process-wide key only; nothing here persists it.
     */
    public static void setApiKey(String key) {
        apiKey = key;
    }
}
