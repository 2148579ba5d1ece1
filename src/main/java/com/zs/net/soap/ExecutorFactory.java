/*
 * Each call returns a new cached pool, which reuses idle threads and creates new ones when all are
 * busy.
 */
package com.zs.net.soap;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 为 SoapClient 创建执行请求的线程池
 */
public class ExecutorFactory {

	public static Executor create() {
		return Executors.newCachedThreadPool();
	}
}
