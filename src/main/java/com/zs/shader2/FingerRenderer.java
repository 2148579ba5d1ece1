/*
 * Feeds a finger shader with up to three sampled colors, each paired with an integer target and a
 * hue border range. setFingerColors fills the arrays under the lock, and uploadUniforms sends the
 * first colorCount entries of each array plus the count.
 */
package com.zs.shader2;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.zs.shader.BeautyProcessor;
import com.zs.util.ColorMath;

public class FingerRenderer extends BeautyProcessor {
    private Object lock = new Object();
    private float[] colorRgb = new float[9];
    private float[] borderRanges = new float[6];
    private int[] targetColorValues = new int[3];

    private int colorCount;
    private int colorLenLoc,colorArrayLoc,targetColorsLoc,borderRangeLoc;

    @Override
    public void fetchUniforms(int programID) {
        colorLenLoc = GLES20.glGetUniformLocation(programID, "colorLen");
        colorArrayLoc = GLES20.glGetUniformLocation(programID, "colorArray");
        targetColorsLoc = GLES20.glGetUniformLocation(programID, "targetColors");
        borderRangeLoc = GLES20.glGetUniformLocation(programID, "borderRange");
    }

    @Override
    public void uploadUniforms() {
        synchronized (lock){
            // No arrays are uploaded when the count is 0, but colorLen is still sent as 0.
            if(colorCount > 0){
                GLES20.glUniform3fv(colorArrayLoc,colorCount,colorRgb,0);
                GLES20.glUniform1iv(targetColorsLoc,colorCount,targetColorValues,0);
                GLES20.glUniform2fv(borderRangeLoc,colorCount,borderRanges,0);
            }
            GLES20.glUniform1i(colorLenLoc,colorCount);
        }
    }

    @Override
    public void bindTexture(int textureID) {

    }

    public FingerRenderer(Context context) {
        super(context, "shader/finger.vert", "shader/finger.frag");
    }

    public void setFingerColors(int len, int[] colorArray, int[] colorTargets){
        synchronized (lock){
            // Three is the array capacity; a longer list is logged and the previous colors stay
            // uploaded.
            if(len <= 3){
                colorCount = len;
                int i,j;
                float []hsv;
                for(i=0,j=0;i<colorCount;i++) {
                    hsv= ColorMath.rgbToHsv(colorArray[i]);
                    colorRgb[j++]=hsv[0];
                    colorRgb[j++]=hsv[1];
                    colorRgb[j++]=hsv[2];
                    // Targets are copied as given, one int per color.
                    targetColorValues[i] = colorTargets[i];
                    // Borders use a fixed range of 20 and factor 1, and the first two values are
                    // kept as a pair at 2i and 2i+1.
                    hsv = ColorMath.bounceOffset(hsv, 20, 1);
                    borderRanges[i * 2] = hsv[0];
                    borderRanges[i * 2 + 1] = hsv[1];
                }
            }else {
                Log.e("FingerRenderer", String.format("the len of color array should not larger than %d", 3));
            }
        }
    }
}
