/*
 * Sends SOAP calls built with ksoap2: send checks for a network and, if there is one, runs invoke
 * on a shared executor. invoke packs the parameters into a SoapObject, posts it over HTTP and
 * reports the envelope or the exception to the callback. Without a network, send shows a toast and
 * calls onFailure on the caller's thread; otherwise the callbacks run on the executor's thread.
 */
package com.zs.net.soap;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import com.zs.aicolorc.UpdateChecker;

/**
 * Soap Client.
 *
 */
public class SoapClient {
	
	/**
	 * context and executor are static, so each new SoapClient replaces them for every instance.
	 */
	private static Context context;
	private boolean envelopeFlag = true;
	private RequestParams params=null;
	public  static  Executor executor=null;
	/**
	 * Milliseconds, handed to HttpTransportSE when each request is built, so setTimeout affects
	 * later calls only.
	 */
	private int timeout = 10000; // 网络超时设置
	
	public SoapClient(Context context){
		SoapClient.context =context;
		executor=ExecutorFactory.create();
		
	}

	// 无网络时提示并回调错误，否则在线程池中执行请求
	public void send(final String url, final String nameSpace, final String methodName,final RequestParams params,final SoapCallback soapCallback) {
		this.params =params;
		if (!UpdateChecker.getInstance().isNetworkAvailable(context)) {  // 判断是否有网络
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			soapCallback.onFailure(new NetworkErrorException());
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
	 
				try {
					// invoke already catches any Exception and passes it to onFailure; this catch
					// only prints what escapes, such as an exception thrown by onFailure.
					invoke(url,nameSpace, methodName, params,soapCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 同步调用 WebService 方法，结果通过回调返回
	public void invoke(String url, String nameSpace, String methodName,RequestParams params,SoapCallback soapCallback) {
		try {
			
			/* 建立SOAP服务请求对象 */
			SoapObject soapObject = new SoapObject(nameSpace, methodName);
		 
			// 获取参数项中的map键值对
			LinkedHashMap<String, Object> paramMap = params.getParams();
			/* 属性的设置和保存 */
			Iterator<Map.Entry<String, Object>> it = paramMap.entrySet().iterator();
			Log.e("SoapClient", "参数： \t\n");
			
			// Parameters are added in the map's insertion order, which the LinkedHashMap in
			// RequestParams keeps.
			while (it.hasNext()) {
				Map.Entry<String, Object> param = it.next();
				// 打印所有的参数
				Log.e("SoapClient", param.getKey() + "： " + param.getValue());
				soapObject.addProperty(param.getKey(), param.getValue());
			}
 
			/* 生成调用WebService方法的SOAP请求信息 */
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
			
			/* 生成WebService请求的DOM对象 */
			envelope.bodyOut = soapObject;
			
			// envelopeFlag is never changed from true in this class, so every envelope uses
			// ksoap2's .NET-style encoding.
			envelope.dotNet = envelopeFlag;

			/* 设置输出的SOAP对象 */
			envelope.setOutputSoapObject(soapObject);

			// 生成http请求
			HttpTransportSE httpTransportSE = new HttpTransportSE(
					url, timeout);
			httpTransportSE.debug = true;

			/* 设置事件头部信息 */
			final List<HeaderProperty> headers = new ArrayList<HeaderProperty>();
			// Asks the server to close the connection after each call.
			headers.add(new HeaderProperty("Connection", "close"));
		
			// 使用call方法调用WS
			httpTransportSE.call(nameSpace + methodName, envelope, headers);
	
			Log.e("SoapClient", envelope.getResponse().toString());
			
			soapCallback.onSuccess(envelope);

		} catch (Exception e) {
			 
			// Any failure, whether in building, transport or parsing, lands here, including an
			// exception thrown by onSuccess.
			soapCallback.onFailure(e);
			e.printStackTrace();
		}
	}

	/**
	 * 请求结果回调
	 */
	public interface SoapCallback {
		void onSuccess(SoapSerializationEnvelope envelope)
				throws SoapFault;
		void onFailure(Exception e);
	}

	/**
	 * 设置网络超时时间
	 * 
	 * @param timeout
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
