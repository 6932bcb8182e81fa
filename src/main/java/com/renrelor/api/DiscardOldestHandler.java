/*
 * When the executor rejects a task and is not shut down, it removes one queued task to make room.
 * If that task is a RequestQueue.QueuedRequest, it fails it with ServerException 3003, then
 * resubmits the rejected task. After shutdown, the rejected task is dropped without error.
 */
package com.renrelor.api;

import com.renrelor.error.ServerException;
import com.renrelor.signing.RequestQueue;

import java.util.PriorityQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class DiscardOldestHandler implements RejectedExecutionHandler {
	
	@Override
	public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		if (!executor.isShutdown()) {
			Runnable task = null;
			if ((executor.getQueue() instanceof PriorityBlockingQueue) || (executor.getQueue() instanceof PriorityQueue)) {
				// PriorityQueue and PriorityBlockingQueue iterators follow no particular order, so
				// this takes the last element the iterator yields.
				for (Runnable item : executor.getQueue()) {
					task = item;
				}
				if (task != null) {
					executor.getQueue().remove(task);
				}
			} else {
				// Other queues give up their head.
				task = executor.getQueue().poll();
			}
			if (task != null && task instanceof RequestQueue.QueuedRequest) {
				((RequestQueue.QueuedRequest) task).getRequest().fail(new ServerException(3003, null));
			}
			// execute can be rejected again, which calls this handler once more.
			executor.execute(r);
		}
	}
}
