package com.taltalia.eyehd.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltalia.eyehd.entity.GridItem;
import com.taltalia.eyehd.task.ThreadPool;
import com.taltalia.eyehd.utils.SpUtil;
import com.taltalia.eyehd.utils.YMComparator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the app's local files: snapshots in the image folder (type 0) and recordings in the video
 * folder (type 1), the folders the play screens save into and keep in SpUtil (imageDir,
 * videoDir; "" before a play screen has set them). Items are sorted newest first and numbered by
 * day (GridItem.headerId) for the sticky date headers.
 */
public class ImageScanner {

    public interface ScanCompleteCallBack {
        /** Called on the main thread; the list is new on every scan and may be empty. */
        void scanComplete(List<GridItem> list);
    }

    private Context context;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void scanImages(final ScanCompleteCallBack callBack) {
        final String imageDir = SpUtil.getInstance(context).getImageDir();
        final String videoDir = SpUtil.getInstance(context).getVideoDir();
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                final List<GridItem> list = new ArrayList<GridItem>();
                addFiles(list, new File(imageDir), 0);
                addFiles(list, new File(videoDir), 1);
                Collections.sort(list, new YMComparator());
                numberHeaders(list);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.scanComplete(list);
                    }
                });
            }
        });
    }

    private void addFiles(List<GridItem> list, File dir, int type) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (File file : files) {
            if (file.isFile() && !file.isHidden()) {
                String time = format.format(new Date(file.lastModified()));
                list.add(new GridItem(file.getAbsolutePath(), time, type));
            }
        }
    }

    /**
     * Items of the same day (the "yyyy-MM-dd" part of the time) share a header id.
     */
    private void numberHeaders(List<GridItem> list) {
        int headerId = -1;
        String lastDay = null;
        for (GridItem item : list) {
            String day = item.getTime().substring(0, 10);
            if (!day.equals(lastDay)) {
                headerId++;
                lastDay = day;
            }
            item.setHeaderId(headerId);
        }
    }
}
