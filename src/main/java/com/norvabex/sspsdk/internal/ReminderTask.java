/*
 * Base for a reminder about one app package. It holds an id, the app name and package, an interval
 * defaulting to 60000 ms, an index starting at 0 and a message, and leaves execute() to
 * subclasses.
 */
package com.norvabex.sspsdk.internal;

public abstract class ReminderTask {

    public final int id;
    public final String appName;
    public final String packageName;

    public int intervalMs;
    public int index;
    public String message;

    public ReminderTask(int id, String appName, String packageName) {
        this.intervalMs = 60 * 1000;
        this.index = 0;
        this.appName = appName;
        this.packageName = packageName;
        this.id = id;
    }

    public abstract boolean execute();

    @Override
    public final String toString() {
        // Includes only the index, app name and package, leaving out the id, interval and message.
        return "ReminderTask{" +
                "mIndex=" + index +
                ", mAppName='" + appName + '\'' +
                ", mPackageName='" + packageName + '\'' +
                '}';
    }
}
