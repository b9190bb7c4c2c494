/*
 * Gson exclusion rule driven only by the GsonExclude annotation.
 */
package com.zalroro.common.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Skips the fields marked with {@link GsonExclude}.
 */
public class GsonExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Any field carrying the annotation is skipped, whatever its type or declaring class.
        return f.getAnnotation(GsonExclude.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // No whole class is ever skipped.
        return false;
    }
}
