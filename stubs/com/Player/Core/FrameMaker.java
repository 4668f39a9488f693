// Stand-in for the camera maker's SDK: makes the picture a simulated camera sends, a plain frame
// drawn by code (a colour of the camera, its name, the channel and the time).
package com.Player.Core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Frames of the simulated cameras. */
public class FrameMaker {
    static final int WIDTH = 320;
    static final int HEIGHT = 180;

    /** A frame of a camera's channel (from 0) at a time (ms since the epoch). */
    public static Bitmap draw(String camera, int channel, long time) {
        Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.HSVToColor(new float[]{(camera.hashCode() & 0xff) * 360f / 256f, 0.6f, 0.5f}));
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        p.setTextSize(22);
        c.drawText(camera, 12, 40, p);
        c.drawText("CH" + (channel + 1), 12, 80, p);
        c.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)), 12, 160, p);
        return bmp;
    }

    public static byte[] jpeg(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
