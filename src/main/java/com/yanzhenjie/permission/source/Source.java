/*
 * Defines what permission code works against: subclasses supply a Context and a way to start
 * activities, and the shared final method uses that Context to ask whether a rationale should be
 * shown for a permission.
 */
package com.yanzhenjie.permission.source;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public abstract class Source {

    public abstract Context getContext();

    public abstract void startActivity(Intent intent);

    public final boolean isShowRationalePermission(String permission) {
        // Runtime permissions begin at API 23, so earlier versions never need a rationale.
        if (Build.VERSION.SDK_INT < 23)
            return false;

        PackageManager packageManager = this.getContext().getPackageManager();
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
