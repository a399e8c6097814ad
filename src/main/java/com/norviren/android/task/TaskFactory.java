package com.norviren.android.task;

import android.content.Context;

/**
 * Creates the task that runs a service action. InstallReferrerTask is the one task the SDK holds;
 * its action names are in the hidden tables, so every action runs it. Written to fill the gap.
 */
public final class TaskFactory {
    private static final TaskFactory instance = new TaskFactory();

    private TaskFactory() {
    }

    public static TaskFactory get() {
        return instance;
    }

    public ITask createTask(Context context, String action) {
        return new InstallReferrerTask(context);
    }
}
