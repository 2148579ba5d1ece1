/*
 * Renders the camera preview through a swappable BeautyProcessor on its own GL thread. prepare
 * starts a HandlerThread and, on that thread, creates the EGL context, a window surface from
 * setSurface, a camera texture wrapped in a SurfaceTexture, and a frameWidth×frameHeight 2D
 * texture behind a framebuffer, so setSurface and setFrameSize must be called first. Each camera
 * frame arrives on the GL thread, is turned upright into the 2D texture, then drawn by the current
 * processor to the screen and, while recording, also to MediaRecorder's surface. A separate thread
 * reports microphone peaks during preview and is stopped while recording holds the microphone.
 * release tears everything down on the GL thread and ends it.
 */
package com.zs.shader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * zs-shader 光影引擎：在自己的 GL 线程上把相机的 OES 纹理画进一张竖屏的 2D 纹理（帧缓冲），
 * 再经当前的处理器画到屏幕上；拍照时读回像素，录像时同时画进 MediaRecorder 的输入 Surface。
 */
public class CameraRenderer implements SurfaceTexture.OnFrameAvailableListener {

    public interface CaptureListener {
        /** 录像结束，在调用 stopRecording 的线程中回调。 */
        void onFileSaved(String path);

        /** 拍到的画面，在 GL 线程中回调。 */
        void onBitmapCaptured(Bitmap bitmap);
    }

    /**
     * The camera frame is landscape; turning it a quarter turn makes it upright for the back camera, as
     * CameraActivity.mapTouchToPreview maps the screen to the frame. The processors mirror the front one.
     */
    private static final String OES_VERTEX = "uniform mat4 texMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec2 aTexCoord;\nvarying vec2 vTexCoord;\n"
            + "void main() {\n  gl_Position = aPosition;\n"
            + "  vTexCoord = (texMatrix * vec4(1.0 - aTexCoord.y, aTexCoord.x, 0.0, 1.0)).xy;\n}\n";
    /**
     * The extension line is required for samplerExternalOES; cameraTexture is never set, so it
     * keeps the default unit 0, which is where onFrameAvailable binds the camera texture.
     */
    private static final String OES_FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nuniform samplerExternalOES cameraTexture;\nvarying vec2 vTexCoord;\n"
            + "void main() {\n  gl_FragColor = texture2D(cameraTexture, vTexCoord);\n}\n";
    /**
     * Requested in setupGl's config, so the same config can also make an EGL surface on
     * MediaRecorder's input Surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Refreshed from the SurfaceTexture each frame and applied after OES_VERTEX's quarter turn,
     * which maps a quad coordinate (s, t) to (1 - t, s): (0, 0) becomes (1, 0) and (1, 1) becomes
     * (0, 1).
     */
    private final float[] texMatrix = new float[16];
    private Surface surface;
    /**
     * The frame sizes fix the intermediate texture and the video; the view sizes fix the screen
     * viewport and the captured picture.
     */
    private int frameWidth, frameHeight, viewWidth, viewHeight;
    /**
     * Written from other threads and read on the GL thread, where draw reads it once per pass.
     */
    private volatile BeautyProcessor processor;
    /**
     * The processor that last received onSizeChanged; null forces a fresh call on the next draw.
     */
    private BeautyProcessor sizedProcessor;
    private CaptureListener captureListener;
    private com.zs.shader.CaptureListener levelListener;
    /**
     * Serves as both the reader thread's handle and its stop signal: the reader loops only while
     * this field still refers to it.
     */
    private volatile Thread levelThread;
    private HandlerThread glThread;
    private Handler glHandler;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext eglContext;
    /**
     * recordSurface is non-null only while a recording runs, and onFrameAvailable checks exactly
     * that.
     */
    private EGLSurface windowSurface, recordSurface;
    private SurfaceTexture surfaceTexture;
    private int oesTexture, frameTexture, frameBuffer, oesProgram, texMatrixLoc;
    private MediaRecorder recorder;
    private String videoPath;

    public CameraRenderer(Context context) {
    }

    /**
     * Must be set before prepare, because the window surface is created from it only once, when
     * the GL context is first built.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** 中间 2D 纹理和录像的尺寸。 */
    public void setFrameSize(int width, int height) {
        // Must be set before prepare, because the 2D texture is allocated with this size only
        // once; the values are also the recorded video size and the viewport of the first render
        // pass.
        frameWidth = width;
        frameHeight = height;
    }

