package com.zs.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.yanzhenjie.a.a_2;
import com.yanzhenjie.permission.e;
import com.yanzhenjie.permission.g;
import com.yanzhenjie.permission.i;

import java.util.List;

// request permission callback
public final class PermissionRationale implements g {

    @Override
    public void a(Context context, List<String> permissions, final i executor) {

        String message = "允许以下权限以便程序继续执行：\n\n" + TextUtils.join("\n", e.a(context, permissions));
        a_2.a(context).a(false).a("提示").b(message).a("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executor.b();
            }
        }).b("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executor.c();
            }
        }).b();

    }

}
