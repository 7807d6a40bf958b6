/*
 * Builds every server URL by concatenation each time it is asked, with nothing cached: the base,
 * then a fixed section, then the endpoint name.
 */
package com.braveto.lifestyleindex.utils;

/**
 * Server addresses. All of them are built on the base URL in the system property
 * "lifestyle.base_url", read at each call, so a change takes effect on the next request: the
 * account server lives under "account/", the lifestyle server under "lifestyle/" and the Retrofit
 * API under "api/v1/".
 */
public class Config {
    private static final String KEY_BASE_URL = "lifestyle.base_url";
    private static final String DEFAULT_BASE_URL = "https://api.lifestyle.example/";

    /**
     * The property is used as given, so it must end with "/" for the joins below; the default
     * does. For example, a base "B/" makes pin() return "B/account/pin" and getLifestyleUrl()
     * return "B/api/v1/".
     */
    private static String base() {
        return System.getProperty(KEY_BASE_URL, DEFAULT_BASE_URL);
    }

    private static String account(String name) {
        // The name is appended without encoding; every caller passes a fixed name.
        return base() + "account/" + name;
    }

    private static String lifestyle(String name) {
        return base() + "lifestyle/" + name;
    }

    /**
     * Base URL of the Retrofit API (RetroJson).
     */
    public static String getLifestyleUrl() {
        // Retrofit rejects a base URL that does not end in "/"; this one always ends with
        // "api/v1/".
        return base() + "api/v1/";
    }

    /* account server */

    public static String registration() {
        return account("registration");
    }

    public static String pin() {
        return account("pin");
    }

    public static String resend_pin() {
        return account("resend_pin");
    }

    public static String getFriend() {
        return account("getFriend");
    }

    /* lifestyle server */

    public static String register_with_seedmorn() {
        return lifestyle("register_with_seedmorn");
    }

    public static String request_life_style_index() {
        return lifestyle("request_life_style_index");
    }

    public static String allvalues_lf() {
        return lifestyle("allvalues_lf");
    }

    public static String history_allvalues_lf() {
        return lifestyle("history_allvalues_lf");
    }

    public static String hourly_3() {
        return lifestyle("hourly_3");
    }

    public static String reset_index() {
        return lifestyle("reset_index");
    }

    public static String self_data() {
        return lifestyle("self_data");
    }

    public static String check_status() {
        return lifestyle("check_status");
    }

    public static String accept_reject() {
        return lifestyle("accept_reject");
    }

    public static String delete_challenge() {
        return lifestyle("delete_challenge");
    }

    public static String addfriend() {
        return lifestyle("addfriend");
    }
}
