/*
 * libadd: how many pixels of an NV21 frame lie near a sampled Y, U and V. BrandishModule passes the
 * crossed preview getters: the argument called preHeight is the frame's width (its row length).
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jint JNICALL Java_com_zs_cmethod_Transcode_getRange2(JNIEnv *env, jclass cls, jbyteArray data,
        jbyte y, jbyte u, jbyte v, jint width, jint height) {
    unsigned char *f = (unsigned char *) (*env)->GetByteArrayElements(env, data, NULL);
    int row, col, count = 0;
    for (row = 0; row < height; row++)
        for (col = 0; col < width; col++) {
            unsigned char *vu = f + width * height + (row / 2) * width + (col / 2) * 2;
            if (abs(f[row * width + col] - (unsigned char) y) < 40 && abs(vu[0] - (unsigned char) v) < 12
                    && abs(vu[1] - (unsigned char) u) < 12)
                count++;
        }
    (*env)->ReleaseByteArrayElements(env, data, (jbyte *) f, JNI_ABORT);
    return count;
}
