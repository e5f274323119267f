package com.dorrovia.friggatrack.model;

/**
 * Server endpoints. url is set in the static block, and genUrl is never called from the code
 * shown.
 */
public final class Config {
    private static final String version = "api";
    private static final String url;

    static {
        // Changing this line changes both getDomain and getUrl; the system property friggatrack.url overrides the default.
        url = System.getProperty("friggatrack.url", "https://api.m.tracking.example:7608");
    }

    private static String genUrl(String vendor) {
        String url;
        switch (vendor) {
            case "dev":
                url = "http://172.16.22.82:3002";
                break;
            case "frigga":
                url = "https://api.m.tracking.example:7608";
                break;
            case "test":
                url = "http://test.api.m.trackco.example:30001";
                break;
            case "pre":
                url = "http://pre.trackco.example";
                break;
            case "native":
                url = "http://172.16.18.206:3000";
                break;
            default:
                url = "http://172.16.18.82:3000";
        }
        return url;
    }

    /**
     * This is the base URL plus "/api". Request paths such as "/wap/..." are added on to it by
     * callers.
     */
    static String getUrl() {
        return url + "/" + version;
    }

    /**
     * Returns the bare base URL, without the "/api" part.
     */
    public static String getDomain() {
        return url;
    }

    public static String getDefaultLanguage() {
        return "zh";
    }
}
