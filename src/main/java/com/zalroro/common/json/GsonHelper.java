/*
 * Lazily builds one shared Gson that applies GsonExclusionStrategy and allows NaN and infinite
 * values in output; getGson creates it under LockObj on the first call and returns it afterwards.
 */
package com.zalroro.common.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {

    private static Gson gson;
    private static final Object LockObj = new Object();

    public static Gson getGson(){
        if (null == gson) {
            synchronized (LockObj) {// double lock
                if (null == gson) {
                    gson = new GsonBuilder().setExclusionStrategies(
                        new GsonExclusionStrategy()).serializeSpecialFloatingPointValues().create();
                }
            }
        }
        return gson;
    }
}
