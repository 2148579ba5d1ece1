package com.yanzhenjie.permission.c;

import android.content.Context;
import android.content.Intent;

public class b extends c {

    private Context a;

    public b(Context context) {
        this.a = context;
    }

    @Override
    public Context a() {
        return this.a;
    }

    @Override
    public void a(Intent intent) {
        this.a.startActivity(intent);
    }

}