    public void setViewportSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // Clearing sizedProcessor makes the next draw call onSizeChanged with the new width.
        sizedProcessor = null;
    }

    public void setProcessor(BeautyProcessor processor) {
        this.processor = processor;
    }

    public void switchProcessor(BeautyProcessor processor) {
        // Same effect as setProcessor; the swap takes effect on the next drawn frame.
        this.processor = processor;
    }

    public void setCaptureListener(CaptureListener listener) {
        captureListener = listener;
    }

    /** 预览期间用 AudioRecord 读麦克风，把每段声音的峰值报给 listener。 */
    public void setCaptureListener(com.zs.shader.CaptureListener listener) {
        // Must be set before startPreview, which starts the reader only when a listener exists.
        levelListener = listener;
    }

    /** Starts the GL thread if needed and sets up EGL on the surface; returns when the camera texture exists. */
    public synchronized void prepare() {
        // Synchronized with release, so the thread is not started and torn down at the same time;
        // a later prepare reuses an existing thread.
        if (glThread == null) {
            glThread = new HandlerThread("CameraRenderer");
            glThread.start();
            glHandler = new Handler(glThread.getLooper());
        }
        try {
            runOnGl(new Runnable() {
                @Override
                public void run() {
                    // The null check makes repeated prepare calls harmless, and because release
                    // clears eglContext, a new prepare builds everything again.
                    if (eglContext == null)
                        setupGl();
                }
            });
        } catch (InterruptedException e) {
            // Restores the interrupt flag; prepare may then return before setup has finished.
            Thread.currentThread().interrupt();
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void startPreview() {
        // A reader starts only when levelThread holds none.
        if (levelListener != null && levelThread == null) {
            levelThread = new Thread(levelReader, "CaptureLevel");
            levelThread.start();
        }
    }

    public void pause() throws InterruptedException {
        // Clearing the field first lets the reader's loop end, and join waits until the reader has
        // released its AudioRecord; it must not be called from the reader thread itself.
        Thread thread = levelThread;
        levelThread = null;
        if (thread != null)
            thread.join();
    }

    public synchronized void release() throws InterruptedException {
        // The microphone reader is stopped first; the GL objects are then destroyed on the GL
        // thread, which holds the context.
        pause();
        if (glThread == null)
            return;
        runOnGl(new Runnable() {
            @Override
            public void run() {
                processor.release();
                surfaceTexture.release();
                // The context is detached from the thread before the surface and the context are
                // destroyed.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, windowSurface);
                EGL14.eglDestroyContext(display, eglContext);
                EGL14.eglTerminate(display);
                eglContext = null;
                surfaceTexture = null;
            }
        });
        // quitSafely still runs tasks already queued; frame and picture tasks find eglContext null
        // and return.
        glThread.quitSafely();
        glThread = null;
        glHandler = null;
    }

    /** 读回当前处理后的画面，交给 onBitmapCaptured。 */
    public void takePicture() {
        // post returns at once; without a GL thread nothing runs and onBitmapCaptured is never
        // called.
        post(new Runnable() {
            @Override
            public void run() {
                if (eglContext == null)
                    return;
                // A fresh frame is drawn into the window surface's back buffer and read back
                // before any swap.
                draw(viewWidth, viewHeight);
                // Four bytes per RGBA pixel, so a 1080×1920 view needs 8,294,400 bytes.
                ByteBuffer pixels = ByteBuffer.allocateDirect(viewWidth * viewHeight * 4);
                GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(pixels);
                // GL rows run bottom-up.
                Matrix flip = new Matrix();
                flip.preScale(1, -1);
                captureListener.onBitmapCaptured(Bitmap.createBitmap(bitmap, 0, 0, viewWidth, viewHeight, flip, false));
            }
        });
    }

    /** 把处理后的画面和麦克风的声音录成 DCIM/Camera 下的 mp4。 */
    public void startRecording() throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // Named by the current time in milliseconds, as VID_<millis>.mp4.
        videoPath = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        final Surface input;
        try {
            // Android 9 and lower give the microphone to one recorder at a time: stop the level reader first.
            pause();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(videoPath);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The video takes the frame size, matching the recording pass in onFrameAvailable,
            // which draws at frameWidth×frameHeight.
            recorder.setVideoSize(frameWidth, frameHeight);
            recorder.setVideoFrameRate(30);
            recorder.setVideoEncodingBitRate(8000000);
            // prepare comes after every setter, and getSurface is called after prepare, as a
            // SURFACE video source requires.
            recorder.prepare();
            input = recorder.getSurface();
            recorder.start();
        } catch (Exception e) {
            // On any failure the recorder is released and cleared, so stopRecording becomes a
            // no-op; the level reader then restarts and the error is rethrown as an IOException.
            if (recorder != null)
                recorder.release();
            recorder = null;
            startPreview();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        // The EGL surface is made later on the GL thread, so frames drawn before that task runs
        // reach only the screen.
        post(new Runnable() {
            @Override
            public void run() {
                recordSurface = EGL14.eglCreateWindowSurface(display, config, input, new int[]{EGL14.EGL_NONE}, 0);
            }
        });
    }

    /** Does nothing if no recording runs (startRecording failed); a recording stopped before any frame leaves no file. */
    public void stopRecording() throws InterruptedException {
        if (recorder == null)
            return;
        // Once this returns, recordSurface is null and no further frame is drawn to the recorder
        // before stop.
        runOnGl(new Runnable() {
            @Override
            public void run() {
                EGL14.eglDestroySurface(display, recordSurface);
                recordSurface = null;
            }
        });
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded; the file is empty.
            new File(videoPath).delete();
            videoPath = null;
        }
        recorder.release();
        recorder = null;
        // The microphone is free again, so level reporting resumes.
        startPreview();
        // onFileSaved is called only when a file was kept.
        if (videoPath != null)
            captureListener.onFileSaved(videoPath);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Frames that arrive after release find no context and are dropped.
        if (eglContext == null)
            return;
        // updateTexImage needs the GL context to be current, which holds here because the listener
        // was registered on glHandler.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        // 相机画面 -> 2D 纹理
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glUseProgram(oesProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        BeautyProcessor.drawQuad();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // 2D 纹理 -> 当前处理器 -> 屏幕（录像时再画一份到录像的 Surface）
        draw(viewWidth, viewHeight);
        EGL14.eglSwapBuffers(display, windowSurface);
        if (recordSurface != null) {
            // While recording, the same 2D texture is drawn again at frame size into the
            // recorder's surface, stamped with the camera frame's timestamp so video timing
            // follows the camera; the window surface is then made current again.
            EGL14.eglMakeCurrent(display, recordSurface, recordSurface, eglContext);
            draw(frameWidth, frameHeight);
            EGLExt.eglPresentationTimeANDROID(display, recordSurface, surfaceTexture.getTimestamp());
            EGL14.eglSwapBuffers(display, recordSurface);
            EGL14.eglMakeCurrent(display, windowSurface, windowSurface, eglContext);
        }
    }

    /** The 2D texture through the current processor into the current surface; unit 0 holds the texture. */
    private void draw(int width, int height) {
        // A local copy keeps one processor for the whole pass, even if setProcessor runs
        // meanwhile.
        BeautyProcessor p = processor;
        if (p != sizedProcessor) {
            // onSizeChanged always gets viewWidth, even for the frame-size recording pass.
            p.onSizeChanged(viewWidth);
            sizedProcessor = p;
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The 2D texture is bound on unit 0 before p.draw, which passes it on to the subclass's
        // bindTexture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        p.draw(frameTexture);
    }

    private void setupGl() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] values = new int[2];
        // values first receives the EGL major and minor versions, then the config count.
        EGL14.eglInitialize(display, values, 0, values, 1);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, EGL14.EGL_TRUE, EGL14.EGL_NONE}, 0, configs, 0, 1, values, 0);
        config = configs[0];
        // An OpenGL ES 2 context that shares with no other context.
        eglContext = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        windowSurface = EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, windowSurface, windowSurface, eglContext);

        int[] ids = new int[2];
        GLES20.glGenTextures(2, ids, 0);
        oesTexture = ids[0];
        frameTexture = ids[1];
        // Allocated with no pixel data; the linear min filter avoids the mipmapped default, which
        // would leave the texture incomplete, and clamp-to-edge wrapping keeps a non-power-of-two
        // size usable in ES 2.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameWidth, frameHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // ids is reused for the framebuffer name.
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Built with the same helper as the processors, so attributes 0 and 1 match drawQuad.
        oesProgram = BeautyProcessor.buildProgram(OES_VERTEX, OES_FRAGMENT);
        texMatrixLoc = GLES20.glGetUniformLocation(oesProgram, "texMatrix");

        surfaceTexture = new SurfaceTexture(oesTexture);
        // Passing glHandler makes onFrameAvailable run on the GL thread.
        surfaceTexture.setOnFrameAvailableListener(this, glHandler);
    }

    private boolean post(Runnable task) {
        Handler handler = glHandler;
        // False when there is no GL thread or the Handler refuses the task, such as while its
        // looper quits.
        return handler != null && handler.post(task);
    }

    /** Runs the task on the GL thread and waits for it; does nothing while there is no GL thread. */
    private void runOnGl(final Runnable task) throws InterruptedException {
        // Waits only if the task was posted and otherwise returns at once; calling it on the GL
        // thread itself would block that thread forever.
        final CountDownLatch done = new CountDownLatch(1);
        if (post(new Runnable() {
            @Override
            public void run() {
                task.run();
                done.countDown();
            }
        }))
            done.await();
    }

    /** 录音线程：levelThread 置空后结束。 */
    private final Runnable levelReader = new Runnable() {
        @Override
        public void run() {
            // getMinBufferSize is in bytes; with 16-bit samples, the short buffer holds half as
            // many entries.
            int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            short[] buffer = new short[size / 2];
            record.startRecording();
            while (levelThread == Thread.currentThread()) {
                // A negative error count from read skips the loop, so a peak of 0 is reported.
                int read = record.read(buffer, 0, buffer.length);
                int peak = 0;
                for (int i = 0; i < read; i++)
                    peak = Math.max(peak, Math.abs(buffer[i]));
                // Math.abs of -32768 is 32768 as an int, so the min clamps it to 32767.
                levelListener.onCapture(Math.min(peak, Short.MAX_VALUE));
            }
            // Stopped and released when the loop ends, which frees the microphone for
            // MediaRecorder.
            record.stop();
            record.release();
        }
    };
}
