/*
 * Shows a dialog that cannot be dismissed, listing in readable form the permissions passed in, and
 * lets the user either run AndPermission's SettingService or quit. One SettingService instance,
 * created before the dialog, backs both buttons.
 */
package com.zs.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

// request permission fail
public final class PermissionHandler {

    //目的地址上下文
    private final Context context;

    public PermissionHandler(Context context) {
        this.context = context;
    }

    /**
     * 对话框提示
     */
    public void showSettingDialog(List<String> permissions) {
        // Permission.transformText turns permission names into display text, joined one per line
        // under the prompt.
        String message = "我们需要以下权限，请在设置中为我们开启：\n\n" + TextUtils.join("\n", Permission.transformText(context, permissions));
        final SettingService settings = AndPermission.permissionSetting(context);
        AlertDialog.newBuilder(context)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings.execute();
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing cancels the settings request and then ends the whole process
                        // with System.exit, so nothing after this runs.
                        settings.cancel();
                        System.exit(0);
                    }
                })
                .show();
    }

}
