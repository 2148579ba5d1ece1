// Stand-in for AndPermission's permission names: readable (Chinese) names of permissions, one per kind.
package com.yanzhenjie.permission;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Permission {

    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        NAMES.put(Manifest.permission.CAMERA, "相机");
        NAMES.put(Manifest.permission.RECORD_AUDIO, "录音");
        NAMES.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储");
        NAMES.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储");
        NAMES.put(Manifest.permission.READ_PHONE_STATE, "电话");
    }

    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name = NAMES.get(permission);
            if (!names.contains(name))
                names.add(name);
        }
        return names;
    }

}
