/*
 * Asks the server, through the checkUpdata SOAP operation, whether a newer app version exists, and
 * reacts on the calling activity's UI thread. The reaction is an update prompt that starts
 * UpdataService, a "latest version" dialog, or a message with arg1 111 sent to a supplied handler.
 * The handler, the sendToHandler flag and the server's version name are static fields shared by
 * every instance, so each check overwrites what the previous one stored. checkUpdate returns false
 * on every path, and results arrive only through dialogs, toasts and the handler.
 */
package com.zs.aicolorc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zs.application.MyApplication;
import com.zs.bean.CheckUpdataBean;
import com.zs.net.soap.RequestParams;
import com.zs.net.soap.SoapClient;
import com.zs.net.soap.SoapManager;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class UpdateChecker {
	private static UpdateChecker instance = null;
	public static boolean enabled = true;
	public static Handler callbackHandler;
	public static ProgressDialog progressDialog;
	public static boolean sendToHandler = false;
	public static String serverVersion;

	private UpdateChecker() {
	}

	public static UpdateChecker getInstance() {
		// A new object is created on each call, and since all the state is static, every instance
		// behaves alike.
		instance = new UpdateChecker();
		return instance;
	}

	/**
	 * 获取当前客户端版本信息
	 */
	public int getVersionCode(Context context) {
		// Returns 0 when the package lookup fails, so the server receives 0 in that case.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			System.out.println("获取版本号异常！");
		}
		Log.i("CR", "版本号：" + versionCode);
		return versionCode;
	}

	/**
	 * 获取当前客户端版本信息
	 */
	public String getVersionName(Context context) {
		// Stays null when the lookup fails, and that null is what gets sent and shown in the
		// dialog.
		String versionName = null;

		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			System.out.println("获取版本名异常！");
		}
		Log.i("CR", "版本名 ：" + versionName);
		Log.i("CR", "版本名 ：" + versionName);
		return versionName;
	}

	/**
	 * 检查版本更新
	 */
	public boolean checkUpdate(final Activity activity, Handler handler, boolean sendToHandler) {
		// A running download, tracked by MyApplication.isDownloading from UpdataService, blocks a
		// new check, so a second download cannot be started from here.
		if (MyApplication.isDownloading) {
			Toast.makeText(activity, "正在下载新版本，详细进度请查看通知栏", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!isNetworkAvailable(activity.getApplicationContext())) {
			Toast.makeText(activity, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
			return false;
		}

		// These are stored before sending because the dialog buttons read the static fields later,
		// after this call has returned.
		UpdateChecker.sendToHandler = sendToHandler;
		callbackHandler = handler;

		SoapManager soapManager = SoapManager.getInstance(activity.getApplicationContext());
		soapManager.setTimeout(5000);
		RequestParams params = new RequestParams();
		params.put("versionCode", getVersionCode(activity.getApplicationContext()));
		params.put("versionName", getVersionName(activity.getApplicationContext()));
		soapManager.send(MyApplication.serverUrl + "/Service.asmx", "http://tempuri.org/", "checkUpdata", params, new SoapClient.SoapCallback() {
			@Override
			public void onSuccess(SoapSerializationEnvelope envelope) {
				try {
					Log.e("compareVersion", envelope.getResponse().toString());
					final CheckUpdataBean bean = new Gson().fromJson(envelope.getResponse().toString(), CheckUpdataBean.class);
					// A null bean or an empty respon ends the check silently, and among the
					// non-empty values only "OK" and "exception" lead to any action.
					if(bean!=null&&!TextUtils.isEmpty(bean.getRespon())){
						serverVersion = bean.getVersionName();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switch (bean.getRespon()) {
									case "OK":
										if (bean.isIsNeedUpdata()) {
											AlertDialog.Builder builder = new AlertDialog.Builder(activity);
											builder.setTitle("版本更新");
											builder.setMessage(
													"当前版本：" + getVersionName(activity) + "\n" + "服务器版本：" + serverVersion);
											builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													Toast.makeText(activity, "正在下载新版本，详细进度请查看通知栏", Toast.LENGTH_SHORT).show();
													activity.startService(new Intent(activity, UpdataService.class));
												}
											});

											builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													if (UpdateChecker.sendToHandler) {
														Message message = new Message();
														// 111 is the value Qidong's LaunchHandler treats as
														// a signal to open the main screen after two
														// seconds.
														message.arg1 = 111;
														callbackHandler.sendMessage(message);
													}
												}
											});

											builder.show();
										} else {
											// When a handler is registered, no dialog is shown,
											// and the 111 message lets the waiting screen move on.
											if (UpdateChecker.sendToHandler) {
												Message message = new Message();
												message.arg1 = 111;
												callbackHandler.sendMessage(message);
											} else {
												AlertDialog.Builder builder = new AlertDialog.Builder(activity);
												builder.setTitle("版本信息");
												builder.setMessage("当前已经是最新版本");
												builder.setPositiveButton("确定", null);
												builder.show();
											}
										}
										break;
									case "exception":
										Toast.makeText(activity, "服务器出现异常", Toast.LENGTH_SHORT).show();
										break;
								}
							}
						});

					}
				} catch (SoapFault e) {
					e.printStackTrace();
					// A fault while reading the response is routed to onFailure, so the user gets
					// the same server-error toast.
					onFailure(e);
				}

			}

			@Override
			public void onFailure(Exception ex) {
				ex.printStackTrace();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "服务器出现异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		return false;
	}



	public boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Only a connected active network counts, and having no active network at all yields
		// false.
		if (info != null && info.isConnected()) {
			isAvailable = true; 
			Log.i("CR", "The net was connected");
		} else { 
			isAvailable = false;
			Log.i("CR", "The net was bad!");
		}
		return isAvailable;
	}
}
