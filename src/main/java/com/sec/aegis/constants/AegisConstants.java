package com.sec.aegis.constants;

/**
 * Unlike the timeouts and providers, referrerValue, defaultInstallType, entryType and category
 * are non-final, so any caller may reassign them.
 */
public class AegisConstants {
    public static final Integer connectTimeout;
    public static final Integer readTimeout;


    static {
            connectTimeout = 90;
            readTimeout = 90;
    }

    public static String referrerValue = "";
    public static String defaultInstallType = "ORGANIC";
    public static String entryType = "";
    public static String category = "";

    // Section and entry point of the lifecycle events
    public static final String PRIMARY_PROVIDER = "Lifecycle";
    public static final String SECONDARY_PROVIDER = "Automatic";

    public enum RequestType {
        CONFIG_REQ,
        PAYLOAD_REQ
    }




}
