/*
 * Holds the hue ranges of poked balloons for a shader, two ints per range, and uploads them with
 * the range count on each draw.
 */
package com.zs.shader2;

import android.content.Context;
import android.opengl.GLES20;

import com.zs.shader.BeautyProcessor;

public class PokeBalloonRenderer extends BeautyProcessor {

    private int hueArrayLoc, deleteCountLoc;
    Object lock = new Object();
    private int[] hueArray = new int[12];
    private int count = 0;

    public PokeBalloonRenderer(Context context) {
        super(context, "shader/pokeballoon.vert", "shader/pokeballoon.frag");
    }

    public void setHues(int count, int[] hues){
        synchronized (lock){
            this.count = count;
            // Copies count*2 ints, so count may be at most 6 for the twelve-entry array, and hues
            // must hold that many.
            for (int i=0;i<this.count*2;i++){
                hueArray[i] = hues[i];
            }
        }
    }

    @Override
    public void fetchUniforms(int programID) {
        hueArrayLoc = GLES20.glGetUniformLocation(programID, "mHueArray");
        deleteCountLoc = GLES20.glGetUniformLocation(programID, "mDeleteCount");
    }

    @Override
    public void uploadUniforms() {
        synchronized (lock){
            // At count 0, only mDeleteCount is sent.
            if(count > 0){
                GLES20.glUniform1iv(hueArrayLoc,count*2,hueArray,0);
            }
            GLES20.glUniform1i(deleteCountLoc,count);
        }
    }

    @Override
    public void bindTexture(int textureID) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLES20.glUniform1i(textureLoc, 0);
    }

}
