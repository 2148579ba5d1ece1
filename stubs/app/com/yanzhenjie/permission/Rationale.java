// Stand-in for AndPermission's rationale interface: shown when denied permissions call for an explanation.
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface Rationale {

    void showRationale(Context context, List<String> permissions, RequestExecutor executor);

}
