/*
 * Base class for tasks that become due at a point in time stored in the default SharedPreferences.
 * The key is the upper-cased task name followed by a suffix from the string table. schedule sets
 * an amount and a Calendar field. nextTime stores the current time plus that amount. isOnTime
 * compares the current time with the stored time, and execute calls the subclass hook onDue or
 * onNotDue. The static instanceCount, which BaseIntervalScheduleTask also reads, changes both the
 * comparison and the execute path when it is nonzero.
 */
package com.norviren.android.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norviren.android.NorvirenLogger;
import com.norviren.android.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Provides base functionality that allows a task to be scheduled to occur with specified time frequency.
 *
 */
public abstract class BaseDateTimeScheduleTask {

	private static final String[] strings;

	/**
	 * Increased only by constructors that run while the logger flag is set. Any nonzero value
	 * sends execute straight to onNotDue.
	 */
	public static int instanceCount = 0;

	// The strings are packed as chunks, each one preceded by its length; the first length is given.
	static {
		final String[] decoded = new String[3];
		final String packed = "";
		final int packedLength = packed.length();
		int start = 0;
		// The first chunk is 10 chars long; each later length is read from the packed text.
		int chunkLength = '\n';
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
	 * Holds the bare suffix until the constructor puts the task name in front of it. For example,
	 * the name "sync" gives "SYNC" followed by the suffix.
	 */
	private String taskKey = strings[0];
	private int amount;
	private int timeUnit;
	/**
	 * The pattern comes from the string table. Only getNextTimeFormatted uses it.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(strings[1]);
	private SharedPreferences preferences;

	public BaseDateTimeScheduleTask(final Context context, final String taskName) {
		this.context = context;
		// A null taskName throws here.
		this.taskKey = String.format("%s%s", taskName.toUpperCase(), this.taskKey);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    if (NorvirenLogger.loggerInitialized) {
	    	++instanceCount;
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
					mask = 82;
					break;
				case 1:
					mask = 46;
					break;
				case 2:
					mask = 37;
					break;
				case 3:
					mask = 80;
					break;
				case 4:
					mask = 85;
					break;
				case 5:
					mask = 61;
					break;
				default:
					mask = 24;
					break;
			}
			chars[i] = (char) (mask ^ chars[i]);
			i++;
		} while (i < chars.length);

		return new String(chars).intern();
	}

	private Date computeNextTime() {
		// Time is counted from the moment nextTime is called, not from the previously stored time.
		final Date now = new Date();

		switch(timeUnit) {
			case Calendar.SECOND: {
				return DateUtils.addSeconds(now, amount);
			}
			case Calendar.MINUTE: {
				return DateUtils.addMinutes(now, amount);
			}
			case Calendar.HOUR: {
				return DateUtils.addHours(now, amount);
			}
			case Calendar.DATE: {
				return DateUtils.addDays(now, amount);
			}
		}
		
		// Any unit other than the four handled fields throws. This includes the default 0
		// (Calendar.ERA) when schedule was never called.
		throw new RuntimeException(strings[2]);
	}
	
	public void execute() {
		int processFlag = instanceCount;
		if (processFlag == 0) {
			// execute never calls nextTime, so the stored time moves forward only if onDue calls
			// it. Otherwise the task stays due.
			if (isOnTime()) {
				onDue();
				if (processFlag == 0) {
					return;
				}
			}
			onNotDue();
		} else {
			onNotDue();
		}
	}

	public Context getContext() {
		return context;
	}

	public Date getNextTime() {
		// When no time is stored, this returns the current time, while isOnTime treats a missing
		// value as 0 and so reports the task as due.
		return new Date(preferences.getLong(taskKey, (new Date()).getTime()));
	}

	public String getNextTimeFormatted() {
		return dateFormat.format(getNextTime());
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Returns the full preference key, not the name given to the constructor.
	 */
	public String getTaskName() {
		return taskKey;
	}
	
	public boolean isOnTime() {
		final int processFlag = instanceCount;

		final long nowTicks = (new Date()).getTime();
		final long futureTicks = preferences.getLong(taskKey, 0);
		
		int comparison = (nowTicks < futureTicks) ? -1 : (nowTicks == futureTicks) ? 0 : 1;
		
		if (processFlag == 0) {
			// With a zero counter, the task is due once now reaches the stored time. For example,
			// stored 1000 and now 1000 give 0, which becomes 1, so the result is true.
			comparison = (comparison >= 0) ? 1 : 0;
		}

		// With a nonzero counter, the raw -1, 0 or 1 is tested, so the task is due unless now
		// equals the stored time exactly.
		return (comparison & 1) != 0;
	}
	
	public void nextTime() {
		final Date futureTime = computeNextTime();
		
		// commit writes synchronously before the method returns.
		preferences.edit().putLong(taskKey, futureTime.getTime()).commit();
	}
	
	/**
	 * For example, schedule(6, Calendar.HOUR) makes nextTime store a time six hours ahead. The
	 * method returns this so calls can be chained.
	 */
	public BaseDateTimeScheduleTask schedule(final int interval, final int timePeriod) {
		this.amount = interval;
		this.timeUnit = timePeriod;

		return this;
	}
	
	protected abstract void onDue();
	
	protected abstract void onNotDue();
}
