/*
 * Process-wide background executor reached through a lazily created singleton.
 */
package com.zalroro.qyxh.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池（全局唯一）
 * One worker thread runs the tasks in the order they were added, so the upload counters in
 * BaseActivity are only ever touched by one pool thread.
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;

	private ExecutorService executorService;

	private ThreadPoolManager() {
		// A single thread with an unbounded queue: tasks never run in parallel, and a slow task
		// delays all later ones.
		executorService = Executors.newSingleThreadExecutor();
	}

	/**
	 * Synchronized, so only one executor is ever built.
	 */
	public synchronized static ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/**
	 * 添加后台任务
	 */
	public void addTask(Runnable runnable) {
		executorService.execute(runnable);
	}
}
