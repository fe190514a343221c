package com.brimebex.util;

/**
 * Billing helper; IabResult reads the text of a billing response code from it.
 */
public class IabHelper {

    private static final String[] RESPONSE_DESC = {
            "OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
            "Developer error", "Error", "Item already owned", "Item not owned"};

    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return code + ":" + RESPONSE_DESC[code];
        }
        return code + ":Unknown";
    }
}
