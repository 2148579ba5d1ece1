package com.yanzhenjie.permission.c;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class d extends c {

    private Fragment a;

    public d(Fragment fragment) {
        this.a = fragment;
    }

    @Override
    public Context a() {
        return this.a.getActivity();
    }

    @Override
    public void a(Intent intent) {
        this.a.startActivity(intent);
    }

}
