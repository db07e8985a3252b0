// Stand-in for the Analytics Logger: the level is accepted and ignored.
package com.google.android.gms.analytics;

public final class Logger {

    public enum LogLevel { VERBOSE }

    public void setLogLevel(LogLevel level) { }
}
