/*
 * Feeds a couple shader with up to three source colors, each with a hue border range, and one
 * destination color. setCoupleColors converts packed RGB to HSV under the lock. uploadUniforms
 * sends the first colorCount entries together with the count.
 */
package com.zs.shader2;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.zs.shader.BeautyProcessor;
import com.zs.util.ColorMath;

public class CoupleRenderer extends BeautyProcessor {
    private Object lock = new Object();
    private float[] srcColors = new float[9];
    private float[] borderRanges = new float[6];
    private float[] dstColor = new float[3];
    private int colorCount;
    private int rangeValue = 20;

    private int srcArrayLoc, dstColorLoc, borderRangeLoc, colorNumLoc;

    public CoupleRenderer(Context context) {
        super(context, "shader/couple.vert", "shader/couple.frag");
    }

    public void setCoupleColors(int len, int[] srcArray, int dstColor) {
        int i, j, k;
        synchronized (lock) {
            // The arrays hold three colors, so longer input is logged and the previous colors
            // stay.
            if (len <= 3) {
                colorCount = len;
                float[] hsv;
                // j steps by three for HSV slots and k by two for border pairs, so color i fills
                // srcColors 3i..3i+2 and borderRanges 2i..2i+1.
                for (i = 0, j = 0, k = 0; i < colorCount; i++) {
                    hsv = ColorMath.rgbToHsv(srcArray[i]);
                    srcColors[j++] = hsv[0];
                    srcColors[j++] = hsv[1];
                    srcColors[j++] = hsv[2];
                    // Each border uses the fixed range of 20 and factor 1.0, and only the first
                    // two returned values are kept.
                    hsv = ColorMath.bounceOffset(hsv, rangeValue, 1.0f);
                    borderRanges[k++] = hsv[0];
                    borderRanges[k++] = hsv[1];
                }
                hsv = ColorMath.rgbToHsv(dstColor);
                this.dstColor[0] = hsv[0];
                this.dstColor[1] = hsv[1];
                this.dstColor[2] = hsv[2];
            } else {
                Log.e("CoupleRenderer", String.format("the len of color array should not larger than %d", 3));
            }
        }
    }

    /**
     * fetch addresses of mode uniforms
     */
    @Override
    public void fetchUniforms(int programID) {
        colorNumLoc = GLES20.glGetUniformLocation(programID, "mColorNum");
        srcArrayLoc = GLES20.glGetUniformLocation(programID, "mSrcArray");
        dstColorLoc = GLES20.glGetUniformLocation(programID, "mDstColor");
        borderRangeLoc = GLES20.glGetUniformLocation(programID, "borderRange");
    }

    /**
     * upload values of mode uniforms
     */
    @Override
    public void uploadUniforms() {
        synchronized (lock) {
            // With zero colors only mColorNum is sent, and the destination color is not uploaded
            // either.
            if (colorCount > 0) {
                GLES20.glUniform3fv(srcArrayLoc, colorCount, srcColors, 0);
                GLES20.glUniform3fv(dstColorLoc, 1, dstColor, 0);
                GLES20.glUniform2fv(borderRangeLoc, colorCount, borderRanges, 0);
            }
            GLES20.glUniform1i(colorNumLoc, colorCount);
        }
    }

    @Override
    public void bindTexture(int textureID) {
    }

}
