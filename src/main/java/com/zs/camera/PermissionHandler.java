package com.zs.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.yanzhenjie.a.a_2;
import com.yanzhenjie.permission.b_2;
import com.yanzhenjie.permission.e;
import com.yanzhenjie.permission.j;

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
        String message = "我们需要以下权限，请在设置中为我们开启：\n\n" + TextUtils.join("\n", e.a(context, permissions));
        final j settings = b_2.a(context);
        a_2.a(context)
                .a(false)
                .a("提示")
                .b(message)
                .a("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings.a();
                    }
                })
                .b("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings.b();
                        System.exit(0);
                    }
                })
                .b();
    }

}
