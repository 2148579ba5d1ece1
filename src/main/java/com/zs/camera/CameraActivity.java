/*
 * Provides an abstract camera screen that drives a camera view, a shader renderer and a beauty
 * processor, and lets subclasses react to preview frames and double-tap colour picks. Startup runs
 * onCreate, then the permission grant, then initViews, then initCamera; the surface callbacks then
 * attach the renderer's texture to the camera on a worker thread. Every preview frame is copied
 * into frameData, which colorAt and averagePixelColor later read through mapTouchToPreview
 * coordinates. Background threads and timers reach the UI through uiHandler message codes: 0 sets
 * the operation hint alpha, 1 sets the number hint alpha, and 2 refreshes the thumbnail. The mode
 * pager sets captureMode (1 photo, 2 video), which decides whether the shutter takes a picture or
 * toggles recording.
 */
package com.zs.camera;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.cameraview.AspectRatio;
import com.google.android.cameraview.CameraView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zs.aicolorc.CAppEngine;
import com.zs.aicolorc.R;
import com.zs.shader.BeautyProcessor;
import com.zs.shader.CameraRenderer;
import com.zs.util.DensityUtil;
import com.zs.util.EmailUtils;
import com.zs.util.FlyTimer;
import com.zs.widget.PressImageView;
import com.zs.widget.StateImageView;
import com.zs.widget.WrapContentViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基础相机类，封装底层 Google CameraView ， zs-shader 光影引擎，以及其它 基础Camera功能操作。
 */
public abstract class CameraActivity extends AppCompatActivity implements CameraRenderer.CaptureListener {

    /**
     * Screen size in pixels, filled by readScreenSize; static, so every instance shares the last
     * values read and they stay 0 until initViews runs.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Static lock shared by all instances, so only one surfaceChanged worker at a time binds a
     * texture and configures the camera.
     */
    private static final Object surfaceLock = new Object();
    /**
     * Matches any path ending in ".mp4" in any letter case; used together with photoRegex to find
     * and open the newest media file.
     */
    private String videoRegex = "^.*\\.[mM][pP][4]$";
    /**
     * Matches paths ending in ".jpg" or ".png" in any letter case.
     */
    private String photoRegex = "^.*\\.(([jJ][pP][gG])|([pP][nN][gG]))$";
    private TextView recordTimeText;
    private TextView operationHintText;
    private TextView numberHintText;
    private RecordTimer recordTimeCounter;
    private RelativeLayout modeBarLayout;
    private NumberHintFader numberFader;
    private OperationHintFader operationFader;
    /**
     * 1 means photo mode and 2 means video mode; set to 1 in initViews and changed by
     * setCaptureMode when the pager page changes.
     */
    private int captureMode;
    private PermissionHandler permissionHandler;
    private FlyTimer numberTimer;
    private FlyTimer operationTimer;
    private WrapContentViewPager modeViewPager;
    ModePagerAdapter modeAdapter;
    private StateImageView beautyButton;
    private PressImageView takeButton;
    private PressImageView clearButton;
    private PressImageView reversalButton;
    private PressImageView settingButton;
    private ImageView thumbnailView;
    private ConstraintLayout maskLayout;
    private Pattern videoPattern;
    private Pattern photoPattern;
    /**
     * Path of the newest photo or video found by refreshThumbnail, or an empty string when none
     * matched; the thumbnail click opens this file.
     */
    private String lastMediaPath;
    private ImageView tipImage;
    private GestureDetector gestureDetector;

    /* ************************************** cameraView 及 zs-shader 相关的变量 ******************************************/
    protected int previewHeight = 0;

    /**
     * Preview frame size as reported by the camera callback; 0 until the first frame arrives, so
     * colorAt rejects every point before then.
     */
    protected int previewWidth = 0;

    /**
     * 0 means beauty off and 1 means beauty on; toggled by the beauty button and copied into any
     * processor passed to attachProcessor.
     */
    private int beautyState = 0;

    /**
     * True between startRecording and stopRecordingUi; onPause and setCaptureMode check it to end
     * a recording in progress.
     */
    private boolean recording = false;

    private SurfaceView surfaceView;

    /**
     * Private copy of the latest preview frame, read by colorAt for colour picking; null until the
     * first frame.
     */
    protected byte[] frameData;

    protected CameraRenderer cameraRenderer;

    protected CameraView cameraView;

    /**
     * Must be set through setBeautyProcessor before the surface is created and frames arrive,
     * because the surface callback hands it to the renderer and onFramePreview and setupCamera
     * call it without a null check.
     */
    protected BeautyProcessor beautyProcessor = null;

    /**
     * Distance in pixels between two fingers at the last zoom step, kept between touch events by
     * handlePinchZoom.
     */
    double pinchDistance = 0.0D;

    protected final String logTag = getClass().getSimpleName();


    /**
     * Called on every preview frame after frameData and the preview size are updated, so subclass
     * code can already use colour picking on this frame.
     */
    protected abstract void onFrameReady(CameraView cameraView, byte[] data, int width, int height, int facing);

    /**
     * Drives RecordTimer so the recording clock advances while recording.
     */
    private FlyTimer recordTimer;

