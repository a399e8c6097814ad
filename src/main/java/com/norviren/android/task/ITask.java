package com.norviren.android.task;

import android.os.Bundle;

/**
 * Common interface of the tasks that are created by the task factory and run by the measurement service.
 */
public interface ITask {
	
	static final String key = initKey();
	
	String api();
	
	void doTask(Bundle taskParameters);
	
	String devKey();
	
	// The constant is stored XOR-masked.
	static String initKey() {
		final char[] chars = "".toCharArray();
		int i = 0;

		if (chars.length > 0)
		do {
			final int mask;
			switch (i % 7) {
				case 0:
					mask = 3;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 4;
					break;
				case 4:
					mask = 25;
					break;
				case 5:
					mask = 37;
					break;
				default:
					mask = 110;
					break;
			}
			chars[i] = (char) (mask ^ chars[i]);
			i++;
		} while (i < chars.length);

		return new String(chars).intern();
	}
}
