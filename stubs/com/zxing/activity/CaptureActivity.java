// Stand-in for the QR scanner: instead of a camera it reads the image file named by the system
// property "eyehd.qr.image", decodes a QR code from it with zxing, broadcasts the text as
// "com.zxing.activity.ACTION_SCAN_RESULT" (String extra "result") and closes. An image without a
// code sends nothing and says so with a Toast.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/** The QR scanner. */
public class CaptureActivity extends Activity {
    private static final String ACTION_SCAN_RESULT = "com.zxing.activity.ACTION_SCAN_RESULT";
    private static final String IMAGE_PROPERTY = "eyehd.qr.image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Scanning QR code...");
        view.setGravity(Gravity.CENTER);
        setContentView(view);

        String text = decode(System.getProperty(IMAGE_PROPERTY));
        if (text != null) {
            Intent intent = new Intent(ACTION_SCAN_RESULT);
            intent.setPackage(getPackageName());
            intent.putExtra("result", text);
            sendBroadcast(intent);
        } else {
            Toast.makeText(this, "No QR code found", Toast.LENGTH_LONG).show();
        }
        finish();
    }

    /** @return the text of the QR code in the image file, or null */
    private static String decode(String path) {
        if (path == null) {
            return null;
        }
        byte[] data;
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            try {
                data = new byte[(int) file.length()];
                file.readFully(data);
            } finally {
                file.close();
            }
        } catch (IOException e) {
            return null;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bmp == null) {
            return null;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(image, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
