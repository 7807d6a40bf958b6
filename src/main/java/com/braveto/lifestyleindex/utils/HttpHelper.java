/*
 * Builds the small form maps that the account requests post. E-mail overloads give one "email"
 * key, and phone overloads give "phone" and "prefix". Each call returns a new HashMap, so the
 * caller may add more keys, e.g. through HttpTask.add(Map).
 */
package com.braveto.lifestyleindex.utils;

import java.util.HashMap;

/**
 * Form values of the account server requests. A phone number goes with its country prefix in the
 * "00" form, e.g. "0039".
 */
public class HttpHelper {

    public static HashMap<String, String> login(String email) {
        return map("email", email);
    }

    /**
     * For example, login("123", "0039") gives phone=123 and prefix=0039.
     */
    public static HashMap<String, String> login(String phone, String prefix) {
        return phone(phone, prefix);
    }

    public static HashMap<String, String> pin(String pin) {
        return map("pin", pin);
    }

    public static HashMap<String, String> resend_pin(String email) {
        return map("email", email);
    }

    public static HashMap<String, String> resend_pin(String phone, String prefix) {
        return phone(phone, prefix);
    }

    public static HashMap<String, String> addfriend(String email) {
        return map("email", email);
    }

    public static HashMap<String, String> addfriend(String phone, String prefix) {
        return phone(phone, prefix);
    }

    /**
     * Values go in unchanged; a null stays null, and HttpPostClient posts it as the text "null".
     */
    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static HashMap<String, String> phone(String phone, String prefix) {
        HashMap<String, String> map = map("phone", phone);
        map.put("prefix", prefix);
        return map;
    }
}
