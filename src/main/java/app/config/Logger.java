/*
 * Each setter stores its flag and then logs the new value as "name = value" at debug level through
 * the static log method, which other callers can also use with a tag of their own.
 */
package app.config;

import android.content.Context;
import android.util.Log;

/**
 * Writes the SDK's messages to Android's log and keeps the iifb and qwcb flags that Config hands
 * on at construction and whenever they change.
 */
public class Logger {
    /**
     * The tag is the simple class name, "Logger", which the tests filter Android's log by.
     */
    private static final String tag = Logger.class.getSimpleName();
    private boolean iifb = false;
    private boolean qwcb = false;

    /**
     * Takes the Context as Config hands it on. Android's log needs none of it.
     */
    public Logger(Context context) {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public void setIifb(boolean iifb) {
        this.iifb = iifb;
        log(tag, "iifb = " + this.iifb);
    }

    public void setQwcb(boolean qwcb) {
        this.qwcb = qwcb;
        log(tag, "qwcb = " + this.qwcb);
    }
}
