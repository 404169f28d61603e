/*
 * Crops a bitmap to a centered square and paints it as an anti-aliased circle, as a Picasso
 * transformation whose key "circle" tells cached results of this transformation apart from others.
 */
package app.media;

import com.squareup.picasso.Transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.quadatro.viva.globaltools.AppUtils;

public class CircleTransformation implements Transformation {

    @Override
    public String key() {
        return "circle";
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The crop offsets center the square on the longer side: a 400x300 source gives size 300
        // and a crop starting at x 50, y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap croppedBitmap = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap output = Bitmap.createBitmap(size, size, source.getConfig());
        AppUtils.recycleIfDifferent(source, croppedBitmap);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(croppedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2.0f;
        canvas.drawCircle(radius, radius, radius, paint);
        // The cropped bitmap is released only after drawCircle, because the shader reads its
        // pixels while the circle is drawn.
        AppUtils.recycleBitmap(croppedBitmap);
        return output;
    }
}
