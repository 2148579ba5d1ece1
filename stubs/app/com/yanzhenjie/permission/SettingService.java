// Stand-in for AndPermission's settings service: a() opens the app's settings screen, b() cancels.
package com.yanzhenjie.permission;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.yanzhenjie.permission.c.c;

public final class j {

    private final c source;

    j(c source) {
        this.source = source;
    }

    public void a() {
        Uri uri = Uri.fromParts("package", source.a().getPackageName(), null);
        source.a(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
    }

    // No request waits on the settings screen here, so there is nothing to resume.
    public void b() {
    }

}
