package com.drarovik.burn.utils;

public class EmptyUtils {

    public static boolean isEmpty(Object o) {
        return StringUtils2.isEmpty(o);
    }
}
