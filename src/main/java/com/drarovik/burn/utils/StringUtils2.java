/*
 * Tests emptiness across types: null, a zero-length CharSequence and an empty Collection are
 * empty, while arrays and maps never are.
 */
package com.drarovik.burn.utils;

import java.util.Collection;

public class StringUtils2 {

    /** null、空字符串、空集合为空；其他对象都不为空 */
    public static boolean isEmpty(Object o) {
        if (o == null) return true;
        if (o instanceof CharSequence) return ((CharSequence) o).length() == 0;
        if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
        return false;
    }
}
