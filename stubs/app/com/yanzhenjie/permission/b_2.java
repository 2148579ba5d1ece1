// Stand-in for AndPermission's settings-service factory.
package com.yanzhenjie.permission;

import android.content.Context;

public final class b_2 {

    public static j a(Context context) {
        return new j(new com.yanzhenjie.permission.c.b(context));
    }

}
