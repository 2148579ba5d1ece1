package com.zs.util;

import android.content.Context;

/**
 * 项目名称：com.zs.util<br/>
 * 类描述：dp 与 px 换算<br/>
 */
public class DensityUtil {

    /** dp 转 px，四舍五入到整像素 */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds positive values: 10 dp at density 2.625 is 26.25, plus 0.5 gives
        // 26.75, truncated to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
