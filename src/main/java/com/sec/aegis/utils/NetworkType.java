package com.sec.aegis.utils;

/**
 * Network types as the config names them: NetWorkTypeToSendAnalytics holds one of these names.
 */
public enum NetworkType {
    NETWORK_WIFI("wifi"),
    NETWORK_MOBILE("mobile"),
    NETWORK_NONE("none"),
    NETWORK_ALWAYS("always");

    private String name;

    NetworkType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
