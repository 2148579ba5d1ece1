// Stand-in for Google cameraview's AspectRatio: a width:height ratio kept in lowest terms.
package com.google.android.cameraview;

/**
 * Unlike cameraview's class, this has no toString, parse or compareTo, and of never caches.
 */
public final class AspectRatio {

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        int a = x, b = y;
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return new AspectRatio(x / a, y / a);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AspectRatio && ((AspectRatio) o).x == x && ((AspectRatio) o).y == y;
    }

    @Override
    public int hashCode() {
        return x * 31 + y;
    }

}
