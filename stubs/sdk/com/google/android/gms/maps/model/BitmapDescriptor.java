// Stand-in for the Google Maps SDK (play-services-maps), which can't run here (it needs Google Play
// services); written from the app's calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/** A marker image: the default pin in a given hue (see BitmapDescriptorFactory). */
public final class BitmapDescriptor {
    private final float hue;
    private Bitmap pin;
    private float pinDensity;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /**
     * The image to draw, anchored at its bottom centre. The stand-in map view calls this; the
     * pin is drawn once per screen density.
     */
    public Bitmap render(float density) {
        if (pin == null || pinDensity != density) {
            int width = Math.max(1, Math.round(22 * density));
            int height = Math.max(1, Math.round(34 * density));
            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(Color.HSVToColor(new float[] {hue, 0.9f, 0.9f}));
            float radius = width / 2f;
            Path body = new Path();
            body.moveTo(width / 2f, height);
            body.lineTo(width * 0.1f, radius * 1.3f);
            body.lineTo(width * 0.9f, radius * 1.3f);
            body.close();
            canvas.drawPath(body, fill);
            canvas.drawCircle(radius, radius, radius, fill);
            Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
            dot.setColor(Color.WHITE);
            canvas.drawCircle(radius, radius, radius / 3f, dot);
            pin = out;
            pinDensity = density;
        }
        return pin;
    }
}
