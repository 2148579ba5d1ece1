package com.zs.aicolorc;

public class CAppEngine {

    static {
        // Loaded once when the class is first used; the native methods below fail if the library
        // is absent.
        System.loadLibrary("ColorEngine");
    }

    /*
     * arg[0] is the source image byte array
     * arg[1] is the mask image byte array.
     * arg[2] is the width of the image.
     * arg[3] is the height of the image.
     * arg[4] is the x location of the fill pickBlock
     * arg[5] is the y location of the fill pickBlock
     * return the pixels of the flood fill location.
     */
    public static native int[] pickBlock(byte[] source, byte[] mask, int width, int height, int x, int y);

    public static native int getColorFromData(byte[] yuv, int imageWidth, int imageHeight, int x, int y, int mode);

}
