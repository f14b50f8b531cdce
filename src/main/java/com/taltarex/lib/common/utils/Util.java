/*
 * Shares one Gson instance across the app through getGsonIns.
 */
package com.taltarex.lib.common.utils;

import com.google.gson.Gson;

public class Util {

    private static final Gson gson = new Gson();

    public static Gson getGsonIns() {
        return gson;
    }
}
