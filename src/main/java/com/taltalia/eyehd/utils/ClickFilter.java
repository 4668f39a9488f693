/*
 * Debounces clicks with one shared timestamp: a call within the interval of the last accepted one
 * returns true (drop).
 */
package com.taltalia.eyehd.utils;

public class ClickFilter {
	private static long lastClickTime = 0;
	public static final long INTERVAL = 500;

	public static boolean filter() {
		long current = System.currentTimeMillis();
		if (current - lastClickTime > INTERVAL) {
			lastClickTime = current;
			return false;
		}
		return true;
	}

	/**
	 * Both overloads share lastClickTime.
	 */
	public static boolean filter(long intervel) {
		long current = System.currentTimeMillis();
		if (current - lastClickTime > intervel) {
			lastClickTime = current;
			return false;
		}
		return true;
	}
}
