/*
 * Feeds a magic-color shader with up to four source colors, each with a target color, a hue border
 * pair and a saturation threshold. setMagicColors turns packed RGB into HSV and scales the integer
 * thresholds under the lock. uploadUniforms sends the first colorCount entries of each array along
 * with the count.
 */
package com.zs.shader2;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.zs.shader.BeautyProcessor;
import com.zs.util.ColorMath;

public class MagicColorRenderer extends BeautyProcessor {
    Object lock;
    /**
     * Sized for four colors: twelve floats for HSV triples, eight for border pairs and four for
     * saturation thresholds.
     */
    private float []colorRgb,targetColors,thresholds,saturationThresholds;
    private int colorArrayLoc,targetColorsLoc,colorLenLoc,thresholdArraysLoc,saturatThdArraysLoc;
    private int defaultRange;
    private int colorCount;

    private final String tag = "MagicColorRenderer";
    public MagicColorRenderer(Context context) {
        super(context, "shader/magiccolor.vert", "shader/magiccolor.frag");
        lock = new Object();
        colorRgb = new float[12];
        targetColors = new float[12];
        thresholds = new float[8];
        saturationThresholds = new float[4];
        colorCount = 0;
        defaultRange = 120;
    }

    public void setMagicColors(int len,int []colorArray,int []targetColorArray,int []colorThreshold,int []staturationThreshold){
        synchronized (lock){
            // A len up to 4 matches the array sizes; anything larger is logged and the earlier
            // colors are kept.
            if(len < 5){
                colorCount = len;
                int i,j,k;
                float []hsv;
                // j and k both step by three, one for the source triple and one for the target
                // triple of color i.
                for (i = 0, j = 0, k = 0; i < colorCount; i++) {
                    hsv = ColorMath.rgbToHsv(colorArray[i]);
                    colorRgb[j++] = hsv[0];
                    colorRgb[j++] = hsv[1];
                    colorRgb[j++] = hsv[2];

                    float[] targetHsv = ColorMath.rgbToHsv(targetColorArray[i]);
                    targetColors[k++] = targetHsv[0];
                    targetColors[k++] = targetHsv[1];
                    targetColors[k++] = targetHsv[2];

                    // The threshold sets both the range and the factor: 40 gives range 40 with
                    // factor 40/80 = 0.5.
                    hsv = ColorMath.bounceOffset(hsv, colorThreshold[i], colorThreshold[i] / 80f);
                    thresholds[i * 2] = hsv[0];
                    thresholds[i * 2 + 1] = hsv[1];

                    // Saturation thresholds are divided by 40, so 20 becomes 0.5.
                    saturationThresholds[i] = staturationThreshold[i] / 40f;

                }
            }else {
                Log.e(tag, "the len of color array should not larger than 4");
                Log.e(tag, String.format("now len = %d", len));
            }
        }
    }

    @Override
    public void fetchUniforms(int programID) {
        colorArrayLoc = GLES20.glGetUniformLocation(programID, "colorArray");
        targetColorsLoc = GLES20.glGetUniformLocation(programID, "targetColors");
        colorLenLoc = GLES20.glGetUniformLocation(programID, "colorLen");
        thresholdArraysLoc = GLES20.glGetUniformLocation(programID, "thresholdArrays");
        saturatThdArraysLoc = GLES20.glGetUniformLocation(programID, "saturatThdArrays");
    }

    @Override
    public void uploadUniforms() {
        synchronized (lock){
            // With no colors, only colorLen is sent.
            if(colorCount > 0){
                GLES20.glUniform3fv(colorArrayLoc,colorCount,colorRgb,0);
                GLES20.glUniform3fv(targetColorsLoc,colorCount,targetColors,0);
                GLES20.glUniform2fv(thresholdArraysLoc,colorCount,thresholds,0);
                GLES20.glUniform1fv(saturatThdArraysLoc,colorCount,saturationThresholds,0);
            }
            GLES20.glUniform1i(colorLenLoc,colorCount);
        }
    }

    @Override
    public void bindTexture(int textureID) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLES20.glUniform1i(textureLoc, 0);
    }
}
