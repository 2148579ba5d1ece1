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
     * Note the argument order: height comes before width.
     */
    public  static native int getRange2(byte [] frameData, byte y, byte u, byte v,
                                        int preHeight, int preWidth);

}
