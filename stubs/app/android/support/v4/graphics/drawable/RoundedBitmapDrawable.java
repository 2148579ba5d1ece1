// Stand-in for the Android support library's RoundedBitmapDrawable: draws its bitmap stretched over its bounds,
// as a circle once setCircular(true) has made it circular.
package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int width, height;
    private boolean circular;

    RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            width = bitmap.getScaledWidth(res.getDisplayMetrics());
            height = bitmap.getScaledHeight(res.getDisplayMetrics());
        } else {
            width = height = -1;
        }
    }

    /** Sets whether the bitmap is drawn as a circle. */
    public void setCircular(boolean circular) {
        this.circular = circular;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null)
            return;
        Rect b = getBounds();
        Matrix m = new Matrix();
        m.setScale(b.width() / (float) bitmap.getWidth(), b.height() / (float) bitmap.getHeight());
        m.postTranslate(b.left, b.top);
        paint.getShader().setLocalMatrix(m);
        if (circular)
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
        else
            canvas.drawRect(b, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent here. The support drawable reports opaque for a non-circular drawable
        // with no corner radius, full paint alpha and a bitmap without alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
