package com.zs.shader;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Scanner;

/**
 * 光影处理器基类：从 assets 读入一对着色器，在 GL 线程第一次绘制时建立程序，把输入纹理画满整个画面。
 * 子类取得并上传自己的 uniform，并绑定输入纹理。
 */
public abstract class BeautyProcessor {
    /** 整个画面的两个三角形：x, y, s, t。 */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1});

    private final String vertexSource;
    private final String fragmentSource;
    private int program;
    /** The program belongs to this EGL context; a new context builds it again. */
    private EGLContext programContext;
    /**
     * facing and beautyState are set from any thread and read on the GL thread at each draw, hence
     * volatile.
     */
    private int facingLoc, beautyLoc;
    private volatile int facing;
    private volatile int beautyState;
    protected int textureLoc;

    /**
     * Both shaders are read on the calling thread. A missing asset throws a RuntimeException that
     * names the asset.
     */
    public BeautyProcessor(Context context, String vertexAsset, String fragmentAsset) {
        vertexSource = readAsset(context, vertexAsset);
        fragmentSource = readAsset(context, fragmentAsset);
    }

    /** Looks up the subclass's uniforms; called once each time the program is built. */
    public void fetchUniforms(int program) {
    }

    /** Uploads the subclass's uniforms before each draw. */
    public void uploadUniforms() {
    }

    public abstract void bindTexture(int texture);

    public void onSizeChanged(int width) {
    }

    public void release() {
    }

    /** 0 后置，1 前置（前置画面要镜像）。 */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    /** 1 开启美颜（轻微磨皮），0 关闭。 */
    public void setBeautyState(int state) {
        this.beautyState = state;
    }

    /** Draws the texture through this program over the current viewport; GL thread only. */
    public void draw(int texture) {
        // On the first draw programContext is null, so the program is built. A new EGL context
        // rebuilds it, looks up every location again, and calls fetchUniforms again.
        EGLContext context = EGL14.eglGetCurrentContext();
        if (!context.equals(programContext)) {
            programContext = context;
            program = buildProgram(vertexSource, fragmentSource);
            textureLoc = GLES20.glGetUniformLocation(program, "inputTexture");
            facingLoc = GLES20.glGetUniformLocation(program, "facing");
            beautyLoc = GLES20.glGetUniformLocation(program, "beauty");
            fetchUniforms(program);
        }
        // glUniform calls apply to the program in use, so glUseProgram must come before
        // bindTexture and the uploads.
        GLES20.glUseProgram(program);
        bindTexture(texture);
        uploadUniforms();
        GLES20.glUniform1i(facingLoc, facing);
        GLES20.glUniform1i(beautyLoc, beautyState);
        drawQuad();
    }

    /** Draws the full-screen quad with the current program: attribute 0 position, 1 texture coordinate. */
    static void drawQuad() {
        // The stride is 16 bytes, which is 4 floats per vertex. Position starts at float 0 and
        // texture coordinate at float 2; for example, the second vertex is (1, -1) with (1, 0).
        QUAD.position(0);
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        QUAD.position(2);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glEnableVertexAttribArray(1);
        // The strip runs bottom-left, bottom-right, top-left, top-right, giving two triangles that
        // cover -1..1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Compiles and links a program whose attributes are aPosition (0) and aTexCoord (1). */
    static int buildProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        // Attribute locations take effect only at link time, so they are bound before linking to
        // match drawQuad's 0 and 1.
        GLES20.glBindAttribLocation(program, 0, "aPosition");
        GLES20.glBindAttribLocation(program, 1, "aTexCoord");
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile failure is only logged with its info log; the shader id is returned either
        // way.
        if (status[0] == GLES20.GL_FALSE)
            Log.e("BeautyProcessor", GLES20.glGetShaderInfoLog(shader));
        return shader;
    }

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // "\\A" matches only at the start of input, so next() returns the whole file. An empty
            // asset throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new RuntimeException(name, e);
        }
    }
}
