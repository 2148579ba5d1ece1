/*
 * Implements AndPermission's Rationale callback: when a rationale is due it shows a dialog naming
 * the permissions and passes the user's choice back to the RequestExecutor.
 */
package com.zs.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

// request permission callback
public final class PermissionRationale implements Rationale {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {

        String message = "允许以下权限以便程序继续执行：\n\n" + TextUtils.join("\n", Permission.transformText(context, permissions));
        // Not cancelable, so the request stays pending until one of the two buttons is pressed.
        AlertDialog.newBuilder(context).setCancelable(false).setTitle("提示").setMessage(message).setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resumes the pending permission request.
                executor.execute();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Abandons the pending permission request.
                executor.cancel();
            }
        }).show();

    }

}
