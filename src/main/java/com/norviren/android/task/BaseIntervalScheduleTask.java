/*
 * Base class for tasks that run on every Nth execution. The interval and a running execution count
 * are kept in the default SharedPreferences under keys made from the upper-cased task name, so
 * they last across instances and restarts. doEvery stores the interval and doFirst marks the
 * instance to run on its first execution. execute then updates the count and calls either doTask
 * or onNotYet. A nonzero BaseDateTimeScheduleTask.instanceCount leaves the count untouched and
 * changes what execute calls.
 */
package com.norviren.android.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norviren.android.NorvirenLogger;

/**
 * Provides base functionality that allows a task to be scheduled to occur with specified frequency.
 *
 */
public abstract class BaseIntervalScheduleTask {

	private static final String[] strings;

	// The strings are packed as chunks, each one preceded by its length; the first length is given.
	static {
		final String[] decoded = new String[3];
		final String packed = "";
		final int packedLength = packed.length();
		int start = 0;
		// The first chunk is 13 chars long.
		int chunkLength = '\r';
		int count = 0;

		while (start < packedLength) {
			decoded[count++] = decode(packed.substring(start, start + chunkLength));
			final int next = start + chunkLength;
			if (next >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(next);
			start = next + 1;
		}

		strings = decoded;
	}
	
	private Context context;
	/**
	 * Kept only in memory, so every new instance needs its own doFirst call.
	 */
	private boolean runFirst = false;
	private String intervalKey = strings[2];
	private String countKey = strings[1];
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	public BaseIntervalScheduleTask(final Context context, final String taskName) {
	    super();

		// Giving each task its own keys stops two tasks from sharing a count or an interval.
		this.countKey = String.format("%s%s", taskName.toUpperCase(), this.countKey);
		this.intervalKey = String.format("%s%s", taskName.toUpperCase(), this.intervalKey);
	    
    	int processFlag = BaseDateTimeScheduleTask.instanceCount;

    	this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// One editor is kept, and every write is committed through it.
		this.editor = preferences.edit();
		
		// With a nonzero counter, each construction flips the logger flag.
		if (processFlag != 0) {
		    NorvirenLogger.loggerInitialized = (!NorvirenLogger.loggerInitialized);
		}
	}

	// Strings are stored XOR-masked.
	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		int i = 0;

		do {
			final int mask;
			switch (i % 7) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 24;
					break;
				case 2:
					mask = 45;
					break;
				case 3:
					mask = 8;
					break;
				case 4:
					mask = 33;
					break;
				case 5:
					mask = 56;
					break;
				default:
					mask = 19;
					break;
			}
			chars[i] = (char) (mask ^ chars[i]);
			i++;
		} while (i < chars.length);

		return new String(chars).intern();
	}
	
	public boolean canDoTask() {
		final int interval = getInterval();
		// With interval 3, the counts 3, 6, 9 and so on run the task. An interval of 0, or one
		// never stored, never runs it.
		return (interval > 0 && getCount() % interval == 0);
	}
	
	public BaseIntervalScheduleTask doEvery(final int interval) {
		this.storeInterval(interval);
		
		return this;
	}
	
	public BaseIntervalScheduleTask doFirst() {
		this.runFirst = true;

		return this;
	}
	
	public abstract void doTask();

	public void execute() {
		final int processFlag = BaseDateTimeScheduleTask.instanceCount;

		if (processFlag == 0) {
			// A task marked to run first runs on its very first execution.
			if (this.runFirst && getCount() == 0) {
				incrementCount();
				doTask();
				return;
			}
			// The count cannot be larger than MAX_VALUE, so this fires exactly at MAX_VALUE.
			// Resetting before the increment makes the count 1 instead of overflowing to a
			// negative value.
			if (getCount() >= Integer.MAX_VALUE) {
				resetCount();
			}
			incrementCount();
			if (canDoTask()) {
				doTask();
				return;
			}
		} else if (this.runFirst) {
			// In this branch, onNotYet is still called after doTask.
			doTask();
		}
		onNotYet();
	}
	
	public Context getContext() {
		return this.context;
	}
	
	public int getInterval() {
		// Returns 0 when no interval is stored.
		return preferences.getInt(intervalKey, 0);
	}
	
	public SharedPreferences getPreferences() {
		return this.preferences;
	}
	
	public abstract void onNotYet();
	
	protected void resetCount() {
		setCount(0);
	}
	
	protected void storeInterval(final int interval) {
		// Zero and negative intervals are stored as 0, which turns the task off through canDoTask.
		final int newInterval = (interval > 0) ? interval : 0;

		editor.putInt(intervalKey, newInterval).commit();
	}
	
	protected int getCount() {
		return preferences.getInt(countKey, 0);
	}

	protected void setCount(final int newCount) {
		// Negative counts are ignored, and the stored value stays as it was.
		if (newCount >= 0) {
			editor.putInt(countKey, newCount).commit();
		}
	}
	
	protected void incrementCount() {
		setCount(getCount() + 1);
	}
}
