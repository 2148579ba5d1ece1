package com.zs.cmethod;

/**
 * Loading the "add" native library happens when the class is first used; a missing library fails
 * here with UnsatisfiedLinkError.
 */
public class Transcode {
    static{
        System.loadLibrary("add");
    }

    /**
     * Note the argument order: height comes before width, and the sampled bytes are passed as u,
     * v, y2.
     */
    public  static native int getRange2(byte [] magicwaterDataY, byte u, byte v , byte y2,
                                        int preHeight, int preWidth);

}
