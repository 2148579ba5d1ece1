/*
 * Started service that downloads the app package from the server with OkGo and drives a single
 * progress notification while it runs. Each start command begins a download. onStart sets
 * MyApplication.isDownloading and shows the notification, progress callbacks update its
 * percentage, and at 100 percent installApk opens the system installer and stops the service. The
 * builder and manager fields are created in onStart and read by the later callbacks and by
 * installApk, so those callbacks rely on onStart having run first.
 */
package com.zs.aicolorc;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.zs.application.MyApplication;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class UpdataService extends Service {

    /**
     * A single fixed id, so every notify call replaces the same notification instead of adding a
     * new one.
     */
    private final int notificationId = 65536;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager = null;
    private String fileName = "";
    private String downloadDir = "";//文件的存放路径

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 获取下载路径 一般是 /storage/sdcard/Club/download
        initDownloadDir();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand");
        // Every start command begins a new download request.
        downloadApk(getApplicationContext());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 创建下载路径
     */
    private void initDownloadDir() {
        // External storage is used only when its state is MEDIA_MOUNTED; otherwise the path goes
        // under the app's internal files directory, and mkdirs creates any missing parent folders.
        if (isSdCardMounted()) {
            downloadDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/Club/download/";
        } else {
            downloadDir = getApplicationContext().getFilesDir()
                    .getAbsolutePath() + "/Club/download/";
        }
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 判断SdCard是否可用
     *
     * @return true表示可用, false为不可用
     */
    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public void downloadApk(Context context) {
        // From Android 7 the installer reads the package through the FileProvider, so it is kept in
        // the app's own files, where other apps cannot replace it.
        final File apkDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFilesDir() : Environment.getExternalStorageDirectory();
        // The same directory and name are passed to FileCallback, so installApk opens exactly the
        // file being written.
        final String apkPath = apkDir + "/AIColor.apk";
        OkGo.<File>get(MyApplication.serverUrl + "/AIColor.apk").execute(new FileCallback("" + apkDir,
                        "AIColor.apk") { //文件下载时，需要指定下载的文件目录和文件名

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        // The flag is set here and cleared in onSuccess, onError, onFinish and at
                        // 100 percent. UpdateChecker reads it to refuse a new check while a
                        // download runs.
                        MyApplication.isDownloading = true;
                        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
                        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
                        notificationBuilder.setTicker("正在下载新版本");
                        notificationBuilder.setContentTitle(getAppLabel());
                        notificationBuilder.setContentText("正在下载,请稍后...");
                        notificationBuilder.setPriority(0);
                        notificationBuilder.setAutoCancel(true);
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        Log.e("FilePath", response.body().getAbsolutePath());
                        MyApplication.isDownloading = false;
                    }

                    @Override
                    public void onError(Response<File> response) {
                        notificationBuilder.setContentText("下载新版本失败");
                        Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT).show();
                        MyApplication.isDownloading = false;
                        notificationManager.notify(notificationId, notificationBuilder.build());
                        // The failure text is posted and then cancelled right away, so only the
                        // toast stays visible.
                        notificationManager.cancel(notificationId);
                    }

                    @Override
                    public void onFinish() {
                        MyApplication.isDownloading = false;
                    }

                    @Override
                    public File convertResponse(okhttp3.Response response) throws IOException {
                        return super.convertResponse(response);
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        // The fraction is truncated, so 0.996 gives 99, and only a complete
                        // download yields exactly 100.
                        int currentProgress = (int) (progress.fraction * 100);
                        System.out.print("进度："+progress+"/100");
                        if (currentProgress == 100) {
                            // At 100 the bar switches to indeterminate, and installApk posts the
                            // notification, so this branch needs no notify.
                            notificationBuilder.setProgress(100, currentProgress, true);
                            MyApplication.isDownloading = false;
                            installApk(apkPath);
                        } else {
                            notificationBuilder.setProgress(100, currentProgress, false);
                            // For example, 42 shows "正在下载新版本    42.00%".
                            notificationBuilder.setContentText("正在下载新版本    " + formatProgress(currentProgress,100));
                            notificationManager.notify(notificationId, notificationBuilder.build());
                        }
                    }
                });
    }

    public void installApk(String apkPath) {
        Log.e("APK_PATH", apkPath);
        // A null builder means onStart has not run, so there is no notification to update and the
        // method returns without doing anything.
        if (TextUtils.isEmpty(apkPath) || notificationBuilder == null) {
            return;
        }
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7 a plain file URI cannot be handed to another app, so the package is
        // exposed through the FileProvider with this authority, which has to match the provider
        // declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), "com.zs.aicolorc.fileprovider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            Log.e("APK_URI", apkUri.getPath());
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            Log.e("APK_URI", Uri.fromFile(apkFile).getPath());
        }
        // NEW_TASK is required to start an activity from a service context, and the read grant
        // lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The same intent is attached to the notification, so tapping it reopens the installer if
        // the user leaves it.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                0, intent, 0);
        notificationBuilder.setContentText("下载完成,请点击安装");
        notificationBuilder.setContentIntent(pendingIntent);
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);//先震动1秒
        notificationManager.notify(notificationId, notificationBuilder.build());

        startActivity(intent);
        // The service stops once it has handed off to the installer, and the system performs the
        // installation itself.
        stopSelf();
    }

    private String formatProgress(int progress, int total) {
        DecimalFormat df = new DecimalFormat("0.00%");
        // The "0.00%" pattern multiplies by 100, so 42 of 100 gives 0.42 and formats as "42.00%".
        return df.format(progress * 1.0 / total);
    }

    private String getAppLabel() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        // The label becomes the notification title set in onStart.
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }
}
