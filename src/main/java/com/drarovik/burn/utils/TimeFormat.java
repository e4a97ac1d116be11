/*
 * Formats a count of seconds as zero-padded hours, minutes and seconds; for example, 3725 gives
 * 01:02:05.
 */
package com.drarovik.burn.utils;

import java.util.Locale;

public class TimeFormat {

    /** 秒数格式化为 时:分:秒 */
    public static String formatTime(long seconds) {
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