    /**
     * Callback 参数为工程中最底层的相机参数相关信息，直接和Camera打交道，及CameraView的Camera部分功能。
     */
    private CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            // Only logs; the camera needs no extra setup when it opens here.
            Log.i(logTag, "camera open");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.i(logTag, "camera close");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] picData) {
            Log.i(logTag, "picture taken");
        }

        /**
         * 每帧预览都会触发该回调。主要用来做实时更新。
         * @param cameraView 相机view
         * @param bytes 图像原始数据
         * @param width 图像宽度
         * @param height 图像高度
         * @param facing 摄像头类型，前置后置
         */
        @Override
        public void onFramePreview(CameraView cameraView, byte[] bytes, int width, int height, int facing) {
            // Facing is pushed to the processor on every frame, so a camera switch reaches the
            // shader without a separate call.
            beautyProcessor.setFacing(CameraActivity.this.cameraView.getFacing());
            // Clones the array so frameData stays as it was at this frame no matter what later
            // happens to the callback's buffer.
            frameData = bytes.clone();
            // Size fields change only when the frame size changes, for example after switching to
            // a camera with a different preview size.
            if (previewHeight != height || previewWidth != width) {
                previewHeight = height;
                previewWidth = width;
            }
            onFrameReady(cameraView, bytes, width, height, facing);
        }
    };

    /**
     * 请求系统权限。
     * @param listener 权限获取成功后的回调
     * @param permission 需要请求的权限
     */
    protected void requestAppPermissions(Action listener, String... permission) {
        // Asks for all given permissions at once; listener runs only when they are all granted, so
        // onCreate starts initViews only on success.
        AndPermission.with(this)
                .permission(permission)
                .rationale(new PermissionRationale())
                .onGranted(listener)
                .onDenied(new Action(){
                    @Override
                    public void onAction(List<String> list) {
                        Toast.makeText(CameraActivity.this, "权限获取失败，无法启动应用", Toast.LENGTH_LONG).show();
                        // If the user has chosen never to be asked again, the settings dialog is
                        // shown and the activity closes; a plain denial only shows the toast and
                        // leaves the screen without views.
                        if (AndPermission.hasAlwaysDeniedPermission(CameraActivity.this, list)) {
                            permissionHandler.showSettingDialog(list);
                            finish();
                        }
                    }
                }).start();
    }

    /**
     * 初始化各种摄像头选项。
     */
    private void initCamera() {
        // The camera view is built from code rather than from the layout; the preview is drawn by
        // the renderer on the SurfaceView inflated from the stub.
        cameraView = new CameraView(getApplicationContext());
        ((ViewStub) findViewById(R.id.stub_surfaceview)).setVisibility(View.VISIBLE);
        surfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
        cameraRenderer = new CameraRenderer(getApplicationContext());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The order matters: surface, frame size, processor and capture listener are all
                // set on the renderer before surfaceChanged calls prepare.
                cameraRenderer.setSurface(surfaceHolder.getSurface());
                cameraRenderer.setFrameSize(1080, 1920);
                cameraRenderer.setProcessor(beautyProcessor);
                cameraRenderer.setCaptureListener(CameraActivity.this);   // 抓取图像事件
            }

            @Override
            public void surfaceChanged(final SurfaceHolder surfaceHolder, int format, final int width, final int height) {
                // Runs on a new thread so prepare and camera setup don't block the UI thread;
                // viewport and prepare come before the texture exists for the camera to draw into.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cameraRenderer.setViewportSize(width, height);
                        cameraRenderer.prepare();
                        // Checks cameraView because this worker thread may run after the camera
                        // view is gone.
                        if (cameraView == null)
                            return;
                        synchronized (surfaceLock) {
                            // Texture first, then camera parameters, then preview start; the
                            // camera needs the texture before it can deliver frames to the
                            // renderer.
                            cameraView.setSurfaceTexture(cameraRenderer.getSurfaceTexture());
                            setupCamera();
                            cameraRenderer.startPreview();
                        }
                    }
                }).start();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                try {
                    // Releases the renderer when the surface goes away; a new surfaceCreated and
                    // surfaceChanged pass sets it up again.
                    cameraRenderer.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // Always true after the assignment above, so the frame callback and touch handling are
        // always installed.
        if (cameraView != null) {
            Log.d(logTag, "cameraInit() : add callback");
            cameraView.addCallback(cameraCallback);
            gestureDetector = new GestureDetector(surfaceView.getContext(), new DoubleTapListener());
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Each touch feeds the double-tap detector, the pinch zoom and the
                    // onTouchPoint hook in turn, and returns true to keep receiving the rest of
                    // the gesture.
                    gestureDetector.onTouchEvent(motionEvent);
                    handlePinchZoom(motionEvent);
                    // Index 0 is the coordinate along the preview frame width and index 1 the
                    // coordinate along its height, as mapTouchToPreview builds them.
                    int[] translatedCoords = mapTouchToPreview(motionEvent);
                    onTouchPoint(motionEvent, translatedCoords[0], translatedCoords[1]);
                    return true;
                }
            });
        }
    }

    /**
     * Empty hook that gets every touch already mapped into preview-frame coordinates; subclasses
     * override it.
     */
    public void onTouchPoint(MotionEvent event, int x, int y){
        // 准备重载
    }

    /**
     * 处理双指缩放的动作
     **/
    public void handlePinchZoom(MotionEvent event) {
        // Zoom is kept in the 0 to 1 range and moves by 0.02 per move event that passes the dead
        // zone.
        float MinZoom = 0;
        float MaxZoom = 1;
        float zoomSetp = 0.02f;
        float zoom = 0;
        int pointCount = event.getPointerCount();
        int action = event.getAction();
        int mainAction = action & MotionEvent.ACTION_MASK;

        switch (mainAction) {
            // When a second finger goes down, the starting distance between the two fingers is
            // stored as the baseline for the following moves.
            case MotionEvent.ACTION_POINTER_1_DOWN:
                List<Point> pointerLocs = new ArrayList<Point>();
                for (int i = 0; i < pointCount; i++) {
                    float x = event.getX(i);
                    float y = event.getY(i);
                    pointerLocs.add(new Point((int) x, (int) y));
                }
                if (2 == pointCount) {
                    int disX = Math.abs((int) event.getX(0) - (int) event.getX(1));
                    int disY = Math.abs((int) event.getY(0) - (int) event.getY(1));
                    // For example fingers at (100, 100) and (400, 500) give a baseline of
                    // sqrt(300*300 + 400*400) = 500 pixels.
                    pinchDistance = Math.sqrt(disX * disX + disY * disY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                pointerLocs = new ArrayList<>();
                for (int i = 0; i < pointCount; i++) {
                    float x = event.getX(i);
                    float y = event.getY(i);
                    pointerLocs.add(new Point((int) x, (int) y));
                }
                if (2 == pointCount) {
                    int disX = Math.abs((int) event.getX(0) - (int) event.getX(1));
                    int disY = Math.abs((int) event.getY(0) - (int) event.getY(1));
                    double distance = Math.sqrt(disX * disX + disY * disY);
                    // Changes under 5 pixels are ignored, so finger jitter does not move the zoom;
                    // the baseline is kept and small drifts can add up to a step.
                    if (Math.abs(distance - pinchDistance) < 5) {
                        break;
                    }
                    // Spreading the fingers zooms in by one step: with a baseline of 500 and a new
                    // distance of 520, zoom 0.50 becomes 0.52, and it is capped at 1.
                    if (distance > pinchDistance) {
                        zoom = cameraView.getZoom() + zoomSetp;
                        if (zoom >= MaxZoom) {
                            zoom = MaxZoom;
                        }
                        cameraView.setZoom(zoom);
                    } else if (distance < pinchDistance) {
                        // Pinching the fingers together zooms out by one step, with a floor of 0.
                        zoom = cameraView.getZoom() - zoomSetp;
                        if (zoom <= MinZoom) {
                            zoom = MinZoom;
                        }
                        cameraView.setZoom(zoom);
                    }
                    // The baseline follows the fingers, so each step compares with the previous
                    // accepted distance rather than with the first touch.
                    pinchDistance = distance;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据手机屏幕的长宽比设置相机的拍摄分辨率，减小误差。
     */
    private AspectRatio chooseAspectRatio() {
        // Picks the supported ratio nearest to the screen's height-to-width ratio and falls back
        // to the camera's current ratio when none is closer than 3.0.
        Set<AspectRatio> ratios = cameraView.getSupportedAspectRatios();
        AspectRatio ratio = cameraView.getAspectRatio();       // 默认使用相机当前的比例
        // For a 1080 x 1920 screen this is 1920 / 1080 ≈ 1.778; a 16:9 candidate gives an error of
        // 0 and wins over 4:3 with an error of ≈ 0.444.
        float screenRatio = (float) screenHeight / (float) screenWidth;
        float minError = 3.0f;
        for (AspectRatio r : ratios) {
            Log.i(logTag, String.format("supported Ratio - %d:%d", r.getX(), r.getY()));
            // Candidates are compared as x over y, the same long side over short side orientation
            // as the screen ratio.
            float candidateRatio = (float) r.getX() / ((float) r.getY());
            if (Math.abs(screenRatio - candidateRatio) < minError) {
                minError = Math.abs(screenRatio - candidateRatio);
                ratio = r;
            }
        }
        return ratio;
    }

    /**
     * 初始化相机参数
     */
    private void setupCamera() {
        cameraView.setAutoFocus(true);             // 自动聚焦设置
        // Must run after readScreenSize, otherwise both sizes are still 0.
        cameraView.setPreviewSize(screenWidth, screenHeight); // 设置相机预览分辨率

        // 相机图像横屏-竖屏 长宽比设置。
        AspectRatio ratio = chooseAspectRatio();
        cameraView.setAspectRatio(ratio);
        // Keeps the processor's facing in step with the camera after each reconfiguration.
        beautyProcessor.setFacing(cameraView.getFacing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(logTag, "onResume");
        // 相机重启与停止和相机 view 一致, 分别在onResume 和 onPause之中
        if (cameraView != null)
            cameraView.start();
        // 清空缩略图并且重新加载
        if (thumbnailView != null) {
            thumbnailView.setBackgroundResource(R.drawable.circle_black);
            thumbnailView.setImageBitmap(null);
        }
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second on a background thread, then asks the UI thread with code 2
                    // to rebuild the thumbnail from the camera folder.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = uiHandler.obtainMessage();
                msg.what = 2;
                msg.sendToTarget();
            }
        })).start();
    }

    @Override
    protected void onPause() {
        Log.e(logTag, "onPause");
        // The camera stops first; then any recording is ended and its UI restored, so returning to
        // the screen does not show a stale recording state.
        if (cameraView != null)
            cameraView.stop();
        if (cameraRenderer != null && recording) {
            try {
                cameraRenderer.stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopRecordingUi();
            showControls();
        }
        // The renderer is paused on every pause, whether or not it was recording.
        if (null != cameraRenderer)
            try {
                cameraRenderer.pause();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        super.onPause();
    }

    @Override
    public void onFileSaved(String path) {
        Uri uri = Uri.fromFile(new File(path));
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        Message msg = uiHandler.obtainMessage();
        msg.what = 2;
        msg.sendToTarget();
    }

    /**
     * 处理抓拍到的bitmap，保存成功后刷新缩略图。
     */
    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
        // The thumbnail is refreshed only when the bitmap was saved; a failed save leaves the old
        // thumbnail in place.
        if (EmailUtils.saveBitmap(this, bitmap)) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 2;
            msg.sendToTarget();
        }
    }

    /**
     * 将预览帧中的原始数据按照w,h,x,y 转换成像素，传进的x,y为相机坐标系数据。
     *
     * @param x
     * @param y
     * @return
     */
    private int colorAt(int x, int y) {
        // Points outside the frame return 0; averagePixelColor treats 0 as a missing sample and
        // leaves it out of the average.
        if (x < 0 || x >= previewWidth || y < 0 || y >= previewHeight)
            return 0;
        // The native lookup takes the height before the width, matching how mapTouchToPreview
        // swaps the frame axes.
        return CAppEngine.getColorFromData(frameData, previewHeight, previewWidth, x, y, cameraView.getFacing());
    }

    /**
     * 取当前点及周围8个点颜色平均值。
     *
     * @param x
     * @param y
     */
    public int averagePixelColor(int x, int y) {
        // Returns 0 before the first preview frame.
        if (frameData == null)
            return 0;
        int sumR = 0, sumG = 0, sumB = 0;
        int color, cnt = 0;

        int[] dx = {-1, 0, 1, -1, 0, 1, -1, 0, 1};
        int[] dy = {-1, -1, -1, 0, 0, 0, 1, 1, 1};

        // Samples the 3x3 block around (x, y); any sample that is 0, whether out of bounds or a
        // true 0 value, is skipped and not counted.
        for (int i = 0; i < 9; ++i)
            if ((color = colorAt(dx[i] + x, dy[i] + y)) != 0) {
                sumR += (color >> 16) & 0xFF;
                sumG += (color >> 8) & 0xFF;
                sumB += color & 0xFF;
                cnt++;
            }

        if (cnt == 0)
            return 0;

        // Integer averages over the samples counted: two samples with red 100 and 201 give (100 +
        // 201) / 2 = 150.
        sumR /= cnt;
        sumG /= cnt;
        sumB /= cnt;

        sumR &= 0xFF;
        sumG &= 0xFF;
        sumB &= 0xFF;

        // The result always has full alpha; a return of 0 therefore means that no sample was
        // usable.
        return ((0xFF << 24) | (sumR << 16) | (sumG << 8) | sumB);
    }


    /**
     * 拍照
     */
    private void takePhoto() {
        // Only photo mode takes a picture; the result comes back through onBitmapCaptured or
        // onFileSaved.
        if (captureMode == 1) {
            cameraRenderer.takePicture();
        }
    }

    /**
     * 开始录制视图。
     */
    private void startRecording() {
        recording = true;
        takeButton.setImageResource(R.drawable.button_video_press);
        takeButton.setBackgroundResource(R.drawable.button_video_press);
        recordTimeText.setText("00:00:00");
        // The counter is reset before the timer restarts, so the first tick shows 00:00:00.
        recordTimeCounter.reset();
        recordTimer.restart();
        recordTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * Resets only the recording UI and flag; the renderer is stopped separately by the callers.
     */
    private void stopRecordingUi() {
        recording = false;
        recordTimer.stop();
        recordTimeText.setVisibility(View.INVISIBLE);
        takeButton.setImageResource(R.drawable.button_video);
        takeButton.setBackgroundResource(R.drawable.button_video);
    }

    /**
     * 停止录制视图。
     */
    private void stopRecording() {
        // The UI is reset before the renderer stops, so the flag is already false even if
        // stopRecording throws.
        stopRecordingUi();
        try {
            cameraRenderer.stopRecording();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 录制状态转换，在开启和终止录制之间转换。
     */
    private void toggleRecording() {
        // Does nothing outside video mode.
        if (captureMode == 2) {
            if (recording) {
                // Stopping restores the controls that were hidden when the recording began.
                stopRecording();
                showControls();
            } else {
                // Hiding the pager before recording also blocks mode changes, since the parent
                // touch listener forwards touches only while the pager is visible.
                hideControls();
                // The renderer is started before the UI switches to recording. If start throws
                // IOException, the controls come back and the UI stays out of recording.
                try {
                    cameraRenderer.startRecording();
                } catch (IOException e) {
                    e.printStackTrace();
                    showControls();
                    return;
                }
                startRecording();
            }
        }
    }

    /**
     * 隐藏录像控制面板
     */
    protected void hideControls() {
        // Settings, beauty and camera-switch buttons stay visible; only the mode bar, thumbnail
        // and clear button hide.
        modeViewPager.setVisibility(View.INVISIBLE);
        thumbnailView.setVisibility(View.INVISIBLE);
        clearButton.setVisibility(View.INVISIBLE);
        modeBarLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示录像控制面板
     */
    protected void showControls() {
        modeViewPager.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
        modeBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新底部控制面板的缩略图。
     */
    private void refreshThumbnail() {
        // if not views are found, refind them.
        if (thumbnailView == null)
            thumbnailView = (ImageView) findViewById(R.id.bottomlayout_previewer);
        // Views are looked up again if missing, because this can run from the handler before
        // initViews has assigned them.
        if (takeButton == null)
            takeButton = (PressImageView) findViewById(R.id.bottomlayout_takebutton);
        thumbnailView.setBackgroundResource(R.drawable.circle_black);
        thumbnailView.setImageBitmap(null);
        // With no matching file the path stays empty, neither pattern matches it, and the
        // thumbnail stays the black circle.
        lastMediaPath = "";
        // ----------- get all media filenames from folder (定位到相机拍摄的图片) --------------
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
        File mediaFolder = new File(path);
        if (mediaFolder.exists()) {
            int size = 0;
            if (mediaFolder.listFiles() != null)
                size = mediaFolder.listFiles().length;
            // get the newest media file in the folder
            long lastModified = 0;
            // Keeps the matching file with the largest modification time; ties keep the first one
            // found.
            for (int i = 0; i < size; i++) {
                File f = mediaFolder.listFiles()[i];
                String filepath = f.getAbsolutePath();
                Matcher videoMatcher = videoPattern.matcher(filepath);
                Matcher pictureMatcher = photoPattern.matcher(filepath);
                if (videoMatcher.matches() || pictureMatcher.matches()) {
                    long newLastModified = f.lastModified();
                    if (newLastModified > lastModified) {
                        lastMediaPath = filepath;
                        lastModified = newLastModified;
                    }
                }
            }
            // The thumbnail is scaled to the shutter button's current size, which is 0 until
            // layout has run.
            int width = takeButton.getWidth();
            int height = takeButton.getHeight();
            Matcher videoMatcher = videoPattern.matcher(lastMediaPath);
            Matcher pictureMatcher = photoPattern.matcher(lastMediaPath);
            if (pictureMatcher.matches()) {
                //  截取相机拍摄的最新照片并缩放为相机缩略图。
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height to save memory before cropping to
                // the button size.
                opts.inSampleSize = 4;
                Bitmap bitmap = BitmapFactory.decodeFile(lastMediaPath, opts);
                // extractThumbnail centre-crops to the target size, so the circular drawable does
                // not distort the photo.
                Bitmap rescaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), rescaledBitmap);
                dr.setCircular(true);

                thumbnailView.setBackgroundColor(Color.TRANSPARENT);
                thumbnailView.setImageDrawable(dr);
            } else if (videoMatcher.matches()) {
                // 截取相机录制的视频的第一帧并缩放为相机缩放图。
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(lastMediaPath,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap != null) {
                    Bitmap rescaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), rescaledBitmap);
                    dr.setCircular(true);
                    thumbnailView.setBackgroundColor(Color.TRANSPARENT);
                    thumbnailView.setImageDrawable(dr);
                }
            }
        }
    }

    /**
     * 切换当前支持的摄像头（前置或后置）
     */
    private void switchCamera() {
        // Any facing other than front switches to front.
        if (cameraView.getFacing() == CameraView.FACING_FRONT)
            cameraView.setFacing(CameraView.FACING_BACK);
        else
            cameraView.setFacing(CameraView.FACING_FRONT);
    }

    /**
     * 根据不同的拍摄模式设置不同的拍摄UI
     *
     * @param mode
     */
    private void setCaptureMode(int mode) {
        this.captureMode = mode;
        // Entering video mode only changes the shutter icon; recording starts on the next shutter
        // press.
        if (captureMode == 2) {
            takeButton.setImageResource(R.drawable.button_video);
            takeButton.setBackgroundResource(R.drawable.button_video);
        } else {
            // Leaving video mode ends a recording in progress before the photo icons are set.
            if (recording)
                stopRecording();
            takeButton.setImageResource(R.drawable.button_camera);
            takeButton.setBackgroundResource(R.drawable.button_camera_press);
            takeButton.setupStateDrawable();
        }
    }

    /**
     * 将手机屏幕的物理坐标系映射到 cameraView 的预览帧坐标系中。
     *
     * @param event
     * @return
     */
    public int[] mapTouchToPreview(MotionEvent event) {
        int[] pos = new int[2];
        // The preview frame is landscape and the screen portrait, so the frame height runs along
        // screen x and the frame width along screen y.
        float widthRatio = (float) previewHeight / (float) screenWidth;
        float heightRatio = (float) previewWidth / (float) screenHeight;
        // With a 1920 x 1080 frame on a 1080 x 1920 screen both ratios are 1, so a touch at (100,
        // 200) starts as x_pos 100 and y_pos 200.
        int x_pos = (int) (widthRatio * event.getX());
        int y_pos = (int) (heightRatio * event.getY());
        // 预览帧与屏幕坐标方向不一致，前后摄像头需分别翻转。
        if (cameraView.getFacing() == CameraView.FACING_BACK) {
            // Back camera: only the x axis is mirrored, so x_pos 100 becomes 1080 - 1 - 100 = 979
            // and y_pos stays 200.
            x_pos = previewHeight - 1 - x_pos;
        } else {
            // Front camera: both axes are mirrored, so the same touch gives y_pos 1920 - 1 - 200 =
            // 1719 and x_pos 979.
            y_pos = previewWidth - 1 - y_pos;
            x_pos = previewHeight - 1 - x_pos;
        }
        // The output is swapped into frame order: index 0 is the position along the frame width
        // and index 1 along its height.
        pos[1] = x_pos;
        pos[0] = y_pos;
        return pos;
    }

    /**
     * 设置文字提示内容。
     *
     * @param textView
     * @param text
     */
    private void setHintText(TextView textView, String text) {
        // Sets the text directly, so callers must be on the UI thread; only alpha changes go
        // through uiHandler.
        textView.setText(text);
    }

    /**
     * 显示底部操作提示。
     *
     * @param text
     */
    public void showOperationHint(String text) {
        setHintText(operationHintText, text);
    }

    /**
     * 显示右下角的编号提示。
     *
     * @param text
     */
    public void showNumberHint(String text) {
        setHintText(numberHintText, text);
    }

    /**
     * 设置提示文字的透明度。
     *
     * @param textView
     * @param alpha
     */
    private void setHintAlpha(TextView textView, float alpha) {
        // should use handler and message to update thread
        Message msg = uiHandler.obtainMessage();
        // Message codes follow uiHandler: 0 for the operation hint and 1 for the number hint.
        if (textView == operationHintText)
            msg.what = 0;
        else if (textView == numberHintText)
            msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putFloat("alpha", alpha);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    public void fadeOperationHint(float alpha) {
        setHintAlpha(operationHintText, alpha);
    }

    public void fadeNumberHint(float alpha) {
        setHintAlpha(numberHintText, alpha);
    }

    /**
     * Sets full opacity, then restarts the timer whose ticks make OperationHintFader fade the
     * text.
     */
    public void startOperationFade() {
        operationFader.resetFade();
        operationTimer.restart();
    }

    /**
     * Called by the fader when its alpha runs out, which stops further ticks.
     */
    public void onOperationFadeEnd() {
        operationTimer.stop();
    }

    public void startNumberFade() {
        numberFader.resetFade();
        numberTimer.restart();
    }

    public void onNumberFadeEnd() {
        numberTimer.stop();
    }

    public void setBeautyProcessor(BeautyProcessor processor) {
        this.beautyProcessor = processor;
    }

    /**
     * The new processor receives the current facing and beauty state before it replaces the old
     * one in the renderer, so a swap keeps the user's settings.
     */
    public void attachProcessor(BeautyProcessor processor) {
        processor.setFacing(cameraView.getFacing());
        processor.setBeautyState(beautyState);
        setBeautyProcessor(processor);
        cameraRenderer.switchProcessor(processor);
    }

    /**
     * 绑定点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The shutter takes a photo in mode 1 and toggles recording in any other mode.
                case R.id.bottomlayout_takebutton:
                    if (captureMode == 1)
                        takePhoto();
                    else
                        toggleRecording();
                    break;
                case R.id.toplayout_beauty:
                    // Toggles between 0 and 1, updates the button look, and pushes the new state
                    // to the current processor.
                    if (beautyState == 0) {
                        ((StateImageView) view).showBackground();
                        beautyState = 1;
                        beautyProcessor.setBeautyState(beautyState);
                    } else {
                        ((StateImageView) view).showNormal();
                        beautyState = 0;
                        beautyProcessor.setBeautyState(beautyState);
                    }
                    break;
                case R.id.toplayout_reversal:
                    switchCamera();
                    break;
                // Opens the newest photo or video in an external viewer; with an empty path
                // neither pattern matches and nothing opens.
                case R.id.bottomlayout_previewer: {
                    Matcher videoMatcher = videoPattern.matcher(lastMediaPath);
                    Matcher pictureMatcher = photoPattern.matcher(lastMediaPath);
                    if (pictureMatcher.matches()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The file is shared as a content Uri, so the read-permission flag lets
                        // the viewer app open it.
                        Uri uri = EmailUtils.getFileUri(getApplicationContext(), lastMediaPath);
                        intent.setDataAndType(uri, "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // content Uri of the FileProvider
                        startActivity(intent);
                    } else if (videoMatcher.matches()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = EmailUtils.getFileUri(getApplicationContext(), lastMediaPath);
                        intent.setDataAndType(uri, "video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // content Uri of the FileProvider
                        startActivity(intent);
                    }
                }
                break;
            }
        }
    };

    /**
     * 绑定蒙层点击事件，点击即取消掉蒙层。
     */
    private View.OnClickListener maskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the guide mask; showTipFor shows it again for a tip type that has not been
            // shown yet.
            maskLayout.setVisibility(View.GONE);
        }
    };

    /**
     * 在主线程中处理子线程发来的消息，用于更新UI.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Bundle bundle = msg.getData();
                    float alpha = bundle.getFloat("alpha");
                    operationHintText.setAlpha(alpha);
                }
                break;
                case 1: {
                    Bundle bundle = msg.getData();
                    float alpha = bundle.getFloat("alpha");
                    numberHintText.setAlpha(alpha);
                }
                break;
                case 2: {
                    refreshThumbnail();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 底部操作提示文字的透明度渐变器，每次计时递减透明度。
     */
    private class OperationHintFader implements FlyTimer.TickListener {
        /**
         * Starts fully opaque; each tick lowers it by 0.01.
         */
        float alpha = 1.0f;

        public void resetFade() {
            alpha = 1.0f;
            // Posts full alpha at once with code 0 so the text shows immediately, before the first
            // tick.
            Message msg = uiHandler.obtainMessage(0);
            Bundle bundle = new Bundle();
            bundle.putFloat("alpha", alpha);
            msg.setData(bundle);
            msg.sendToTarget();
        }

        @Override
        public void onTick() {
            // Posts the current alpha, then lowers it, so the first tick shows 1.0.
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putFloat("alpha", alpha);
            msg.setData(bundle);
            msg.sendToTarget();
            alpha -= 0.01f;
            // After about 100 ticks alpha drops below 0.01; it resets to 1.0 for the next run and
            // the timer stops.
            if (alpha < 0.01f) {
                alpha = 1.0f;
                onOperationFadeEnd();
            }
        }
    }

    /**
     * 右下角文字提示的透明度渐变器，每次计时递减透明度。
     */
    private class NumberHintFader implements FlyTimer.TickListener {
        /**
         * Same fade as OperationHintFader but for the number hint, posted with code 1.
         */
        float alpha = 1.0f;

        public void resetFade() {
            alpha = 1.0f;
            Message msg = uiHandler.obtainMessage(1);
            Bundle bundle = new Bundle();
            bundle.putFloat("alpha", alpha);
            msg.setData(bundle);
            msg.sendToTarget();
        }

        @Override
        public void onTick() {
            Message msg = uiHandler.obtainMessage();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putFloat("alpha", alpha);
            msg.setData(bundle);
            msg.sendToTarget();
            alpha -= 0.01f;
            if (alpha < 0.01f) {
                alpha = 1.0f;
                // Stops the number timer once the fade has reached its end.
                onNumberFadeEnd();
            }
        }
    }

    /**
     * 录制视频的时间计时器类
     */
    private class RecordTimer implements FlyTimer.TickListener {
        /**
         * Elapsed recording time, reset by startRecording and advanced one second per tick on the
         * UI thread.
         */
        int hours;
        int minutes;
        int seconds;

        /**
         * 重置时分秒到零点零时
         */
        public void reset() {
            hours = minutes = seconds = 0;
        }

        /**
         * 每次计时（通过FlyTimer）记录一次时间。注意事项：View 的更新操作必须回到UI线程中去执行，
         * 为此使用 Activity.runOnUiThread(Runnable) 方法来更新 View.
         */
        @Override
        public void onTick() {
            runOnUiThread(new Runnable() {
                public void run() {    // 更新 录像的时间 处理
                    // Shows the current value before incrementing, so the display shows the time
                    // at the start of each tick.
                    String time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    recordTimeText.setText(time);
                    seconds++;
                    // Seconds carry into minutes at 60 and minutes into hours at 60; hours have no
                    // limit.
                    if (seconds >= 60) {
                        minutes++;
                        seconds = 0;
                    }
                    if (minutes >= 60) {
                        hours++;
                        minutes = 0;
                    }
                }
            });
        }
    }

    /**
     * 录像/拍照 模式中的一个 Tab Adapter ，(兼容版)
     */
    private class ModePagerAdapter extends PagerAdapter {

        private int labelPaddingPx = DensityUtil.dpToPx(getApplicationContext(), 15);  // 分辨率适应的单位长度
        private int tabSpacingPx = DensityUtil.dpToPx(getApplicationContext(), 5);
        private List<TextView> tabViews = new ArrayList<>();

        public ModePagerAdapter() {
            super();
            // Tab order sets the page index: 0 is photo and 1 is video; onPageSelected matches
            // these exact titles, so renaming a tab breaks mode switching.
            addTab("拍照");
            addTab("录像");
        }

        private void addTab(String title) {
            TextView label = new TextView(getApplicationContext());
            label.setText(title);
            label.setTextColor(Color.WHITE);
            // Tabs get tabSpacingPx on the left and right and no vertical padding.
            label.setPadding(tabSpacingPx, 0, tabSpacingPx, 0);
            tabViews.add(label);
        }

        public String getTabTitle(int position) {
            return tabViews.get(position).getText().toString();
        }

        @Override
        public int getCount() {
            return tabViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position is stored as the view's tag; the same TextView instance is reused each
            // time a page is built.
            tabViews.get(position).setTag(new Integer(position));
            container.addView(tabViews.get(position));
            return tabViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the cached TextView without discarding it, so it can be added again later.
            container.removeView(tabViews.get(position));
        }
    }

    /**
     * 定制化的ViewPager 渐变器 ，用于动态更换Tab颜色。
     */
    private ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View view, float position) {
            TextView textView = (TextView) view;
            // The tab within half a page of the centre is drawn yellow as the selected mode; every
            // other tab is white.
            if (position > -0.5 && position < 0.5) {
                textView.setTextColor(Color.YELLOW);
            } else {
                textView.setTextColor(Color.WHITE);
            }
        }
    };

    /**
     * 编译用于匹配媒体文件名的正则表匹配(pattern) 对象。
     */
    private void compilePatterns() {
        // Must run before refreshThumbnail or the thumbnail click, which both use these patterns.
        videoPattern = Pattern.compile(videoRegex);
        photoPattern = Pattern.compile(photoRegex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(logTag, "--------------- on create ----------------");
        // Patterns are compiled before the permission request, so they exist by the time initViews
        // and the handler run.
        compilePatterns();
        // 创建请求权限的handler
        permissionHandler = new PermissionHandler(this);
        requestAppPermissions(new Action() {
            @Override
            public void onAction(List<String> list) {
                try {
                    // Views and camera are built only after all permissions are granted; any
                    // exception here is only printed and leaves the screen partly set up.
                    initViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Returns 404 instead of a facing constant while the camera view does not exist yet.
     */
    public int getFacing() {
        if (cameraView != null)
            return cameraView.getFacing();
        else
            return 404;
    }

    /**
     * 获得屏幕物理尺寸。
     */
    private void readScreenSize() {
        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display's metrics into the static screen fields that
        // chooseAspectRatio, setupCamera and mapTouchToPreview use.
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.e(logTag, String.format("screen size : %d*%d", screenWidth, screenHeight));
    }

    /**
     * 初始化各种相机View.
     */
    protected void initViews() {
        // 读取屏幕物理尺寸
        readScreenSize();
        // 获得顶部栏 设置 都按钮 ，美颜按钮，翻转按钮实例。
        settingButton = (PressImageView) findViewById(R.id.toplayout_setting);
        beautyButton = (StateImageView) findViewById(R.id.toplayout_beauty);
        reversalButton = (PressImageView) findViewById(R.id.toplayout_reversal);
        // 获得底部栏的缩略图按钮，拍照录像按钮，清楚滤镜按钮实例。
        thumbnailView = (ImageView) findViewById(R.id.bottomlayout_previewer);
        takeButton = (PressImageView) findViewById(R.id.bottomlayout_takebutton);
        clearButton = (PressImageView) findViewById(R.id.bottomlayout_clear);
        // 获得录像时间标签，图像色彩校正提示标签。 对应控件为TExtView
        recordTimeText = (TextView) findViewById(R.id.text_recordtime);
        operationHintText = (TextView) findViewById(R.id.text_hint_operation);
        numberHintText = (TextView) findViewById(R.id.text_hint_number);
        // ModulBarLayout 为底部可以左右滑动的 录像/拍照模式layout
        modeBarLayout = (RelativeLayout) findViewById(R.id.modulebarlayout);
        // 引导蒙层用于显示App使用方法。 对应控件为 ConstraintLayout
        maskLayout = (ConstraintLayout) findViewById(R.id.layout_main_mask);
        tipImage = (ImageView) findViewById(R.id.img_tip);

        // 设置点击事件：点击蒙层即隐藏蒙层，其余按钮交给 clickListener 处理。
        maskLayout.setOnClickListener(maskClickListener);
        tipImage.setOnClickListener(maskClickListener);
        settingButton.setOnClickListener(clickListener);
        beautyButton.setOnClickListener(clickListener);
        reversalButton.setOnClickListener(clickListener);
        thumbnailView.setOnClickListener(clickListener);
        takeButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        // modeViewPager对应控件为 相机模式UI集合控件， ModelPageAdapter 为相机模式Tab适配器。
        modeViewPager = (WrapContentViewPager) findViewById(R.id.mModeViewPager);
        modeAdapter = new ModePagerAdapter();
        // A limit equal to the tab count keeps every tab attached, so the transformer can colour
        // them all.
        modeViewPager.setOffscreenPageLimit(modeAdapter.getCount());
        ((View) modeViewPager.getParent()).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (modeViewPager.getVisibility() == View.VISIBLE)
                    return modeViewPager.dispatchTouchEvent(event);
                else
                    return false;
            }
        });

        modeViewPager.setAdapter(modeAdapter);    // 设置适配器
        modeViewPager.setPageTransformer(false, pageTransformer);  // 设置ViewPager渐变
        // 自定义选项卡页面修改监听
        modeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the selected tab by its title: the photo tab sets mode 1, the video tab
                // sets mode 2, and any other title is only logged.
                String title = modeAdapter.getTabTitle(position);
                switch (title) {
                    case "拍照":
                        setCaptureMode(1);
                        break;
                    case "录像":
                        setCaptureMode(2);
                        break;
                    default:
                        Log.e(logTag, "无操作，模式 ： " + title);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Photo is the default, matching the first tab.
        captureMode = 1;                     // 默认为拍照模式
        // Runs after the views and captureMode are set, because the surface and touch callbacks it
        // installs use them.
        initCamera();                        // 相机渲染Initialization 包括界面与底层 Google cameraView
        numberFader = new NumberHintFader();
        // Two timers drive the hint faders and a third drives the recording clock; they are
        // created here, so hint fades and recording rely on initViews having run.
        numberTimer = new FlyTimer(numberFader, 2000, 5);
        operationFader = new OperationHintFader();
        operationTimer = new FlyTimer(operationFader, 2000, 5);
        recordTimeCounter = new RecordTimer();
        recordTimer = new FlyTimer(recordTimeCounter, 0, 1000);
    }

    /**
     * 预览帧在屏幕宽度方向上的像素数。
     * @return 像素数。
     */
    public int getPreviewWidth() {
        // Returns previewHeight because the frame's height runs along the screen width, the same
        // swap that mapTouchToPreview uses.
        return previewHeight;
    }

    /**
     * 预览帧在屏幕高度方向上的像素数。
     * @return 像素数。
     */
    public int getPreviewHeight() {
        // Returns previewWidth, the frame axis that runs along the screen height.
        return previewWidth;
    }

    public byte[] getFrameData() {
        return frameData;
    }

    public CameraRenderer getCameraRenderer() {
        return cameraRenderer;
    }

    /**
     * 新手教程的UI引导，每种提示只显示一次。
     * <p>
     * visit_second / visit_center / visit_flipfast : 显示水平翻转的引导图。
     * visit_finger : 显示手指的引导图。
     * visit_couple : 显示双人的引导图。
     * visit_sensor : 显示全方向翻转的引导图。
     *
     * @param tip_type 提示类型，其它值不做处理。
     */
    public void showTipFor(final String tip_type) {
        // Each tip type is shown at most once; the flag is stored right after the mask is made
        // visible.
        if (TipPreferences.getBoolean(tip_type))    // 已经提示，直接结束。
            return;
        ConstraintLayout tipLayout = (ConstraintLayout) findViewById(R.id.layout_main_mask);
        ImageView tipImageView = (ImageView) findViewById(R.id.img_tip);
        switch (tip_type) {
            case "visit_second":
            case "visit_center":
            case "visit_flipfast":
                tipImageView.setImageResource(R.drawable.tip_flip_horizontal);
                break;
            case "visit_finger":
                tipImageView.setImageResource(R.drawable.tip_finger);
                break;
            case "visit_couple":
                tipImageView.setImageResource(R.drawable.tip_couple);
                break;
            case "visit_sensor":
                tipImageView.setImageResource(R.drawable.tip_flip_all);
                break;
            default:
                // Unknown types return before the flag is stored, so they are never marked as
                // shown.
                return;
        }
        // Shows the mask that maskClickListener hides on the next tap.
        tipLayout.setVisibility(View.VISIBLE);
        TipPreferences.putBoolean(tip_type, true);
    }

    /**
     * 双击事件监听器，主要用于抓取屏幕特定坐标的颜色。 (算法为 取当前点及周围8个点颜色平均值。).
     * 坐标先从屏幕物理像素转换成相机预览帧像素，再读取颜色。
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Index 0 is the frame-width coordinate and index 1 the frame-height coordinate, the
            // order colorAt expects as x and y.
            int[] transCoords = mapTouchToPreview(event);
            int x = transCoords[0];
            int y = transCoords[1];
            // Averages the 3x3 block around the mapped point; a result of 0 means no usable
            // sample, for example before the first frame.
            int color = averagePixelColor(x, y);
            Log.i(logTag, String.format("Double Tap ######## color = (%d,%d,%d)",
                    (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF));
            // The subclass receives the preview-frame coordinates and the averaged ARGB colour.
            onColorPicked(x, y, color);
            return true;
        }
    }

    /**
     * 双击取色后的回调，由子类实现。
     *
     * @param x
     * @param y
     * @param color
     */
    protected abstract void onColorPicked(int x, int y, int color);
}
