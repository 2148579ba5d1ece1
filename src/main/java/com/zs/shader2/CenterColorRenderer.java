/*
 * Tracks the color at the screen center frame by frame and turns it into uniforms for a
 * center-color shader. updateCenter keeps the sampled HSV, decides whether the hue has jumped
 * since the last bright, saturated sample, and picks the target hue from that result.
 * uploadUniforms sends the result under the same lock.
 */
package com.zs.shader2;

import android.content.Context;
import android.opengl.GLES20;

import com.zs.shader.BeautyProcessor;
import com.zs.util.ColorMath;

public class CenterColorRenderer extends BeautyProcessor {
    private float []centerHsv = new float[3];
    private float []borderRange = new float[2];
    private int targetHue;
    private float prevHue;
    private int startHue;
    private int saturationPercent = 80;
    private int centerHsvLoc,targetHLoc,borderRangeLoc;
    private int frameCount;
    private Object lock = new Object();
    public CenterColorRenderer(Context context){
        super(context, "shader/center.vert", "shader/center.frag");
    }

    public void setSaturation(int percent){
        synchronized (lock) {
            saturationPercent = percent;
        }
    }

    public void updateCenter(int rgb, int hue){
        synchronized (lock){
            frameCount += 1;
            centerHsv = ColorMath.rgbToHsv(rgb);
            // The first call only seeds the previous hue and the starting target hue from the
            // caller.
            if(frameCount < 2){
                prevHue = centerHsv[0];
                startHue = hue;
            }else {
                if(centerHsv[1] > 0.3 && centerHsv[2] > 0.45){
                    float deltaHue = Math.abs(centerHsv[0] - prevHue);
                    // Hue differences under 30 or over 330 count as no change; the latter covers
                    // wraparound, e.g. 350 against 5 gives 345.
                    if(deltaHue < 30) {
                        targetHue = startHue;
                    }else if(deltaHue > 330){
                        targetHue = startHue;
                    }else {
                        // A larger jump picks a new start hue from the clock, in 0..359, and sends
                        // 0 as the target for this frame only.
                        startHue = (int) (System.currentTimeMillis() % 360);
                        targetHue = 0;
                    }
                    prevHue = centerHsv[0];
                }else {
                    targetHue = startHue;
                    // Dull or dark samples reuse the previous hue, so they cannot trigger a jump.
                    centerHsv[0] = prevHue;
                }
            }
            // The saturation percent becomes a factor, e.g. 80 gives 0.8, paired with a fixed
            // range of 40.
            borderRange = ColorMath.bounceOffset(centerHsv, 40, saturationPercent / 100f);
        }
    }
    @Override
    public void fetchUniforms(int programID) {
        centerHsvLoc = GLES20.glGetUniformLocation(programID, "centerHSV");
        targetHLoc = GLES20.glGetUniformLocation(programID, "targetH");
        borderRangeLoc = GLES20.glGetUniformLocation(programID, "borderRange");
    }

    @Override
    public void uploadUniforms() {
        synchronized (lock) {
            GLES20.glUniform3fv(centerHsvLoc, 1, centerHsv, 0);
            GLES20.glUniform1i(targetHLoc, targetHue);
            GLES20.glUniform1fv(borderRangeLoc, 2, borderRange, 0);
        }
    }

    @Override
    public void bindTexture(int textureID) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLES20.glUniform1i(textureLoc, 0);
    }

}
