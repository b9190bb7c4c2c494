/*
 * A null-tolerant emptiness check, so callers need no separate null test.
 */
package com.zalroro.qyxh.utils;

import java.util.List;

public class ListUtil {

    /**
     * @return true for null or an empty list
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
