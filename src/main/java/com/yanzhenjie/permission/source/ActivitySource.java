package com.yanzhenjie.permission.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class a_2 extends c {

    private Activity a;

    public a_2(Activity activity) {
        this.a = activity;
    }

    @Override
    public Context a() {
        return a;
    }

    @Override
    public void a(Intent intent) {
        this.a.startActivity(intent);
    }

}
