/*
 * Caches one logger per class and writes Android log lines tagged "[call]" plus the class's simple
 * name. Each logger's level is fixed when the logger is created: WARN when the server environment
 * is "prod", VERBOSE otherwise.
 */
package call;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

class CallLogger {

    private final static int globalLevel = Log.ASSERT;

    private final static Map<Class<?>, CallLogger> instances = new ConcurrentHashMap<>();

    private final String tag;
    private final int level = ServerEnvironment.getEnvironment().equals("prod") ? Log.WARN : Log.VERBOSE;

    private CallLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Double-checked: the lock is taken only on a miss, and the second containsKey keeps two
     * threads from both creating a logger for the same class.
     */
    public static CallLogger getInstance(Class<?> clazz) {
        if (!instances.containsKey(clazz)) {
            synchronized (instances) {
                if (!instances.containsKey(clazz)) {
                    instances.put(clazz, new CallLogger(clazz.getSimpleName()));
                }
            }
        }

        return instances.get(clazz);
    }

    private boolean isDebugEnabled() {
        // Android levels rise from VERBOSE to ASSERT, so in "prod" the level is WARN, which is
        // above DEBUG and below ERROR: debug lines are dropped and errors are kept.
        return level <= Log.DEBUG || (level == Log.ASSERT && globalLevel <= Log.DEBUG);
    }

    private boolean isErrorEnabled() {
        return level <= Log.ERROR || (level == Log.ASSERT && globalLevel <= Log.ERROR);
    }

    private boolean isWarnEnabled() {
        return level <= Log.WARN || (level == Log.ASSERT && globalLevel <= Log.WARN);
    }

    public void logDebug(String message) {
        if (isDebugEnabled()) {
            Log.d("[call]" + tag, message);
        }
    }

    public void logError(String message) {
        if (isErrorEnabled()) {
            Log.e("[call]" + tag, message);
        }
    }

    public void logErrorWithStack(String message, Throwable e) {
        if (isErrorEnabled()) {
            // The throwable is logged twice, once attached to the message and once as its full
            // stack-trace string.
            Log.e("[call]" + tag, message, e);
            Log.e("[call]" + tag, Log.getStackTraceString(e));
        }
    }

    public void logWarn(String message) {
        if (isWarnEnabled()) {
            Log.w("[call]" + tag, message);
        }
    }
}
