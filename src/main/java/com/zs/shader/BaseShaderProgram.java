/*
 * Shader pass built from the base vertex and fragment assets; holding no size-dependent or owned
 * resources, its onSizeChanged and release do nothing, and bindTexture puts the source texture on
 * unit 0.
 */
package com.zs.shader;

import android.content.Context;
import android.opengl.GLES20;

public class BaseShaderProgram extends BeautyProcessor {
    public BaseShaderProgram(Context context) {
        super(context, "shader/base.vert", "shader/base.frag");
    }

    @Override
    public void onSizeChanged(int width) {

    }

    @Override
    public void release() {

    }

    @Override
    public void bindTexture(int srcTexId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTexId);
        // Bind the sampler to the GL_TEXTURE0 slot
        GLES20.glUniform1i(textureLoc, 0);
    }
}
