/*
 * Static front end that hands request tasks and other runnables to ThreadPoolManager's long pool.
 * addTaskSubmit also returns the Future, and remove passes a runnable to the pool's remove.
 */
package cn.alrarex.app.biz.net;

import cn.alrarex.app.manger.ThreadPoolManager;

import java.util.concurrent.Future;

public class RequestExecutor {


	/**
	 * 添加任务
	 *
	 * @param runnable
	 */
	public static void addTask(RequestTask runnable) {
		ThreadPoolManager.getLongPool().execute(runnable);
	}

	/**
	 * 添加任务
	 *
	 * @param runnable
	 */
	public static void addTask(Runnable runnable) {
		ThreadPoolManager.getLongPool().execute(runnable);
	}

	public static Future<?> addTaskSubmit(RequestTask runnable){
		return ThreadPoolManager.getLongPool().submit(runnable);
	}

	/**
	 * 移除任务
	 *
	 * @param runnable
	 */
	public static void remove(Runnable runnable) {
		ThreadPoolManager.getLongPool().remove(runnable);
	}

}
