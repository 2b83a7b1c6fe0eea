/*
 * Writes a message to the Android error log under a fixed tag.
 */
package com.gartadex.query.dian.utils;

import android.util.Log;

public class LogUnit {
    public static void out(String outStr) {
        Log.e("hust", outStr);
    }
}
