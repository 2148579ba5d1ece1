// Stand-in for AndPermission's Action: the callback a permission request answers with.
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {

    void onAction(List<String> permissions);

}
