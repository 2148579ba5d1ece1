/*
 * Shows the about screen with the version, two expandable sections and a check-update action, and
 * asks for storage permission on creation. Checking for updates hands the static UpdateHandler to
 * UpdateChecker, which reports download progress back as messages whose arg1 is a percentage. The
 * handler advances the checker's progress dialog and, at 100, dismisses it, installs the
 * downloaded APK from external storage and closes the activity. installApk chooses a content URI
 * or a file URI by Android version.
 */
package com.zs.aicolorc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView versionText;
    private TextView imageText;
    private TextView connectText;
    private TextView updateText;
    private TextView aboutText;
    private TextView questionText;
    private TextView checkText;
    /**
     * Shared checker instance; the handler reaches its progressDialog through the activity, so
     * that dialog must exist before progress messages arrive.
     */
    private UpdateChecker updateChecker = UpdateChecker.getInstance();

    /**
     * Static so it can be reached without an instance; each onCreate replaces it with a new
     * handler pointing at the newest activity.
     */
    public static UpdateHandler updateHandler;

    //storage permission
    private static String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_about);

        initViews();

        updateHandler = new UpdateHandler(this);

        // Runs on every creation; nothing is requested when write access is already granted.
        requestStoragePermission(this);
    }

    private void initViews() {

        versionText = (TextView) findViewById(R.id.textVersion);
        versionText.setText("当前版本： " + updateChecker.getVersionName(this));

        imageText = (TextView) findViewById(R.id.textViewImage);
        connectText = (TextView) findViewById(R.id.textViewConnect);
        updateText = (TextView) findViewById(R.id.textViewUpdate);
        aboutText = (TextView) findViewById(R.id.textViewAbout);
        questionText = (TextView) findViewById(R.id.textViewQuestion);
        checkText = (TextView) findViewById(R.id.textViewCheck);

        // Only these three views react to taps; the first two toggle the imageText and connectText
        // sections.
        aboutText.setOnClickListener(this);
        questionText.setOnClickListener(this);
        checkText.setOnClickListener(this);

    }

    /**
     * Checks only write access but, if it is missing, requests read and write together with
     * request code 1; any exception is printed rather than thrown.
     */
    public static void requestStoragePermission(Activity activity) {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, permissions,1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does the same as tapping the check view; the view argument is not used.
     */
    public void checkVersion(View view) {
        updateChecker.checkUpdate(AboutActivity.this, updateHandler,false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewAbout:
                // A hidden section is shown and its header gets the about_textchange1 background;
                // a shown one is hidden and gets about_textchange back.
                if (imageText.getVisibility() == View.GONE) {
                    imageText.setVisibility(View.VISIBLE);
                    aboutText.setBackgroundResource(R.drawable.about_textchange1);
                } else {
                    imageText.setVisibility(View.GONE);
                    aboutText.setBackgroundResource(R.drawable.about_textchange);
                }
                break;
            case R.id.textViewQuestion:
                if (connectText.getVisibility() == View.GONE) {
                    connectText.setVisibility(View.VISIBLE);
                    questionText.setBackgroundResource(R.drawable.about_textchange1);
                } else {
                    connectText.setVisibility(View.GONE);
                    questionText.setBackgroundResource(R.drawable.about_textchange);
                }
                break;
            case R.id.textViewCheck:
                updateChecker.checkUpdate(AboutActivity.this, updateHandler,false);
                break;
            default:
                break;
        }
    }

    // 安装apk
    public static void installApk(Context context, String path) {
        // A null context or a null or empty path leaves nothing to install, so the method returns
        // quietly.
        if (context == null || TextUtils.isEmpty(path))
            return;
        File apkFile = new File(path);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, a file URI given to another app is rejected, so the APK is shared
            // through this FileProvider authority and the installer is granted temporary read
            // access.
            Uri contentUri = FileProvider.getUriForFile(context, "com.zs.aicolorc.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        context.startActivity(intent);
    }

    /**
     * Assumes the button sits directly in a RadioGroup; with two or more children, checking shows
     * the child at index 1 and unchecking hides it, whichever button changed.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            RadioGroup parent = (RadioGroup) compoundButton.getParent();
            if (parent.getChildCount() > 1) {
                if (isChecked)
                    parent.getChildAt(1).setVisibility(View.VISIBLE);
                else
                    parent.getChildAt(1).setVisibility(View.GONE);
            }
        }
    };

    /**
     * Holds the activity weakly so queued messages do not keep it alive; once it is gone, every
     * message is dropped.
     */
    static class UpdateHandler extends Handler {

        private WeakReference<AboutActivity> activityRef;

        public UpdateHandler(AboutActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null)
                return;
            // arg1 carries the progress; 100 marks the finished download, any other value only
            // moves the bar.
            switch (msg.arg1) {
                case 100:
                    // 进度条结束
                    activityRef.get().updateChecker.progressDialog.setProgress(msg.arg1);
                    activityRef.get().updateChecker.progressDialog.dismiss();
                    // 参数，下载的apk在sdcard的路径
                    String path = Environment.getExternalStorageDirectory() + "/app-release.apk";
                    AboutActivity.installApk(activityRef.get(), path); // 安装apk
                    System.gc();
                    activityRef.get().finish();// 更新后，退出
                    break;

                default:
                    activityRef.get().updateChecker.progressDialog.setProgress(msg.arg1);
            }

        }
    }

}
