package com.taltalia.eyehd.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.taltalia.eyehd.task.ThreadPool;

/**
 * Loads local pictures (type 0) and video thumbnails (type 1) off the main thread into a memory
 * cache. A cached bitmap is returned at once; otherwise null is returned and the callback gets
 * the bitmap on the main thread.
 */
public class NativeImageLoader {

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }

    private static NativeImageLoader instance;

    private final LruCache<String, Bitmap> memoryCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DisplayMetrics metrics;

    private NativeImageLoader(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        // An eighth of the heap, counted in KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized NativeImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new NativeImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @param size the wanted size (pictures are subsampled to about it), or null for the screen
     *             size
     */
    public Bitmap loadNativeImage(final int type, final String path, final Point size,
                                  final NativeImageCallBack callBack) {
        final String key = size == null ? path : path + "@" + size.x + "x" + size.y;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            return cached;
        }
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = type == 1 ? decodeVideoThumbnail(path) : decodePicture(path, size);
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
                if (callBack != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onImageLoader(bitmap, path);
                        }
                    });
                }
            }
        });
        return null;
    }

    private Bitmap decodePicture(String path, Point size) {
        int reqWidth = size != null ? size.x : metrics.widthPixels;
        int reqHeight = size != null ? size.y : metrics.heightPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A frame of the recording; recordings the platform cannot read get a black frame, so that
     * the video is still shown (and can be opened for playing).
     */
    private Bitmap decodeVideoThumbnail(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
            bitmap.eraseColor(Color.BLACK);
        }
        return bitmap;
    }
}
