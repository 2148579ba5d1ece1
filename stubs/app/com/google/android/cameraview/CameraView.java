// Stand-in for Google cameraview's CameraView, over android.hardware.Camera: opens the camera of
// the chosen facing, previews into the SurfaceTexture it is given and hands every preview frame
// (NV21) to its callbacks.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends FrameLayout {

    public static final int FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    public abstract static class Callback {

        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        /**
         * No method here takes a picture, so this is never called; cameraview has takePicture,
         * which delivers it.
         */
        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }

        public void onFramePreview(CameraView cameraView, byte[] data, int width, int height, int facing) {
        }
    }

    private final Object lock = new Object();
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final Set<AspectRatio> ratios = new HashSet<>();
    private Camera camera;
    private SurfaceTexture texture;
    private AspectRatio ratio;
    private volatile int facing = FACING_BACK;
    private boolean autoFocus;
    private float zoom;
    private int wantedLong, wantedShort;
    private volatile int frameWidth, frameHeight;

    /**
     * No child view is added, unlike cameraview, which builds its own preview view; the preview is
     * drawn only into a texture passed to setSurfaceTexture.
     */
    public CameraView(Context context) {
        super(context);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /** Opens the camera of the current facing and, if a texture is set, starts the preview. */
    public void start() {
        synchronized (lock) {
            if (camera != null)
                return;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == facing) {
                    camera = Camera.open(id);
                    break;
                }
            }
            if (camera == null) {
                Log.w("CameraView", "no camera facing " + facing);
                return;
            }
            ratios.clear();
            for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes())
                ratios.add(AspectRatio.of(size.width, size.height));
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    for (Callback callback : callbacks)
                        callback.onFramePreview(CameraView.this, data, frameWidth, frameHeight, facing);
                }
            });
            configure();
            for (Callback callback : callbacks)
                callback.onCameraOpened(this);
        }
    }

    public void stop() {
        synchronized (lock) {
            if (camera == null)
                return;
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            for (Callback callback : callbacks)
                callback.onCameraClosed(this);
        }
    }

    public int getFacing() {
        return facing;
    }

    /** Switches to the camera of the given facing, reopening it if it is running. */
    public void setFacing(int facing) {
        synchronized (lock) {
            if (this.facing == facing)
                return;
            this.facing = facing;
            if (camera != null) {
                stop();
                start();
            }
        }
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        synchronized (lock) {
            this.texture = texture;
            configure();
        }
    }

    public void setAutoFocus(boolean autoFocus) {
        synchronized (lock) {
            this.autoFocus = autoFocus;
            configure();
        }
    }

    /** The size the preview should cover, in either orientation. */
    public void setPreviewSize(int width, int height) {
        synchronized (lock) {
            wantedLong = Math.max(width, height);
            wantedShort = Math.min(width, height);
            configure();
        }
    }

    /** The ratios of the opened camera's preview sizes. */
    public Set<AspectRatio> getSupportedAspectRatios() {
        synchronized (lock) {
            return new HashSet<>(ratios);
        }
    }

    public AspectRatio getAspectRatio() {
        return ratio;
    }

    public void setAspectRatio(AspectRatio ratio) {
        synchronized (lock) {
            this.ratio = ratio;
            configure();
        }
    }

    /** Zoom from 0 (none) to 1 (the camera's most). */
    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        synchronized (lock) {
            this.zoom = zoom;
            if (camera == null)
                return;
            Camera.Parameters params = camera.getParameters();
            if (params.isZoomSupported()) {
                params.setZoom(Math.round(zoom * params.getMaxZoom()));
                camera.setParameters(params);
            }
        }
    }

    /**
     * Applies the settings to the open camera: the preview size of the chosen ratio that covers
     * the wanted size (else the largest), focus and zoom; then previews into the texture if any.
     */
    private void configure() {
        if (camera == null)
            return;
        camera.stopPreview();
        Camera.Parameters params = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            // A ratio the camera lacks is ignored here and replaced by the chosen size's ratio,
            // while cameraview's setAspectRatio throws UnsupportedOperationException for it once
            // the camera is open.
            if (ratio != null && ratios.contains(ratio) && !ratio.equals(AspectRatio.of(size.width, size.height)))
                continue;
            boolean covers = size.width >= wantedLong && size.height >= wantedShort;
            if (best == null) {
                best = size;
            } else {
                boolean bestCovers = best.width >= wantedLong && best.height >= wantedShort;
                int area = size.width * size.height, bestArea = best.width * best.height;
                if (covers && (!bestCovers || area < bestArea) || !covers && !bestCovers && area > bestArea)
                    best = size;
            }
        }
        params.setPreviewSize(best.width, best.height);
        ratio = AspectRatio.of(best.width, best.height);
        List<String> modes = params.getSupportedFocusModes();
        if (modes != null) {
            // Cameraview tries continuous-picture only with autoFocus, then fixed, infinity or the
            // first mode; here autoFocus falls back to AUTO, and with no match the mode is left as
            // it was.
            if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            else if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            else if (!autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_FIXED))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        }
        if (params.isZoomSupported())
            params.setZoom(Math.round(zoom * params.getMaxZoom()));
        camera.setParameters(params);
        frameWidth = best.width;
        frameHeight = best.height;
        if (texture == null)
            return;
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("CameraView", "preview texture", e);
        }
    }

}
