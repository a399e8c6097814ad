/*
 * Started service that runs one named task per start request. The intent action is the task name,
 * TaskFactory creates the task, and the intent extras become its parameters. The value returned
 * from onStartCommand sets the restart mode, and the static debugEnabled switch chooses a separate
 * path.
 */
package com.norviren.android.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.norviren.android.NorvirenLogger;
import com.norviren.android.task.ITask;
import com.norviren.android.task.TaskFactory;

public final class MeasurementService extends Service {
	
	public static boolean debugEnabled = false;
	
	public MeasurementService() {
		super();
	}

	private void runTask(final Bundle bundle, final String taskName) {
		// The factory may return null for a name it does not know, and then nothing runs.
		final ITask theTask = TaskFactory.get().createTask(this, taskName);
		
		if (theTask != null) {
			theTask.doTask(bundle);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning a null binder means clients cannot bind, so the service is used only through
		// start requests.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		final boolean debug = debugEnabled;
		int processFlag;
		
		if (debug || intent != null) {
			final boolean noAction = TextUtils.isEmpty(intent.getAction());
			if (debug) {
				// In debug mode, 1 or 0 is returned directly as the start mode value.
				processFlag = noAction ? 1 : 0;
			} else {
				// A start request with no action runs no task.
				if (!noAction) {
					final String taskName = intent.getAction();
					runTask(intent.getExtras(), taskName);
				}
				processFlag = Build.VERSION.SDK_INT;
			}
		} else {
			processFlag = Build.VERSION.SDK_INT;
		}

		if (!debug) {
			// Only below API 18: the service moves to the foreground with an empty notification,
			// and the deprecated onStart is also called.
			if (processFlag < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
		        startForeground(6677028, new Notification());
		        onStart(intent, startId);
			}
			
			// Outside debug mode the result is always START_STICKY, so the system recreates the
			// service after killing it.
			processFlag = Service.START_STICKY;
		}
		
		if (debug) {
			NorvirenLogger.loggerInitialized = !NorvirenLogger.loggerInitialized;
		}

        return processFlag;
    }
}
