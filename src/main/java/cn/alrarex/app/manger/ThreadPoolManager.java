/*
 * Lazily creates one shared executor; the method is synchronized so that concurrent first calls
 * still create only one pool.
 */
package cn.alrarex.app.manger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理：网络请求等耗时任务都在 long 池里执行
 */
public class ThreadPoolManager {

	private static ThreadPoolExecutor mLongPool;

	/**
	 * 耗时任务的线程池（5 个线程，多出的任务排队）
	 */
	public static synchronized ThreadPoolExecutor getLongPool() {
		if (mLongPool == null) {
			// Core and maximum size are both 5 and the queue is unbounded, so queued tasks wait
			// rather than start a sixth thread.
			mLongPool = new ThreadPoolExecutor(5, 5, 5000L, TimeUnit.MILLISECONDS,
					new LinkedBlockingQueue<Runnable>());
		}
		return mLongPool;
	}
}
