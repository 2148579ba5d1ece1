/*
 * libColorEngine: colour of a point of an NV21 frame, and the block of similar colour around a point.
 * CAppEngine's width/height parameters receive CameraActivity's previewHeight/previewWidth crossed; the C names
 * them for what they are: width is the frame's row length (previewWidth), height its rows; x is the column, y the row.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

/* Full-range BT.601 YUV of pixel (x, y) of a frame w pixels wide to 0xFFRRGGBB. */
static int rgb_at(const unsigned char *f, int w, int h, int x, int y, int *yuv) {
    int Y = f[y * w + x], V = f[w * h + (y / 2) * w + (x / 2) * 2] - 128, U = f[w * h + (y / 2) * w + (x / 2) * 2 + 1] - 128;
    if (yuv) { yuv[0] = Y; yuv[1] = U; yuv[2] = V; }
    return 0xFF000000 | clamp(Y + (1436 * V >> 10)) << 16 | clamp(Y - ((352 * U + 731 * V) >> 10)) << 8 | clamp(Y + (1815 * U >> 10));
}

JNIEXPORT jint JNICALL Java_com_zs_aicolorc_CAppEngine_getColorFromData(JNIEnv *env, jclass cls, jbyteArray data,
        jint height, jint width, jint x, jint y, jint mode) {
    jbyte *f = (*env)->GetByteArrayElements(env, data, NULL);
    int color = rgb_at((unsigned char *) f, width, height, x, y, NULL);
    (*env)->ReleaseByteArrayElements(env, data, f, JNI_ABORT);
    return color;
}

/*
 * Flood fill on a grid of every tenth pixel, from (x, y), over cells whose YUV is near the start's.
 * The mask (RGBA, a tenth of each side) gets the block's colours, opaque, and clear elsewhere.
 * Returns {minX, maxX, minY, maxY} of the block in frame pixels.
 */
JNIEXPORT jintArray JNICALL Java_com_zs_aicolorc_CAppEngine_pickBlock(JNIEnv *env, jclass cls, jbyteArray source,
        jbyteArray mask, jint height, jint width, jint x, jint y) {
    int gw = width / 10, gh = height / 10, n = gw * gh, top = 0, seed[3], c[3];
    int box[4] = {width, 0, height, 0};
    unsigned char *f = (unsigned char *) (*env)->GetByteArrayElements(env, source, NULL);
    unsigned char *m = (unsigned char *) (*env)->GetByteArrayElements(env, mask, NULL);
    int *stack = malloc(sizeof(int) * (n + 1));
    memset(m, 0, n * 4);
    if (x >= 0 && y >= 0 && x / 10 < gw && y / 10 < gh) {
        rgb_at(f, width, height, x / 10 * 10, y / 10 * 10, seed);
        stack[top++] = y / 10 * gw + x / 10;
        m[stack[0] * 4 + 3] = 255;
    }
    while (top > 0) {
        int i = stack[--top], cx = i % gw, cy = i / gw, k;
        int rgb = rgb_at(f, width, height, cx * 10, cy * 10, NULL);
        m[i * 4] = rgb >> 16; m[i * 4 + 1] = rgb >> 8; m[i * 4 + 2] = rgb;
        if (cx * 10 < box[0]) box[0] = cx * 10;
        if (cx * 10 + 9 > box[1]) box[1] = cx * 10 + 9;
        if (cy * 10 < box[2]) box[2] = cy * 10;
        if (cy * 10 + 9 > box[3]) box[3] = cy * 10 + 9;
        int next[4] = {cx > 0 ? i - 1 : -1, cx < gw - 1 ? i + 1 : -1, cy > 0 ? i - gw : -1, cy < gh - 1 ? i + gw : -1};
        for (k = 0; k < 4; k++) {
            if (next[k] < 0 || m[next[k] * 4 + 3])
                continue;
            rgb_at(f, width, height, next[k] % gw * 10, next[k] / gw * 10, c);
            if (abs(c[0] - seed[0]) < 40 && abs(c[1] - seed[1]) < 12 && abs(c[2] - seed[2]) < 12) {
                m[next[k] * 4 + 3] = 255;
                stack[top++] = next[k];
            }
        }
    }
    free(stack);
    (*env)->ReleaseByteArrayElements(env, mask, (jbyte *) m, 0);
    (*env)->ReleaseByteArrayElements(env, source, (jbyte *) f, JNI_ABORT);
    if (box[1] == 0)
        box[0] = box[2] = 0;
    jintArray result = (*env)->NewIntArray(env, 4);
    (*env)->SetIntArrayRegion(env, result, 0, 4, box);
    return result;
}
