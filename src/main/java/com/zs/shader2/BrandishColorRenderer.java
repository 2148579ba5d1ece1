/*
 * Feeds a color-brandishing shader. setBrandishColors converts up to four packed RGB colors to
 * HSV, scales their weights, derives border ranges from the first color, and stores its other
 * arguments as scalar uniforms. fetchUniforms looks up the uniform locations for a program, and
 * uploadUniforms sends the stored values on each draw under the same lock that guards the color
 * arrays. The native library named Renderer is loaded when the class is first initialized.
 */
package com.zs.shader2;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.zs.shader.BeautyProcessor;
import com.zs.util.ColorMath;

public class BrandishColorRenderer extends BeautyProcessor {
    static {
        System.loadLibrary("Renderer");
    }
    private int mode = 0;
    private int colorArrayLoc,colorLenLoc,modeLoc;
    Object lock = new Object();
    /**
     * Four HSV triples, as colorAngles and colorWeights hold four entries, for the len of up to 4
     * that setBrandishColors takes.
     */
    private float[] colorRgb = new float[12];
    private int colorCount = 0;

    private int defaultRange = 20;

    private int randomLoc;
    private int moveRangeLoc;
    private int random;
    private float moveRange;
    private int voiceLoc;
    private int voice;
    private int nowColorLoc;
    private int nowColor;

    private int []colorAngles = new int[4];
    private float []colorWeights = new float[4];
    private float []borderRanges = new float[2];
    private int borderRangeLoc;

    private final String tag = "BrandishColorRenderer";
    public BrandishColorRenderer(Context context) {
        super(context, "shader/brandishcolor.vert", "shader/brandishcolor.frag");
    }

    /**
     * A len above 4 is logged and leaves the previous colors in place. The scalar values are
     * stored before the lock in either case.
     */
    public void setBrandishColors(int len,int[]colorArray,int[] mColor,int[]colorAngles,int[]colorWeights,int mode,int random,float moveRange,int voice,int nowColor){
        this.mode=mode;
        this.random=random;
        this.moveRange=moveRange;
        this.voice=voice;
        this.nowColor=nowColor;
        synchronized (lock){
            if(len<5){
                int i,j;
                this.colorCount = len;
                float []hsv;
                for(i=0,j=0;i<len;i++) {
                    // Each color takes three consecutive slots, so color i lands at indexes 3i to
                    // 3i+2.
                    hsv= ColorMath.rgbToHsv(colorArray[i]);
                    colorRgb[j++]=hsv[0];
                    colorRgb[j++]=hsv[1];
                    colorRgb[j++]=hsv[2];
                    this.colorAngles[i] = colorAngles[i];
                    // Integer percent weights are scaled by 1.5: a weight of 50 gives 50/100*1.5 =
                    // 0.75.
                    this.colorWeights[i] = (float) colorWeights[i]/100 * 1.5f;
                }
                // Borders come from the whole HSV array together with only the first color's angle
                // and weight.
                borderRanges = ColorMath.bounceOffset(colorRgb, this.colorAngles[0], this.colorWeights[0]);
            }else {
                Log.e(tag, "the len of color array should not larger than 4");
                Log.e(tag, String.format("now len = %d", len));
            }
        }
    }

    @Override
    public void fetchUniforms(int programID) {
        colorArrayLoc = GLES20.glGetUniformLocation(programID, "colorArray");
        colorLenLoc = GLES20.glGetUniformLocation(programID, "colorLen");
        modeLoc = GLES20.glGetUniformLocation(programID, "mode");
        randomLoc = GLES20.glGetUniformLocation(programID, "random");
        moveRangeLoc = GLES20.glGetUniformLocation(programID, "moveRange");
        voiceLoc = GLES20.glGetUniformLocation(programID, "voice");
        nowColorLoc = GLES20.glGetUniformLocation(programID, "nowColor");
        borderRangeLoc = GLES20.glGetUniformLocation(programID, "borderRange");
    }

    @Override
    public void uploadUniforms() {
        synchronized (lock){
            // With no colors, only colorLen 0 and the scalar values are sent.
            if(colorCount > 0){
                // Sends colorCount vec3 values taken from the start of colorRgb.
                GLES20.glUniform3fv(colorArrayLoc, colorCount, colorRgb,0);
                GLES20.glUniform1fv(borderRangeLoc, 2, borderRanges, 0);
            }
            GLES20.glUniform1i(colorLenLoc, colorCount);
            GLES20.glUniform1i(modeLoc, mode);
            GLES20.glUniform1i(randomLoc, random);
            GLES20.glUniform1f(moveRangeLoc,moveRange);
            GLES20.glUniform1i(voiceLoc, voice);
            GLES20.glUniform1i(nowColorLoc, nowColor);
        }
    }

    @Override
    public void bindTexture(int textureID) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLES20.glUniform1i(textureLoc, 0);
    }
}
