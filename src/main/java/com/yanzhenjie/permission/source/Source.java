package com.yanzhenjie.permission.c;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public abstract class c {

    public abstract Context a();

    public abstract void a(Intent intent);

    public final boolean a(String permission) {
        if (Build.VERSION.SDK_INT < 23)
            return false;

        PackageManager packageManager = this.a().getPackageManager();
        boolean result = false;
        try {
            Method method = packageManager.getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
            if (!method.isAccessible()) method.setAccessible(true);
            result = (boolean) method.invoke(packageManager, permission);
        } catch (Exception e) {
            // method unavailable or failed: treat as no rationale needed
        }
        return result;
    }

}
