/*
 * Drives a collect shader that combines the camera image with a mask texture and an optional
 * source bitmap. Two setters fill the uniform state. setSourceParams stores the picked color with
 * its border range, a pair of hues from a fixed step table and the largest of three deltas.
 * setFlowParams stores a position, a hue, borders and a radius. Both write the same colorRgb
 * slots, so the later call decides the uploaded color. uploadUniforms sends everything under one
 * lock, and bindTexture puts the camera texture on unit 0, the mask on unit 1 and the source
 * bitmap on unit 2.
 */
package com.zs.shader2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.zs.aicolorc.R;
import com.zs.shader.BeautyProcessor;
import com.zs.util.ColorMath;

public class CollectRenderer extends BeautyProcessor {
    final String tag = "CollectRenderer";
    private Object lock = new Object();
    private float[] colorRgb = new float[3];
    private float [] angleColor=new float[3];
    private int [] flowHues=new int[2];
    private int colorArrayLoc, modeLoc, borderRangeLoc,flowColorHLoc,angleArrayLoc,angleLoc, randomHLoc,cuntNLoc,rangeLoc,positionYLoc,posXLoc,posYLoc,colorHLoc, pbTextureLoc,maskTextureLoc;
    private float positionYValue;
    private float posXValue;
    private float posYValue;
    private int mode=0,maxDelta,deltaH,deltaV,deltaS;
    private float colorHValue;
    private float []borderRangeValues=new float[2];
    /**
     * Kept as a float and passed straight to glideOffset; setSaturationRatio stores whatever int
     * it receives.
     */
    private float saturationRatio=50;
    private int rangeValue;
    private int randomHue;
    private int imgNum, imgNumLoc, flagLoc, srcColorLoc;
    private float []srcColor=new float[3];//源色域
    private int flagValue;

    private Bitmap maskBitmap,srcBitmap;
    private float []borderValues=new float[4];
    private int borderLoc;
    private int maskTextureId,srcTextureId;

    private float maxRadius;
    private int maxRadiusLoc;


    /**
     * Hue table read as a ring by setSourceParams: position i pairs entry i with entry i+1, and
     * the last entry pairs with the first.
     */
    private static int[]hueSteps={5,30,100,280,200,145,320,60,355,250,80 };//色相梯度表

