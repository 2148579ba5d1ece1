package com.zs.net.soap;

import android.content.Context;

/**
 * soap 任务管理类
 */
public class SoapManager {

	private SoapClient client = null ;
	/**
	 * Lazily created singleton with no synchronization; the first caller's context is kept for the
	 * life of the process.
	 */
	private static SoapManager instance ;
	
	private SoapManager(Context context){

		client = new SoapClient(context) ;
	}

	/**
	 * Later calls ignore their context argument once the instance exists.
	 */
	public static SoapManager getInstance(Context context) {
		if (instance == null) {
			instance = new SoapManager(context) ;
		}
		
		return instance ;
	}

	/**
	 * 
	 * @param url
	 *            请求的soap服务地址
	 * @param namespace
	 *            命名空间
	 * @param methodName
	 *            方法名
	 * @param params
	 *            请求参数
	 * @param callback
	 *            请求返回结果
	 */
	public void send(String url, String namespace, String methodName, RequestParams params,SoapClient.SoapCallback callback) {
		 client.send(url,namespace, methodName, params, callback);
	}

	/**
	 * 设置连接超时时间
	 * @param millis
	 *            毫秒
	 */
	public void setTimeout(int millis) {
		client.setTimeout(millis);
	}
}
