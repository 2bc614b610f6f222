/*
 * Per-class wrapper around Android Log that prefixes tags with "[rtc]" and filters by level.
 * getInstance caches one logger per class. Each logger's own level is ASSERT, which defers to the
 * static global level that setGlobalLevel changes for all loggers at once. Debug output is written
 * in 2048-character pieces.
 */
package com.zendavel.rtc.room;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class RtcLogger {
    private final String tag;
    // Log.ASSERT means this logger follows the global level
    private int level = Log.ASSERT;

    /**
     * Starting at ASSERT means nothing logs until setGlobalLevel lowers it.
     */
    private static int globalLevel = Log.ASSERT;
    private static final Map<Class<?>, RtcLogger> instances = new ConcurrentHashMap<>();

    private RtcLogger(String tag) {
        this.tag = tag;
    }

    public static RtcLogger getInstance(Class<?> cls) {
        // Double-checked insert under a lock, so concurrent first calls for one class still share
        // a single instance.
        if (!instances.containsKey(cls)) {
            synchronized (instances) {
                if (!instances.containsKey(cls)) {
                    instances.put(cls, new RtcLogger(cls.getSimpleName()));
                }
            }
        }

        return instances.get(cls);
    }

    public static void setGlobalLevel(int level) {
        RtcLogger.globalLevel = level;
    }

    private boolean isVerboseEnabled() {
        // Example: with global level DEBUG (3), verbose (2) is off while debug, warn and error are
        // on; a per-logger level below ASSERT would take precedence over the global one.
        return level <= Log.VERBOSE || ((level == Log.ASSERT) && (globalLevel <= Log.VERBOSE));
    }

    private boolean isDebugEnabled() {
        return level <= Log.DEBUG || ((level == Log.ASSERT) && (globalLevel <= Log.DEBUG));
    }

    private boolean isWarnEnabled() {
        return level <= Log.WARN || ((level == Log.ASSERT) && (globalLevel <= Log.WARN));
    }

    private boolean isErrorEnabled() {
        return level <= Log.ERROR || ((level == Log.ASSERT) && (globalLevel <= Log.ERROR));
    }

    public void debug(String message) {
        if (isDebugEnabled() == false) return;

        // Example: a 5000-character message logs as 2048, 2048 and 904 characters, and an empty
        // message logs nothing.
        int chunkSize = 2048;
        for (int i = 0; i < message.length(); i += chunkSize) {
            Log.d("[rtc]" + tag, message.substring(i, Math.min(message.length(), i + chunkSize)));
        }
    }

    /**
     * The tag parameter is not used; output carries this logger's own tag, exactly as debug does.
     */
    public void debugWithTag(String tag, String message) {
        if (isDebugEnabled() == false) return;

        int chunkSize = 2048;
        for (int i = 0; i < message.length(); i += chunkSize) {
            Log.d("[rtc]" + this.tag, message.substring(i, Math.min(message.length(), i + chunkSize)));
        }
    }

    public void verboseWithThrowable(String tag, String message, Throwable t)
    {
        if (isVerboseEnabled() == false) return;

        Log.v("[rtc]" + this.tag, message, t);
        // The trace is also written at warn level, gated only by the verbose check above.
        Log.w("[rtc]" + this.tag, Log.getStackTraceString(t));
    }

    public void error(String message, Throwable t) {
        if (isErrorEnabled() == false) return;

        Log.e("[rtc]" + tag, message, t);
        Log.e("[rtc]" + tag, Log.getStackTraceString(t));
    }

    public void warn(String message) {
        if (isWarnEnabled() == false) return;

        Log.w("[rtc]" + tag, message);
    }

    public void verboseTagged(String tag, String message) {
        if (isVerboseEnabled() == false) return;

        Log.v("[rtc]" + this.tag, message);
    }

    public void errorMessage(String message) {
        if (isErrorEnabled() == false) return;

        Log.e("[rtc]" + tag, message);
    }

    /**
     * label is not used; like verboseNamed and verboseTagged, output goes under this logger's tag.
     */
    public void verboseLabeled(String label, String message) {
        if (isVerboseEnabled() == false) return;

        Log.v("[rtc]" + tag, message);
    }

    public void verboseNamed(String name, String message) {
        if (isVerboseEnabled() == false) return;

        Log.v("[rtc]" + tag, message);
    }
}
