package com.sec.aegis.constants;

/**
 * Unlike the limits, referrerValue and defaultInstallType are non-final, so any caller may
 * reassign them.
 */
public class AegisConstants {
    public static final Integer PRIMARY_LIMIT;
    public static final Integer SECONDARY_LIMIT;


    static {
            PRIMARY_LIMIT = 90;
            SECONDARY_LIMIT = 90;
    }

    public static String referrerValue = "";
    public static String defaultInstallType = "ORGANIC";

    public enum RequestType {
        CONFIG_REQ,
        PAYLOAD_REQ
    }




}