    public CollectRenderer(Context context){
        super(context, "shader/collect.vert", "shader/collect.frag");
        // The default mask is decoded once here, and bindMaskTexture uploads it again on every
        // bind.
        maskBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.mask_1);//载入默认mask图
        // Texture names are generated in the constructor, so it has to run on a thread with a
        // current GL context.
        createMaskTexture();
        createSourceTexture();
    }

    public void setSaturationRatio(int ratio){
        synchronized (lock) {
            saturationRatio = ratio;
        }
    }

    /**
     * currentFilterPosition must lie in 0..10, the indexes of hueSteps, or the table lookup
     * throws.
     */
    public void setSourceParams(int mode,int color ,int randomHue,int range,int currentFilterPosition,float posY,int[]deltas){

        synchronized (lock) {
            this.mode=mode;
            float[] hsv=ColorMath.rgbToHsv(color);
            colorRgb[0]=hsv[0];
            colorRgb[1]=hsv[1];
            colorRgb[2]=hsv[2];
            // The border range comes from the picked color's HSV and the current saturation ratio,
            // so setSaturationRatio only affects later calls to this method.
            borderRangeValues=ColorMath.glideOffset(hsv,saturationRatio,1.0f);
            this.randomHue=randomHue;
            this.rangeValue =range;
            this.positionYValue=posY;

            this.flowHues[0]=this.hueSteps[currentFilterPosition];
            // Example: position 2 gives {100, 280}, and position 10 wraps to {80, 5}.
            this.flowHues[1]=currentFilterPosition==this.hueSteps.length-1?this.hueSteps[0]:this.hueSteps[currentFilterPosition+1];
            this.deltaH=deltas[0];
            this.deltaS=deltas[1];
            this.deltaV=deltas[2];
            // Largest absolute delta across hue, saturation and value: deltas {-40, 10, 25} give
            // 40.
            this.maxDelta=Math.max(Math.max(Math.abs(deltaH),Math.abs(deltaV)),Math.abs(deltaS));
        }
    }


    private void createMaskTexture(){
        int[] textures=new int[1];
        GLES20.glGenTextures(1,textures,0);
        maskTextureId=textures[0];
    }
    private void createSourceTexture(){
        int[] textures=new int[1];
        GLES20.glGenTextures(1,textures,0);
        srcTextureId=textures[0];
    }

    /**
     * Stored without the lock; the next bindTexture uploads whatever bitmap is held at that point.
     */
    public void setSourceBitmap(Bitmap bitmap){
        srcBitmap=bitmap;
    }

    public void setImgNum(int num){
        synchronized (lock) {
            this.imgNum = num;
        }
    }


    public void setFlowParams(int flag, float posX, float posY, int color, float colorH, float[] borderValue, float maxRadius){
        synchronized (lock){
            this.posXValue=posX;
            this.posYValue=posY;
            this.colorHValue=colorH;
            this.flagValue =flag;
            float[] hsv=ColorMath.rgbToHsv(color);//将取到的rgb转换为hsv：
            colorRgb[0]=hsv[0];
            colorRgb[1]=hsv[1];
            colorRgb[2]=hsv[2];
            // The caller's array itself is kept, so later changes to it show up in the next
            // upload. It must hold at least four floats, the count that uploadUniforms sends.
            this.borderValues=borderValue;
            this.maxRadius=maxRadius;
        }
    }

    @Override
    public void fetchUniforms(int programID) {
        pbTextureLoc = GLES20.glGetUniformLocation(programID, "pbTexture");
        colorArrayLoc = GLES20.glGetUniformLocation(programID, "colorArray");
        modeLoc=GLES20.glGetUniformLocation(programID,"mode");
        angleArrayLoc=GLES20.glGetUniformLocation(programID,"angleArray");
        angleLoc=GLES20.glGetUniformLocation(programID,"angle");
        randomHLoc=GLES20.glGetUniformLocation(programID,"randomH");
        cuntNLoc=GLES20.glGetUniformLocation(programID,"cuntN");

        rangeLoc=GLES20.glGetUniformLocation(programID,"range");
        positionYLoc=GLES20.glGetUniformLocation(programID,"positionY");
        flowColorHLoc=GLES20.glGetUniformLocation(programID,"flowColorH");
        posXLoc=GLES20.glGetUniformLocation(programID,"posX");
        posYLoc=GLES20.glGetUniformLocation(programID,"posY");
        srcColorLoc=GLES20.glGetUniformLocation(programID,"srcColor");
        imgNumLoc=GLES20.glGetUniformLocation(programID,"imgNum");
        flagLoc=GLES20.glGetUniformLocation(programID,"flag");
        colorHLoc=GLES20.glGetUniformLocation(programID,"colorH");
        maskTextureLoc=GLES20.glGetUniformLocation(programID,"maskTexture");
        borderLoc=GLES20.glGetUniformLocation(programID,"border");
        maxRadiusLoc=GLES20.glGetUniformLocation(programID,"maxRadius");
        borderRangeLoc = GLES20.glGetUniformLocation(programID, "borderRange");
    }

    @Override
    public void uploadUniforms() {
        synchronized (lock) {
            GLES20.glUniform3fv(colorArrayLoc,1,colorRgb,0);
            GLES20.glUniform1i(modeLoc,mode);
            GLES20.glUniform1fv(borderRangeLoc, 2, borderRangeValues, 0);
            GLES20.glUniform1iv(flowColorHLoc,2,flowHues,0);
            GLES20.glUniform3fv(angleArrayLoc,1,angleColor,0);
            GLES20.glUniform1i(angleLoc,maxDelta);
            GLES20.glUniform1i(randomHLoc,randomHue);
            GLES20.glUniform1i(rangeLoc, rangeValue);
            GLES20.glUniform1f(positionYLoc,positionYValue);
            GLES20.glUniform1f(posXLoc,posXValue);
            GLES20.glUniform1f(posYLoc,posYValue);
            GLES20.glUniform3fv(srcColorLoc,1,srcColor,0);
            GLES20.glUniform1i(imgNumLoc,imgNum);
            GLES20.glUniform1i(flagLoc, flagValue);
            GLES20.glUniform1f(colorHLoc,colorHValue);
            GLES20.glUniform1fv(borderLoc,4,borderValues,0);
            GLES20.glUniform1f(maxRadiusLoc,maxRadius);
        }
    }

    @Override
    public void bindTexture(int textureID) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLES20.glUniform1i(textureLoc, 0);
        // Mask and source bind after the camera texture, so unit 2 is the active unit when this
        // returns.
        bindMaskTexture();
        bindSourceTexture();
    }


    private void bindMaskTexture(){
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // A null or recycled bitmap is skipped, so the unit keeps whatever texture it had, while
        // the sampler still points at unit 1.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // The whole bitmap is uploaded on every bind, not only when it changes.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, maskBitmap, 0);
        }
        GLES20.glUniform1i(maskTextureLoc, 1);
    }

    private void bindSourceTexture(){
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTextureId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, srcBitmap, 0);
        }
        // Sampler pbTexture reads unit 2, the unit activated at the top of this method.
        GLES20.glUniform1i(pbTextureLoc, 2);
    }


}
