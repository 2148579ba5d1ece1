// Stand-in for AndPermission's settings service: execute() opens the app's settings screen, cancel() cancels.
package com.yanzhenjie.permission;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.yanzhenjie.permission.source.Source;

public final class SettingService {

    private final Source source;

    SettingService(Source source) {
        this.source = source;
    }

    public void execute() {
        Uri uri = Uri.fromParts("package", source.getContext().getPackageName(), null);
        source.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
    }

    // No request waits on the settings screen here, so there is nothing to resume.
    public void cancel() {
    }

}
