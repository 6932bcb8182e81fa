/*
 * Base task for priority executors; priority defaults to 0, and compareTo sorts larger values
 * ahead.
 */
package com.renrelor.api;

public abstract class PriorityTask implements Comparable, Runnable {
	
	private int priority = 0;
	
	public PriorityTask() {
	}
	
	public PriorityTask(int priority) {
		this.priority = priority;
	}
	
	// Order higher priorities first
	public int compareTo(Object another) {
		// For example, with this at 2 and the other at 5 it returns 3, so the other task sorts
		// first.
		return ((PriorityTask) another).priority - this.priority;
	}
}
