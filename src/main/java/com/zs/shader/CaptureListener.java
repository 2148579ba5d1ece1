/*
 * Callback contract delivering one peak microphone level per chunk of audio.
 */
package com.zs.shader;

/**
 * 麦克风音量监听：CameraRenderer 预览期间每读一段声音回调一次，level 为这段声音的峰值（0..32767），在录音线程中回调。
 */
public interface CaptureListener {
    void onCapture(double level);
}
